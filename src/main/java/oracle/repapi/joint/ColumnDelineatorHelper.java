/*
 * Reads and writes a ColumnDelineator on a CORBA stream, and read mirrors write step by step. Each
 * short or long array goes out as its length followed by its elements, while len is handed to
 * r_stringHelper between pos and lobflg. The two methods must therefore change together, or a
 * reader falls out of step with the bytes.
 */
package oracle.repapi.joint;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals ColumnDelineator as four sequences: pos, len, lobflg and lob_offset. A null array
 * travels as an empty one.
 */
public abstract class ColumnDelineatorHelper {

    public static ColumnDelineator read(InputStream input) {
	ColumnDelineator value = new ColumnDelineator();
	// The count read first sizes the array, which read_short_array then fills. pos, lobflg and
	// lob_offset therefore come back non-null, and empty when the writer had null.
	value.pos = new short[input.read_long()];
	input.read_short_array(value.pos,0,value.pos.length);
	value.len = r_stringHelper.read(input);
	value.lobflg = new short[input.read_long()];
	input.read_short_array(value.lobflg,0,value.lobflg.length);
	value.lob_offset = new long[input.read_long()];
	input.read_longlong_array(value.lob_offset,0,value.lob_offset.length);
	return value;
    }
    public static void write(OutputStream output, ColumnDelineator value) {
	short[] pos = value.pos == null ? new short[0] : value.pos;
	output.write_long(pos.length);
	output.write_short_array(pos,0,pos.length);
	r_stringHelper.write(output,value.len == null ? new byte[0] : value.len);
	short[] lobflg = value.lobflg == null ? new short[0] : value.lobflg;
	output.write_long(lobflg.length);
	output.write_short_array(lobflg,0,lobflg.length);
	long[] lob_offset = value.lob_offset == null ? new long[0] : value.lob_offset;
	output.write_long(lob_offset.length);
	output.write_longlong_array(lob_offset,0,lob_offset.length);
    }
}

/*
 * Reads and writes a ResultSet on a CORBA stream one field at a time, so read must consume fields
 * in exactly the order write produces them. rowlen goes out as an int count followed by its ints.
 * A null buf or rowlen is written as empty, so it reads back as a zero-length array, not null.
 */
package oracle.repapi.joint;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals ResultSet in field order: buf, numrows, cold, flags, snapid, tranid, rowlen.
 */
public abstract class ResultSetHelper {

    public static ResultSet read(InputStream input) {
	ResultSet value = new ResultSet();
	value.buf = r_stringHelper.read(input);
	value.numrows = input.read_long();
	value.cold = ColumnDelineatorHelper.read(input);
	value.flags = input.read_long();
	value.snapid = input.read_long();
	value.tranid = input.read_long();
	// The count is read first so the array has its final size before read_long_array fills it.
	value.rowlen = new int[input.read_long()];
	input.read_long_array(value.rowlen,0,value.rowlen.length);
	return value;
    }
    public static void write(OutputStream output, ResultSet value) {
	r_stringHelper.write(output,value.buf == null ? new byte[0] : value.buf);
	output.write_long(value.numrows);
	ColumnDelineatorHelper.write(output,value.cold);
	output.write_long(value.flags);
	output.write_long(value.snapid);
	output.write_long(value.tranid);
	int[] rowlen = value.rowlen == null ? new int[0] : value.rowlen;
	output.write_long(rowlen.length);
	output.write_long_array(rowlen,0,rowlen.length);
    }
}

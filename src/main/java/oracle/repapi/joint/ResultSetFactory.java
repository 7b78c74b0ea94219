package oracle.repapi.joint;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;

/**
 * Builds single-row result sets and reads values out of result set buffers.
 * <p>
 * A value's length is encoded in cold.len, one per value, row after row. Normalized lengths
 * (ResultSet flag 0x2000) take 4 bytes each, -1 for NULL. Otherwise a length below 0xFE takes one
 * byte, a longer one 0xFE followed by 4 bytes, and NULL is the byte 0xFF. A decoded NULL is -1.
 */
public abstract class ResultSetFactory {

    public static ResultSet createSingleRow(short[] cols, Object[] vals) throws IOException {
	return createSingleRow(cols,vals,false);
    }
    public static ResultSet createSingleRow(short[] cols, Object[] vals, boolean diffchset) throws IOException {
	ResultSet rs = new ResultSet();
	return createSingleRow(cols,vals,diffchset,rs,new ColumnDelineator());
    }
    /**
     * Fills rs and cold, which are reused, with one row: each value at the position of cols in
     * turn. An int[] or short[] value fills one position per element; a String, byte[] or
     * GregorianCalendar fills one; null is NULL. A position given twice holds a range in a key.
     */
    public static ResultSet createSingleRow(short[] cols, Object[] vals, boolean diffchset,
					    ResultSet rs, ColumnDelineator cold) throws IOException {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	DataOutputStream output = new DataOutputStream(bytes);
	int[] lengths = new int[cols.length];
	int n = 0;
	for (int i = 0; i < vals.length; i++) {
	    if (vals[i] instanceof int[]) {
		int[] ints = (int[]) vals[i];
		for (int j = 0; j < ints.length; j++) {
		    output.writeInt(ints[j]);
		    lengths[n++] = 4;
		}
	    } else if (vals[i] instanceof short[]) {
		short[] shorts = (short[]) vals[i];
		for (int j = 0; j < shorts.length; j++) {
		    output.writeShort(shorts[j]);
		    lengths[n++] = 2;
		}
	    } else {
		byte[] value = toBytes(vals[i],diffchset);
		lengths[n++] = value == null ? -1 : value.length;
		if (value != null) {
		    output.write(value);
		}
	    }
	}
	rs.buf = bytes.toByteArray();
	rs.numrows = 1;
	rs.rowlen = new int[] {rs.buf.length};
	rs.flags = 0;
	cold.pos = cols;
	cold.len = encodeLengths(lengths,false);
	rs.cold = cold;
	return rs;
    }
    private static byte[] toBytes(Object value, boolean diffchset) throws IOException {
	if (value instanceof String) {
	    return ((String) value).getBytes(charset(diffchset));
	}
	if (value instanceof Calendar) {
	    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	    new DataOutputStream(bytes).writeLong(((Calendar) value).getTime().getTime());
	    return bytes.toByteArray();
	}
	return (byte[]) value;
    }
    /**
     * With different character sets on the two sides, strings travel in UTF-8; otherwise in the
     * local default.
     */
    private static String charset(boolean diffchset) {
	return diffchset ? "UTF-8" : System.getProperty("file.encoding");
    }
    public static byte[] encodeLengths(int[] lengths, boolean normalized) throws IOException {
	ByteArrayOutputStream bytes = new ByteArrayOutputStream();
	DataOutputStream output = new DataOutputStream(bytes);
	for (int i = 0; i < lengths.length; i++) {
	    if (normalized) {
		output.writeInt(lengths[i]);
	    } else if (lengths[i] < 0) {
		output.write(0xFF);
	    } else if (lengths[i] < 0xFE) {
		output.write(lengths[i]);
	    } else {
		output.write(0xFE);
		output.writeInt(lengths[i]);
	    }
	}
	return bytes.toByteArray();
    }
    /**
     * Returns the first count lengths of the result set, or all of them when there are fewer.
     */
    public static int[] decodeLengths(ResultSet rs, int count) throws IOException {
	return decodeLengths(count,rs.cold.len,(rs.flags & 0x2000) != 0);
    }
    public static int[] decodeLengths(int count, byte[] len, boolean normalized) throws IOException {
	int[] lengths = new int[count];
	int n = 0;
	for (int i = 0; n < count && i < len.length; n++) {
	    int b = len[i++] & 0xFF;
	    if (normalized || b == 0xFE) {
		lengths[n] = getIntegerColumn(len,normalized ? i - 1 : i);
		i += normalized ? 3 : 4;
	    } else {
		lengths[n] = b == 0xFF ? -1 : b;
	    }
	}
	if (n < count) {
	    int[] fewer = new int[n];
	    System.arraycopy(lengths,0,fewer,0,n);
	    return fewer;
	}
	return lengths;
    }
    public static String getStringColumn(DataInputStream input, int len, boolean diffchset) throws IOException {
	if (len < 0) {
	    return null;
	}
	byte[] value = new byte[len];
	input.readFully(value);
	return new String(value,charset(diffchset));
    }
    public static String getStringColumn(byte[] buf, int off, int len, boolean diffchset) throws IOException {
	return len < 0 ? null : new String(buf,off,len,charset(diffchset));
    }
    public static int getIntegerColumn(byte[] buf, int off) {
	return ((buf[off] & 0xFF) << 24) | ((buf[off + 1] & 0xFF) << 16)
	    | ((buf[off + 2] & 0xFF) << 8) | (buf[off + 3] & 0xFF);
    }
    public static void setIntegerColumn(byte[] buf, int off, int value) {
	buf[off] = (byte) (value >>> 24);
	buf[off + 1] = (byte) (value >>> 16);
	buf[off + 2] = (byte) (value >>> 8);
	buf[off + 3] = (byte) value;
    }
    public static void updateSingleRow(ResultSet rs, int col, Object value) throws IOException {
	updateSingleRow(rs,col,value,false);
    }
    public static void updateSingleRow(ResultSet rs, int col, String value, boolean diffchset) throws IOException {
	updateSingleRow(rs,col,(Object) value,diffchset);
    }
    /**
     * Replaces the value at position col of a single-row result set.
     */
    private static void updateSingleRow(ResultSet rs, int col, Object value, boolean diffchset) throws IOException {
	int[] lengths = decodeLengths(rs,rs.cold.pos.length);
	byte[] bytes = toBytes(value,diffchset);
	ByteArrayOutputStream buf = new ByteArrayOutputStream();
	int off = 0;
	for (int i = 0; i < lengths.length; i++) {
	    int length = Math.max(lengths[i],0);
	    if (rs.cold.pos[i] == col) {
		lengths[i] = bytes == null ? -1 : bytes.length;
		if (bytes != null) {
		    buf.write(bytes);
		}
	    } else {
		buf.write(rs.buf,off,length);
	    }
	    off += length;
	}
	rs.buf = buf.toByteArray();
	rs.rowlen = new int[] {rs.buf.length};
	rs.cold.len = encodeLengths(lengths,(rs.flags & 0x2000) != 0);
    }
}

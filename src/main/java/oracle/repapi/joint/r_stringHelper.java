/*
 * Marshals the r_string type, a length-prefixed octet sequence held as a Java byte array. It also
 * moves values into and out of CORBA Any values under an alias TypeCode that is built on first use
 * and cached.
 */
package oracle.repapi.joint;

import org.omg.CORBA.Any;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public abstract class r_stringHelper {

    private static org.omg.CORBA.ORB _orb() {
	return org.omg.CORBA.ORB.init();
    }
    /**
     * Throws BAD_TYPECODE unless the Any's type equals this alias TypeCode.
     */
    public static byte[] extract(Any any) {
	if (!any.type().equal(type())) {
	    throw new org.omg.CORBA.BAD_TYPECODE();
	}
	return read(any.create_input_stream());
    }
    public static String id() {
	return "IDL:r_string:1.0";
    }
    public static void insert(Any any, byte[] value) {
	OutputStream output = any.create_output_stream();
	write(output,value);
	any.read_value(output.create_input_stream(),type());
    }
    /**
     * A negative length raises MARSHAL. Otherwise the array starts at no more than 8192 bytes and
     * doubles, capped at the length, only as chunks arrive, so a large declared length is not
     * allocated up front. For 20000 the array grows 8192, 16384, 20000; for 0 an empty array is
     * returned.
     */
    public static byte[] read(InputStream input) {
	int length = input.read_long();
	if (length < 0) {
	    throw new org.omg.CORBA.MARSHAL();
	}
	byte[] result = new byte[Math.min(length,_CHUNK)];
	int offset = 0;
	while (offset < length) {
	    int count = Math.min(length - offset,_CHUNK);
	    if (offset + count > result.length) {
		long grown = Math.min((long) length,(long) result.length * 2);
		result = java.util.Arrays.copyOf(result,(int) Math.max(grown,(long) offset + count));
	    }
	    input.read_octet_array(result,offset,count);
	    offset += count;
	}
	return result;
    }
    private static final int _CHUNK = 8192;
    private static org.omg.CORBA.TypeCode _type;
    public static org.omg.CORBA.TypeCode type() {
	if (_type == null) {
	    org.omg.CORBA.TypeCode original_type = _orb().create_sequence_tc(0,_orb().get_primitive_tc(org.omg.CORBA.TCKind.tk_octet)
	    );
	    _type = _orb().create_alias_tc(id(),"r_string",original_type);
	}
	return _type;
    }
    public static void write(OutputStream output, byte[] value) {
	// A null value throws NullPointerException before anything is written.
	output.write_long(value.length);
	output.write_octet_array(value,0,value.length);
    }
}

/*
 * Marshals a String array as the string_buf alias. write sends the element count and then each
 * wide string, and read reverses that. type() builds the alias TypeCode over an unbounded wstring
 * sequence on its first call and keeps it in _type for later calls.
 */
package oracle.repapi.joint;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Helper for the string_buf alias of an unbounded wstring sequence, marshalled as an int count
 * followed by that many wstrings.
 */
public abstract class string_bufHelper {

    public static String[] read(InputStream input) {
	int length = input.read_long();
	// A negative count would make new String[length] throw NegativeArraySizeException, so it is
	// reported as a CORBA MARSHAL error instead.
	if (length < 0) {
	    throw new org.omg.CORBA.MARSHAL();
	}
	String[] result = new String[length];
	for (int i = 0; i < length; i++) {
	    result[i] = input.read_wstring();
	}
	return result;
    }
    private static TypeCode _type;
    public static TypeCode type() {
	if (_type == null) {
	    org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init();
	    _type = orb.create_alias_tc("IDL:string_buf:1.0","string_buf",
			orb.create_sequence_tc(0,orb.get_primitive_tc(org.omg.CORBA.TCKind.tk_wstring)));
	}
	return _type;
    }
    public static void write(OutputStream output, String[] value) {
	output.write_long(value.length);
	for (int i = 0; i < value.length; i++) {
	    output.write_wstring(value[i]);
	}
    }
}

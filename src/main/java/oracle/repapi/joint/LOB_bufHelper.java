package oracle.repapi.joint;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Helper for LOB_buf, a chunk of LOB data. It has the wire format of r_string, so both go through
 * r_stringHelper.
 */
public abstract class LOB_bufHelper {

    public static byte[] read(InputStream input) {
	return r_stringHelper.read(input);
    }
    public static void write(OutputStream output, byte[] value) {
	r_stringHelper.write(output,value);
    }
}

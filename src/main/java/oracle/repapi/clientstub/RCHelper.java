package oracle.repapi.clientstub;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals RC object references. A reference read back is an _st_RC stub.
 */
public abstract class RCHelper {

    public static RC read(InputStream input) {
	return (RC) input.read_Object(_st_RC.class);
    }
    public static void write(OutputStream output, RC value) {
	output.write_Object(value);
    }
}

/*
 * Wraps a byte array so an r_string can be passed as an out or inout parameter. _read replaces
 * value from a stream and _write sends it, both through r_stringHelper.
 */
package oracle.repapi.joint;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class r_stringHolder implements Streamable {
    public byte[] value;

    public r_stringHolder() {
    }
    public r_stringHolder(byte[] value) {
	this.value = value;
    }
    public void _read(InputStream input) {
	value = r_stringHelper.read(input);
    }
    public TypeCode _type() {
	return r_stringHelper.type();
    }
    public void _write(OutputStream output) {
	r_stringHelper.write(output,value);
    }
}

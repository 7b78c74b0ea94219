/*
 * Wraps a String array so a string_buf can be passed as an out or inout parameter.
 * string_bufHelper does the reading, writing and TypeCode lookup, and _read replaces value rather
 * than filling the existing array.
 */
package oracle.repapi.joint;

import org.omg.CORBA.TypeCode;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.Streamable;

public final class string_bufHolder implements Streamable {
    public String[] value;

    public string_bufHolder() {
    }
    public string_bufHolder(String[] value) {
	this.value = value;
    }
    public void _read(InputStream input) {
	value = string_bufHelper.read(input);
    }
    public TypeCode _type() {
	return string_bufHelper.type();
    }
    public void _write(OutputStream output) {
	string_bufHelper.write(output,value);
    }
}

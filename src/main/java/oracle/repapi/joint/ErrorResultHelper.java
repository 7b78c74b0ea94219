package oracle.repapi.joint;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals ErrorResult in field order: stk as a string_buf, then grpid, snapid, trid, seqno, opid.
 */
public abstract class ErrorResultHelper {

    public static ErrorResult read(InputStream input) {
	return new ErrorResult(string_bufHelper.read(input),input.read_long(),input.read_long(),
			       input.read_long(),input.read_short(),input.read_octet());
    }
    public static void write(OutputStream output, ErrorResult value) {
	string_bufHelper.write(output,value.stk);
	output.write_long(value.grpid);
	output.write_long(value.snapid);
	output.write_long(value.trid);
	output.write_short(value.seqno);
	output.write_octet(value.opid);
    }
}

/*
 * Sends the four header fields, then the result set count, then each result set through
 * ResultSetHelper; read consumes them in the same order.
 */
package oracle.repapi.joint;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals GroupResultSet: groupid, numrslts, seqno, flg, then the result set sequence.
 */
public abstract class GroupResultSetHelper {

    public static GroupResultSet read(InputStream input) {
	// rsltsets starts as null because its count follows the headers on the wire. numrslts is
	// carried as sent and never sizes the array.
	GroupResultSet value = new GroupResultSet(input.read_long(),input.read_short(),
						  input.read_short(),input.read_short(),null);
	value.rsltsets = new ResultSet[input.read_long()];
	for (int i = 0; i < value.rsltsets.length; i++) {
	    value.rsltsets[i] = ResultSetHelper.read(input);
	}
	return value;
    }
    public static void write(OutputStream output, GroupResultSet value) {
	output.write_long(value.groupid);
	output.write_short(value.numrslts);
	output.write_short(value.seqno);
	output.write_short(value.flg);
	// write reads rsltsets.length directly, so rsltsets must not be null here.
	output.write_long(value.rsltsets.length);
	for (int i = 0; i < value.rsltsets.length; i++) {
	    ResultSetHelper.write(output,value.rsltsets[i]);
	}
    }
}

/*
 * Server-side dispatch for RC. The ORB passes a MethodPointer whose method_id selects a case in
 * the static _execute. That case unmarshals the arguments from the request stream, calls the
 * abstract operation on the servant, and marshals any result and out value into the reply.
 * _methods supplies the name-to-id table, so its ids and the switch cases must agree. A subclass
 * supplies the eleven operations.
 */
package oracle.repapi.clientstub;

import com.inprise.vbroker.CORBA.portable.Skeleton;

import oracle.repapi.joint.ColumnDelineator;
import oracle.repapi.joint.ColumnDelineatorHelper;
import oracle.repapi.joint.ErrorResult;
import oracle.repapi.joint.ErrorResultHelper;
import oracle.repapi.joint.GroupResultSet;
import oracle.repapi.joint.GroupResultSetHelper;
import oracle.repapi.joint.LOB_bufHelper;
import oracle.repapi.joint.RefreshGroup;
import oracle.repapi.joint.RefreshGroupHelper;
import oracle.repapi.joint.ResultSet;
import oracle.repapi.joint.ResultSetHelper;

import org.omg.CORBA.ShortHolder;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.MethodPointer;
import org.omg.CORBA.portable.OutputStream;

public abstract class _RCImplBase extends Skeleton implements RC {
    protected RC _wrapper = null;
    /**
     * Repository id returned by _ids; _st_RC reports the same id, which is how stub and skeleton
     * refer to one interface.
     */
    private static String[] __ids = {
	"IDL:client/RC:1.0"
    };

    public _RCImplBase() {}

    protected _RCImplBase(String name) {
	super(name);
    }

    /**
     * Each case reads arguments in the order the stub writes them; a different order would misread
     * the bytes. Operations with no result write nothing to _output. Any id outside 0 to 10 raises
     * MARSHAL.
     */
    static public boolean _execute(RC _self, int _method_id, InputStream _input, OutputStream _output) {
	switch (_method_id) {
	    case 0: { // instantiate
		RefreshGroup grp_metadata = RefreshGroupHelper.read(_input);
		int _result = _self.instantiate(grp_metadata);
		_output.write_long(_result);
		return false;
	    }
	    case 1: { // instantiate_req
		RefreshGroup grp_metadata = RefreshGroupHelper.read(_input);
		int requestNumber = _input.read_long();
		_self.instantiate_req(grp_metadata, requestNumber);
		return false;
	    }
	    case 2: { // refresh
		boolean ref_data = _input.read_boolean();
		GroupResultSet rowdata = GroupResultSetHelper.read(_input);
		// The out parameter starts as an empty holder that the servant fills. Its value is written
		// after the int result, matching the order in which the stub reads them back.
		ShortHolder rseqno = new ShortHolder();
		int _result = _self.refresh(ref_data, rowdata, rseqno);
		_output.write_long(_result);
		_output.write_short(rseqno.value);
		return false;
	    }
	    case 3: { // refresh_req
		GroupResultSet rowdata = GroupResultSetHelper.read(_input);
		int requestNumber = _input.read_long();
		_self.refresh_req(rowdata, requestNumber);
		return false;
	    }
	    case 4: { // refresh_req_result
		ResultSet rowdata = ResultSetHelper.read(_input);
		byte _result = _self.refresh_req_result(rowdata);
		_output.write_octet(_result);
		return false;
	    }
	    // Case 5 is send_lob_req_c and case 6 is send_lob_req, the same ids as the _methods table.
	    // Those ids, not the interface's declaration order, decide dispatch.
	    case 5: { // send_lob_req_c
		byte[] big_buf = LOB_bufHelper.read(_input);
		ColumnDelineator cold = ColumnDelineatorHelper.read(_input);
		int requestNumber = _input.read_long();
		_self.send_lob_req_c(big_buf, cold, requestNumber);
		return false;
	    }
	    case 6: { // send_lob_req
		byte[] big_buf = LOB_bufHelper.read(_input);
		int requestNumber = _input.read_long();
		_self.send_lob_req(big_buf, requestNumber);
		return false;
	   }
	   case 7: { // ack
		int tranid = _input.read_long();
		int suc_ind = _input.read_long();
		_self.ack(tranid, suc_ind);
		return false;
        }
        case 8: { // error
		ErrorResult errdata = ErrorResultHelper.read(_input);
		_self.error(errdata);
		return false;
        }
	    // The datasize attribute arrives as two operations: the setter reads one long and writes
	    // nothing back, and the getter writes one long.
	    case 9: { // _set_datasize
		int datasize = _input.read_long();
		_self.datasize(datasize);
		return false;
	    }
	    case 10: { // _get_datasize
		int _result = _self.datasize();
		_output.write_long(_result);
		return false;
	    }
	    default: {
		throw new org.omg.CORBA.MARSHAL();
	    }
	}
    }
    /**
     * Only interface id 0 exists. It dispatches through _this(), so a subclass overriding _this
     * can route calls to another RC.
     */
    public boolean _execute(MethodPointer method, InputStream input, OutputStream output) {
	switch (method.interface_id) {
	    case 0: {
		return _execute(_this(), method.method_id, input, output);
	    }
	    default: {
		throw new org.omg.CORBA.MARSHAL();
	    }
	}
    }
    public String[] _ids() {
	return __ids;
    }
    public MethodPointer[] _methods() {
	// A new array is built on every call. Entry i carries method id i, which is the case label
	// _execute switches on.
	MethodPointer[] methods = {
	    new MethodPointer("instantiate", 0, 0),
	    new MethodPointer("instantiate_req", 0, 1),
	    new MethodPointer("refresh", 0, 2),
	    new MethodPointer("refresh_req", 0, 3),
	    new MethodPointer("refresh_req_result", 0, 4),
	    new MethodPointer("send_lob_req_c", 0, 5),
	    new MethodPointer("send_lob_req", 0, 6),
	    new MethodPointer("ack", 0, 7),
	    new MethodPointer("error", 0, 8),
	    new MethodPointer("_set_datasize", 0, 9),
	    new MethodPointer("_get_datasize", 0, 10)
	};
	return methods;
    }
    public RC _this() {
	return this;
    }

    public abstract void instantiate_req(RefreshGroup grp_metadata, int requestNumber);

    public abstract void refresh_req(GroupResultSet rowdata, int requestNumber);

    public abstract byte refresh_req_result(ResultSet rowdata);

    public abstract void send_lob_req(byte[] big_buf, int requestNumber);

    public abstract void send_lob_req_c(byte[] big_buf, ColumnDelineator cold, int requestNumber);

    public abstract void ack(int tranid, int suc_ind);

    public abstract void error(ErrorResult errdata);

    public abstract int instantiate(RefreshGroup grp_metadata);

    public abstract int refresh(boolean ref_data, GroupResultSet rowdata, ShortHolder rseqno);

    public abstract void datasize(int datasize);

    public abstract int datasize();
}

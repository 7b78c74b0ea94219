/*
 * Client-side proxy for RC. Each operation opens a request named after the remote operation,
 * writes its arguments in the order the skeleton reads them, and invokes it. For operations that
 * expect a reply, it then reads the result and any out value. Every call loops until the
 * invocation completes without a TRANSIENT exception, rebuilding and resending the request each
 * time. Other exceptions propagate to the caller.
 */
package oracle.repapi.clientstub;

import com.inprise.vbroker.CORBA.portable.ObjectImpl;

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
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class _st_RC extends ObjectImpl implements RC {
    protected RC _wrapper = null;
    private static String[] __ids = {
	"IDL:client/RC:1.0"
    };

    public String[] _ids() {
	return __ids;
    }
    public RC _this() {
	return this;
    }
    public void instantiate_req(RefreshGroup grp_metadata, int requestNumber) {
	while (true) {
	    // false asks for no response, so nothing is read back and the method returns once _invoke
	    // succeeds.
	    OutputStream _output = _request("instantiate_req",false);
	    RefreshGroupHelper.write(_output,grp_metadata);
	    _output.write_long(requestNumber);
	    // The arguments are marshalled again on every pass, since the request is rebuilt inside
	    // the loop.
	    try {
		_invoke(_output,null);
		break;
	    } catch (TRANSIENT _exception) {
	    }
	}
    }
    public void refresh_req(GroupResultSet rowdata, int requestNumber) {
	while (true) {
	    OutputStream _output = _request("refresh_req",false);
	    GroupResultSetHelper.write(_output,rowdata);
	    _output.write_long(requestNumber);
	    try {
		_invoke(_output,null);
		break;
	    } catch (TRANSIENT _exception) {
		}
	  }
    }

    public byte refresh_req_result(ResultSet rowdata) {
	while (true) {
	    // true expects a reply, from which the single-octet result is read.
	    OutputStream _output = _request("refresh_req_result",true);
	    ResultSetHelper.write(_output,rowdata);
	    try {
		InputStream _input = _invoke(_output,null);
		byte _result = _input.read_octet();
		return _result;
	    } catch (TRANSIENT _exception) {
		}
	}
    }

    public void send_lob_req(byte[] big_buf, int requestNumber) {
	while (true) {
	    OutputStream _output = _request("send_lob_req",false);
	    LOB_bufHelper.write(_output,big_buf);
	    _output.write_long(requestNumber);
	    try {
		_invoke(_output,null);
		break;
	    } catch (TRANSIENT _exception) {
	       }
	 }
    }

    public void send_lob_req_c(byte[] big_buf, ColumnDelineator cold, int requestNumber) {
	while (true) {
	    OutputStream _output = _request("send_lob_req_c",false);
	    // The buffer goes first, then the column delineator, then the request number, which is the
	    // order case 5 of the skeleton reads them.
	    LOB_bufHelper.write(_output,big_buf);
	    ColumnDelineatorHelper.write(_output,cold);
	    _output.write_long(requestNumber);
	    try {
		_invoke(_output,null);
		break;
	    } catch (TRANSIENT _exception) {
		}
	 }
    }

    public void ack(int tranid, int suc_ind) {
	while (true) {
	    OutputStream _output = _request("ack",false);
	    _output.write_long(tranid);
	    _output.write_long(suc_ind);
	    try {
		_invoke(_output,null);
		break;
	    } catch (TRANSIENT _exception) {
		}
	}
    }

    public void error(ErrorResult errdata) {
	while (true) {
	    OutputStream _output = _request("error",false);
	    ErrorResultHelper.write(_output,errdata);
	    try {
		_invoke(_output,null);
		break;
	    } catch (TRANSIENT _exception) {
		}
	}
    }

    public int instantiate(RefreshGroup grp_metadata) {
	while (true) {
	    OutputStream _output = _request("instantiate",true);
	    RefreshGroupHelper.write(_output,grp_metadata);
	    try {
		InputStream _input = _invoke(_output,null);
		int _result = _input.read_long();
		return _result;
	    } catch (TRANSIENT _exception) {
		}
	 }
    }

    /**
     * The reply holds the int result followed by a short that is stored into the caller's holder.
     * rseqno must be non-null, or the assignment throws NullPointerException.
     */
    public int refresh(boolean ref_data, GroupResultSet rowdata, ShortHolder rseqno) {{
	while (true) {
	    OutputStream _output = _request("refresh",true);
	    _output.write_boolean(ref_data);
	    GroupResultSetHelper.write(_output,rowdata);
	    try {
		InputStream _input = _invoke(_output,null);
		int _result = _input.read_long();
		rseqno.value = _input.read_short();
		return _result;
	    } catch (TRANSIENT _exception) {
		}
	    }
	}
    }

    public int datasize() {
	while (true) {
	    // The attribute getter and setter travel under the names _get_datasize and _set_datasize,
	    // the same names the skeleton's method table uses.
	    OutputStream _output = _request("_get_datasize",true);
	    try {
		InputStream _input = _invoke(_output,null);
		int _result = _input.read_long();
		return _result;
	    } catch (TRANSIENT _exception) {
		}
	 }
    }

    public void datasize(int datasize) {
	while (true) {
	    // Unlike the other void operations, the setter asks for a response, so it waits for the
	    // server's reply before returning.
	    OutputStream _output = _request("_set_datasize",true);
	    _output.write_long(datasize);
	    try {
		_invoke(_output,null);
		break;
	    } catch (TRANSIENT _exception) {
		}
	}
    }
}

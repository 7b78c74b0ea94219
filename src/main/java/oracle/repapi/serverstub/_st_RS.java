/*
 * Client-side stub for RS: each method opens a request named after the operation, marshals its
 * arguments in the order the skeleton's _execute reads them, invokes it, and unmarshals any result
 * and out values from the reply. Every method loops on org.omg.CORBA.TRANSIENT, building a fresh
 * request and resending with no limit or delay until the call succeeds or fails some other way.
 * abort, ack, disconnect, error, push_req, refresh_initiate and send_lob_req pass false to
 * _request and read no reply; create_refresh_group and the datasize setter still pass true.
 */
package oracle.repapi.serverstub;

import com.inprise.vbroker.CORBA.portable.ObjectImpl;

import oracle.repapi.clientstub.RC;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.portable.InputStream;

public class _st_RS extends ObjectImpl
  implements RS
{
  protected RS _wrapper = null;  

  public _st_RS()
  {
  }

 /**
  * The same repository id as _RSImplBase.
  */
 private static String __ids[] = {
    "IDL:server/RS:1.0"
  };

  public String[] _ids()
  {
    return __ids;
  }

  public RS _this()
  {
    return this;
  }

  public void abort(int group_id,byte op_id)
  {
    // The retry shape used by every method: continue on TRANSIENT builds the request again, and
    // break or return ends the loop; any other exception from _invoke reaches the caller.
    do
    {
      // false tells _request no response is expected, so no reply values are read.
      org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("abort",false);
      {
        _out.write_long(group_id);
        _out.write_octet(op_id);
      }
      try
      {
        InputStream _in = ((ObjectImpl)this)._invoke(_out,null);
      }
      catch(org.omg.CORBA.TRANSIENT _exTrans)
      {
        continue;
      }
      break;
    }
    while(true);
  }

  public void ack(short seqno,oracle.repapi.joint.ErrorResult errdata)
  {
    do
    {
      org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("ack",false);
      {
        _out.write_short(seqno);
        // The ErrorResult is marshalled by its helper after seqno, the order case 7 reads.
        oracle.repapi.joint.ErrorResultHelper.write(_out,errdata);
      }
      try
      {
        InputStream _in = ((ObjectImpl)this)._invoke(_out,null);
      }
      catch(org.omg.CORBA.TRANSIENT _exTrans)
      {
        continue;
      }
      break;
    }
    while(true);
  }

  public void create_refresh_group(String group_name)
  {
    do
    {
      // true although no value comes back, so the caller waits for the server to finish before
      // returning.
      org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("create_refresh_group",true);
      {
        _out.write_wstring(group_name);
      }
      try
      {
        InputStream _in = ((ObjectImpl)this)._invoke(_out,null);
      }
      catch(org.omg.CORBA.TRANSIENT _exTrans)
      {
        continue;
      }
      break;
    }
    while(true);
  }

  public int datasize()
  {
    do
    {
      // The wire name _get_datasize is mapped by the skeleton to method id 13.
      org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("_get_datasize",true);
      try
      {
        InputStream _in = ((ObjectImpl)this)._invoke(_out,null);
        // Returning from inside try ends the loop; a TRANSIENT before this point resends the
        // request.
        int _result = _in.read_long();
        return _result;
      }
      catch(org.omg.CORBA.TRANSIENT _exTrans)
      {
        continue;
      }
    }
    while(true);
  }

  public void datasize(int datasize)
  {
    do
    {
      org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("_set_datasize",true);
      {
        _out.write_long(datasize);
      }
      try
      {
        InputStream _in = ((ObjectImpl)this)._invoke(_out,null);
      }
      catch(org.omg.CORBA.TRANSIENT _exTrans)
      {
        continue;
      }
      break;
    }
    while(true);
  }

  public void disconnect()
  {
    do
    {
      // Sent with no arguments and no reply expected, so this returns without waiting for the
      // server session to end.
      org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("disconnect",false);
      try
      {
        InputStream _in = ((ObjectImpl)this)._invoke(_out,null);
      }
      catch(org.omg.CORBA.TRANSIENT _exTrans)
      {
        continue;
      }
      break;
    }
    while(true);
  }

  public int drop_refresh_group(int group_id)
  {
    do
    {
      org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("drop_refresh_group",true);
      {
        _out.write_long(group_id);
      }
      try
      {
        InputStream _in = ((ObjectImpl)this)._invoke(_out,null);
        int _result = _in.read_long();
        return _result;
      }
      catch(org.omg.CORBA.TRANSIENT _exTrans)
      {
        continue;
      }
    }
    while(true);
  }

  public void error(oracle.repapi.joint.ErrorResult errdata)
  {
    do
    {
      org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("error",false);
      {
        oracle.repapi.joint.ErrorResultHelper.write(_out,errdata);
      }
      try
      {
        InputStream _in = ((ObjectImpl)this)._invoke(_out,null);
      }
      catch(org.omg.CORBA.TRANSIENT _exTrans)
      {
        continue;
      }
      break;
    }
    while(true);
  }

  public void list_groups(oracle.repapi.joint.string_bufHolder grp_list)
  {
    do
    {
      org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("list_groups",true);
      try
      {
        InputStream _in = ((ObjectImpl)this)._invoke(_out,null);
        // Only the reply fills the holder; grp_list.value is never sent.
        grp_list.value = oracle.repapi.joint.string_bufHelper.read(_in);
      }
      catch(org.omg.CORBA.TRANSIENT _exTrans)
      {
        continue;
      }
      break;
    }
    while(true);
  }

  public int push(oracle.repapi.joint.GroupResultSet rowdata,org.omg.CORBA.IntHolder tranid)
  {
    do
    {
      org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("push",true);
      {
        oracle.repapi.joint.GroupResultSetHelper.write(_out,rowdata);
      }
      try
      {
        InputStream _in = ((ObjectImpl)this)._invoke(_out,null);
        int _result = _in.read_long();
        // Read after the result, matching the order of the skeleton's writes.
        tranid.value = _in.read_long();
        return _result;
      }
      catch(org.omg.CORBA.TRANSIENT _exTrans)
      {
        continue;
      }
    }
    while(true);
  }

  public void push_req(oracle.repapi.joint.GroupResultSet rowdata,int requestNumber)
  {
    do
    {
      org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("push_req",false);
      {
        oracle.repapi.joint.GroupResultSetHelper.write(_out,rowdata);
        _out.write_long(requestNumber);
      }
      try
      {
        InputStream _in = ((ObjectImpl)this)._invoke(_out,null);
      }
      catch(org.omg.CORBA.TRANSIENT _exTrans)
      {
        continue;
      }
      break;
    }
    while(true);
  }

  public void refresh_initiate(int group_id,byte ref_method_override,short push_data,int refresh_sequence)
  {
    do
    {
      org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("refresh_initiate",false);
      {
        _out.write_long(group_id);
        _out.write_octet(ref_method_override);
        _out.write_short(push_data);
        _out.write_long(refresh_sequence);
      }
      try
      {
        InputStream _in = ((ObjectImpl)this)._invoke(_out,null);
      }
      catch(org.omg.CORBA.TRANSIENT _exTrans)
      {
        continue;
      }
      break;
    }
    while(true);
  }

  public void send_lob_req(byte[] big_buf, int requestNumber)
  {
    do
    {
      org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("send_lob_req",false);
      {
        // big_buf goes through LOB_bufHelper before the request number, as case 6 expects.
        oracle.repapi.joint.LOB_bufHelper.write(_out, big_buf);
        _out.write_long(requestNumber);
      }
      try
      {
        InputStream _in = ((ObjectImpl)this)._invoke(_out,null);
      }
      catch(org.omg.CORBA.TRANSIENT _exTrans)
      {
        continue;
      }
      break;
    }
    while(true);
  }

public int set_context(String site, IntHolder site_id,
                       short replag, RC refreshapi_local_clientobject,
                       int protocol_version, int trace_vector, 
                       int ResultSetThreshold, int LOBThreshold,
                       BooleanHolder cs_diff)
{
    do
    {
      org.omg.CORBA.portable.OutputStream _out = ((org.omg.CORBA.portable.ObjectImpl)this)._request("set_context",true);
      {
        _out.write_wstring(site);
        // site_id is sent here and overwritten from the reply; cs_diff is only overwritten.
        _out.write_long(site_id.value);
        _out.write_short(replag);
        oracle.repapi.clientstub.RCHelper.write(_out, refreshapi_local_clientobject);
        _out.write_long(protocol_version);
        _out.write_long(trace_vector);
        _out.write_long(ResultSetThreshold);
        _out.write_long(LOBThreshold);
      }
      try
      {
        InputStream _in = ((ObjectImpl)this)._invoke(_out,null);
        // Reads result, site_id, then cs_diff; a TRANSIENT during _invoke leaves the holders
        // untouched, and the next pass marshals the same inputs again.
        int _result = _in.read_long();
        site_id.value = _in.read_long();
        cs_diff.value = _in.read_boolean();
        return _result;
      }
      catch(org.omg.CORBA.TRANSIENT _exTrans)
      {
        continue;
      }
    }
    while(true);
  }

}

/*
 * Server-side skeleton: the ORB hands it an operation as a MethodPointer, and _execute turns the
 * method id into a call on an RS implementation. Each case reads the in and inout arguments in the
 * exact order the _st_RS stub writes them, calls the matching abstract method, then writes the
 * return value followed by any out or inout values. The ids listed in _methods and the case labels
 * in the static _execute must stay in step, from 0 for set_context to 13 for reading datasize.
 * Subclasses such as RServer supply the abstract methods.
 */
package oracle.repapi.serverstub;

import com.inprise.vbroker.CORBA.portable.Skeleton;

import org.omg.CORBA.MARSHAL;
import org.omg.CORBA.portable.MethodPointer;

public abstract class _RSImplBase extends Skeleton
  implements RS
{
  protected RS _wrapper = null;

  public _RSImplBase()
  {
  }

  protected _RSImplBase(String name)
  {
    super(name);
  }

  /**
   * The repository id returned by _ids; _st_RS carries the same one.
   */
  private static String __ids[] = {
    "IDL:server/RS:1.0"
  };

  public static boolean _execute(RS self, int methodId, org.omg.CORBA.portable.InputStream inputstream, org.omg.CORBA.portable.OutputStream outputstream)
  {
    // Every handled case returns false; an id outside 0 to 13 falls out of the switch and raises
    // MARSHAL.
    switch(methodId)
    {
      // set_context(site_name,site_id,replag,refreshapi_local_clientobject,protocol_version,trace_vector,ResultSetThreshold,LOBThreshold,cs_diff)
      //------------------------------------------------------------------------------------------//
      case 0: {
        // Names are read as wide strings, matching _usesWChar and the stub's write_wstring.
        String site_name = inputstream.read_wstring();
        org.omg.CORBA.IntHolder site_id = new org.omg.CORBA.IntHolder();
        // site_id is inout: its incoming value is read here, and whatever set_context leaves in
        // the holder is written back.
        site_id.value = inputstream.read_long();
        short replag = inputstream.read_short();
        oracle.repapi.clientstub.RC refreshapi_local_clientobject;
        refreshapi_local_clientobject = oracle.repapi.clientstub.RCHelper.read(inputstream);
        int protocol_version = inputstream.read_long();
        int trace_vector = inputstream.read_long();
        int ResultSetThreshold = inputstream.read_long();
        int LOBThreshold = inputstream.read_long();
        // cs_diff is out-only, so nothing is read for it and it starts as an empty holder.
        org.omg.CORBA.BooleanHolder cs_diff = 
        new org.omg.CORBA.BooleanHolder();
        int _result = self.set_context(site_name,site_id,replag,refreshapi_local_clientobject,protocol_version,trace_vector,ResultSetThreshold,LOBThreshold,cs_diff);
        // Reply order is result, site_id, cs_diff, the same order _st_RS.set_context reads them.
        outputstream.write_long(_result);
        outputstream.write_long(site_id.value);
        outputstream.write_boolean(cs_diff.value);
        return false;
      }

      // list_groups(grp_list)
      //------------------------------------------------------------------------------------------//
      case 1: {
        // Out parameter: an empty holder is passed in and only the value list_groups puts in it is
        // marshalled back.
        oracle.repapi.joint.string_bufHolder grp_list = new oracle.repapi.joint.string_bufHolder();
        self.list_groups(grp_list);
        oracle.repapi.joint.string_bufHelper.write(outputstream,grp_list.value);
        return false;
      }

      // create_refresh_group(group_name)
      //------------------------------------------------------------------------------------------//
      case 2: {
        String group_name = inputstream.read_wstring();
        self.create_refresh_group(group_name);
        return false;
      }

      // refresh_initiate(group_id, refresh_method, push_data, refresh_sequence)
      //------------------------------------------------------------------------------------------//
      case 3:
      {
        int group_id = inputstream.read_long();
        // The refresh method travels as one octet; RServer passes it to kkzjfrsh unchanged.
        byte ref_method_override = inputstream.read_octet();
        short push_data = inputstream.read_short();
        int refresh_sequence = inputstream.read_long();
        self.refresh_initiate(group_id, ref_method_override, push_data, refresh_sequence);
        return false;
      }

      // push(rowdata, tranid)
      //------------------------------------------------------------------------------------------//
      case 4:
      {
        oracle.repapi.joint.GroupResultSet rowdata = oracle.repapi.joint.GroupResultSetHelper.read(inputstream);
        // tranid is out-only; the reply carries the int result and then tranid.
        org.omg.CORBA.IntHolder tranid = new org.omg.CORBA.IntHolder();
        int _result = self.push(rowdata, tranid);
        outputstream.write_long(_result);
        outputstream.write_long(tranid.value);
        return false;
      }

      // push_req(rowdata, reqno)
      //------------------------------------------------------------------------------------------//
      case 5:
      {
        oracle.repapi.joint.GroupResultSet rowdata = oracle.repapi.joint.GroupResultSetHelper.read(inputstream);
        int reqno = inputstream.read_long();
        self.push_req(rowdata, reqno);
        return false;
      }

      // send_lob_req(big_buf, reqno)
      //------------------------------------------------------------------------------------------//
      case 6:
      {
        // The buffer is read with LOB_bufHelper, and the request number follows it on the stream.
        byte[] big_buf = oracle.repapi.joint.LOB_bufHelper.read(inputstream);
        int reqno = inputstream.read_long();
        self.send_lob_req(big_buf, reqno);
        return false;
      }

      // ack(seqno, errdata)
      //------------------------------------------------------------------------------------------//
      case 7:
      {
        short seqno = inputstream.read_short();
        // seqno comes before the ErrorResult, the order in which _st_RS.ack writes them.
        oracle.repapi.joint.ErrorResult errdata = oracle.repapi.joint.ErrorResultHelper.read(inputstream);
        self.ack(seqno, errdata);
        return false;
      }

      // drop_refresh_group(group_id)
      //------------------------------------------------------------------------------------------//
      case 8:
      {
        int group_id = inputstream.read_long();
        int _result = self.drop_refresh_group(group_id);
        outputstream.write_long(_result);
        return false;
      }

      // abort(group_id, op_id)
      //------------------------------------------------------------------------------------------//
      case 9:
      {
        int group_id = inputstream.read_long();
        byte op_id = inputstream.read_octet();
        self.abort(group_id, op_id);
        return false;
      }

      // error(errdata)
       //------------------------------------------------------------------------------------------//
      case 10:
      {
        oracle.repapi.joint.ErrorResult errdata = oracle.repapi.joint.ErrorResultHelper.read(inputstream);
        self.error(errdata);
        return false;
      }

      // disconnect()
      //------------------------------------------------------------------------------------------//
      case 11:
      {
        // No arguments and nothing written back; RServer puts off the session end until the call
        // completes.
        self.disconnect();
        return false;
      }

      // set_datasize(datasize)
      //------------------------------------------------------------------------------------------//
      case 12:
      {
        // Ids 12 and 13 are the setter and getter of the datasize attribute, named _set_datasize
        // and _get_datasize in _methods.
        int datasize = inputstream.read_long();
        self.datasize(datasize);
        return false;
      }

      // get_datasize()
      //------------------------------------------------------------------------------------------//
      case 13:
      {
        int _result = self.datasize();
        outputstream.write_long(_result);
        return false;
      }
    }
    throw new MARSHAL();
  }

  public boolean _execute(MethodPointer methodpointer, org.omg.CORBA.portable.InputStream inputstream, org.omg.CORBA.portable.OutputStream outputstream)
  {
    switch(methodpointer.interface_id)
    {
      case 0:
        // Only interface id 0, for RS, exists; dispatch goes through _this(), which returns this
        // skeleton.
        return _execute(_this(), methodpointer.method_id, inputstream, outputstream);

      default:
        throw new MARSHAL();
    }
  }

  public String[] _ids()
  {
    return __ids;
  }

  public MethodPointer[] _methods()
  {
    // Each entry is (operation name, interface id, method id): the name is what the stub passes to
    // _request, and the method id selects the case in _execute, so a new operation needs both an
    // entry here and a case with that id.
    MethodPointer methods[] = {
      new MethodPointer("set_context", 0, 0), new MethodPointer("list_groups", 0, 1), new MethodPointer("create_refresh_group", 0, 2), new MethodPointer("refresh_initiate", 0, 3), new MethodPointer("push", 0, 4), new MethodPointer("push_req", 0, 5), new MethodPointer("send_lob_req", 0, 6), new MethodPointer("ack", 0, 7), new MethodPointer("drop_refresh_group", 0, 8), new MethodPointer("abort", 0, 9), 
      new MethodPointer("error", 0, 10), new MethodPointer("disconnect", 0, 11), new MethodPointer("_set_datasize", 0, 12), new MethodPointer("_get_datasize", 0, 13)
    };
    return methods;
  }

  public RS _this()
  {
    return this;
  }

  public boolean _usesWChar()
  {
    // Tells the ORB that this interface uses wide characters, in line with the wide-string reads
    // and writes of names.
    return true;
  }

  public abstract void abort(int group_id, byte op_id);

  public abstract void ack(short seqno, oracle.repapi.joint.ErrorResult errdata);

  public abstract void create_refresh_group(String group_name);

  public abstract int datasize();

  public abstract void datasize(int datasize);

  public abstract void disconnect();

  public abstract int drop_refresh_group(int group_id);

  public abstract void error(oracle.repapi.joint.ErrorResult errdata);

  public abstract void list_groups(oracle.repapi.joint.string_bufHolder grp_list);

  public abstract int push(oracle.repapi.joint.GroupResultSet rowdata, org.omg.CORBA.IntHolder tranid);

  public abstract void push_req(oracle.repapi.joint.GroupResultSet rowdata, int reqno);

  public abstract void refresh_initiate(int group_id, byte ref_method_override, short push_data, int refresh_sequence);

  public abstract void send_lob_req(byte[] big_buf, int reqno);

  /**
   * replag is the third value on the wire; RServer receives it as its charset parameter.
   */
  public abstract int set_context(String site_name, org.omg.CORBA.IntHolder site_id, short replag, oracle.repapi.clientstub.RC refreshapi_local_clientobject, int protocol_version, int trace_vector, int ResultSetThreshold, int LOBThreshold, org.omg.CORBA.BooleanHolder cs_diff);
}

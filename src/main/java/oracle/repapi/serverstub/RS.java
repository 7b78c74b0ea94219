/*
 * Declares the 14 operations of the RS remote interface, which _RSImplBase subclasses such as
 * RServer implement and the _st_RS stub forwards over the ORB.
 */
package oracle.repapi.serverstub;

public interface RS extends com.inprise.vbroker.CORBA.Object {
  public abstract void abort (int group_id,byte op_id);
  public abstract void ack (short seqno,oracle.repapi.joint.ErrorResult errdata);
  public abstract void create_refresh_group (java.lang.String group_name);
  /**
   * This pair reads and writes one attribute, carried on the wire as _get_datasize and
   * _set_datasize.
   */
  public abstract int datasize ();
  public abstract void datasize (int datasize);
  public abstract void disconnect ();
  public abstract int drop_refresh_group (int group_id);
  public abstract void error (oracle.repapi.joint.ErrorResult errdata);
  public abstract void list_groups (oracle.repapi.joint.string_bufHolder grp_list);
  public abstract int push (oracle.repapi.joint.GroupResultSet rowdata,org.omg.CORBA.IntHolder tranid);
  public abstract void push_req (oracle.repapi.joint.GroupResultSet rowdata,int requestNumber);
  public abstract void refresh_initiate (int group_id,byte ref_method_override,short push_data,int refresh_sequence);
  public abstract void send_lob_req (byte[] big_buf,int requestNumber);
  /**
   * site_id is read and written back, cs_diff is only written back, and RServer treats replag as
   * the client's character set.
   */
  public abstract int set_context (java.lang.String site,org.omg.CORBA.IntHolder site_id,short replag,oracle.repapi.clientstub.RC refreshapi_local_clientobject,int proto_version,int trace_vector,int ResultSetThreshold,int LOBThreshold,org.omg.CORBA.BooleanHolder cs_diff);
}

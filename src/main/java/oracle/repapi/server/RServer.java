/*
 * Serves the replication calls that reach it through the CORBA skeleton it extends, passing each
 * one to a native kkzj method together with TheClient, the RC object the native side reports back
 * to. TheClient is set only by set_context and offline_instantiate, so one of them must run first;
 * calls made earlier pass null. abortFlag and yieldFlag are shared between the incoming abort and
 * error calls and the native code's polling through needToAbort. offline_instantiate runs the
 * whole handshake locally against an RClientOffline built on the file name fname.
 */
package oracle.repapi.server;

import java.util.Vector;

import oracle.aurora.AuroraServices.ActivatableObject;
import oracle.aurora.memoryManager.Callback;
import oracle.aurora.memoryManager.EndOfCallRegistry;
import oracle.aurora.vm.OracleRuntime;
import oracle.repapi.clientstub.RC;
import oracle.repapi.joint.ErrorResult;
import oracle.repapi.joint.GroupResultSet;
import oracle.repapi.joint.RepAPIContext;
import oracle.repapi.joint.RepAPIVersion;
import oracle.repapi.joint.string_bufHolder;
import oracle.repapi.serverstub._RSImplBase;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ShortHolder;

public class RServer extends _RSImplBase
    implements ActivatableObject
{
  /**
   * Passed as the first argument of every native call that takes a client; each run of set_context
   * or offline_instantiate replaces it, so later calls go to the newest client.
   */
  RC TheClient;
  Vector grsQueue;
  /**
   * Set only in offline_instantiate, from trace_vector.
   */
  int traceLevel;
  /**
   * Both flags are volatile, so a write made by the thread running abort or error is seen by a
   * thread polling through needToAbort.
   */
  volatile boolean abortFlag = false;
  /**
   * True only while needToAbort sleeps; in that window abort and error set abortFlag but skip
   * their native call.
   */
  volatile boolean yieldFlag = false;

  /**
   * Bits for the context_flags argument of kkzjsetctx: offline_instantiate passes 4 | 8 = 12,
   * while set_context passes 0.
   */
  static final short FORCE_STREAM = 4;
  static final short OFFLINE_INST = 8;
  public static final byte REFRESH_FORCE = 63;
  public static final byte REFRESH_FAST = 70;
  public static final byte REFRESH_COMPLETE = 67;
  public static final short PUSH_DATA_FOLLOWS = 1;
  public static final short PUSH_DATA_ALONE = 2;

  public RServer()
  {
    super();
    grsQueue = new Vector();
  }

  public RServer(String name)
  {
    super(name);
    grsQueue = new Vector();
  }

  public org.omg.CORBA.Object _initializeAuroraObject()
  {
    // Activation hands back this same servant rather than a new object.
    return(this);
  }

  public void abort(int group_id, byte op_id)
  {
    // The flag is raised before the check below, so a poller sees it even when the native abort is
    // skipped.
    abortFlag = true;

    if (yieldFlag == false)
      kkzjabort(TheClient, group_id, op_id);
  }

  public void ack(short seqno, ErrorResult errdata)
  {
    kkzjack(TheClient, seqno, errdata);
  }

  public void clearAbortFlag()
  {
    abortFlag = false;
  }

  public void create_refresh_group(String group_name)
  {
    kkzjcrg(TheClient, null, group_name);
  }

  public void create_refresh_group(String user_name, String group_name)
  {
    kkzjcrg(TheClient, user_name, group_name);
  }

  public int datasize()
  {
    // Always reports 1; the setter below discards its argument.
    return 1;
  }

  public void datasize(int datasize)
  {
  }

  // Ends the session once the current call has finished.
  public void disconnect()
  {
    // disconnect returns at once; only this callback calls endSession, and exitSession(0) runs
    // later from the registry.
    Callback eoc = new Callback()
    {
      public void act(Object arg)
      {
        endSession();
      }
    };
    EndOfCallRegistry.registerCallback(eoc);
  }

  public int drop_refresh_group(int group_id)
  {
    return kkzjdrg(TheClient, group_id);
  }

  void endSession()
  {
    OracleRuntime.exitSession(0);
  }

  //------------------------------------------------------------------------------------------//
  public void error(ErrorResult errdata)
  {
    // Same pattern as abort: raise the flag first, then hand the error to native code unless
    // needToAbort is sleeping.
    abortFlag = true;

    if (yieldFlag == false)
      kkzjcerr(TheClient, errdata);
  }

  //------------------------------------------------------------------------------------------//
  // Native methods that are implemented in the refapi c files.
  //------------------------------------------------------------------------------------------//

  public native void kkzjabort(RC clientobject, int group_id, byte op_id);
  public native void kkzjack(RC clientobject, short seqno, ErrorResult errdata);
  public native void kkzjcerr(RC clientobject, ErrorResult errdata);
  public native void kkzjcrg(RC clientobject, String user_name, String group_name);
  public native int kkzjdrg(RC clientobject, int group_id);
  public native void kkzjfrsh(RC clientobject, int group_id, byte refresh_method, short push_data, int refresh_sequence);
  public native int kkzjgrant();
  public native void kkzjlobrcv(RC clientobject, byte big_buf[], int reqno);
  public native void kkzjlstgrps(RC clientobject, string_bufHolder grp_list);
  public native void kkzjrc1w(RC clientobject, GroupResultSet grs, int reqno);
  public native int kkzjrc2w(RC clientobject, GroupResultSet grs, IntHolder tranid);
  public native int kkzjsetctx(String site_name, IntHolder site_id, short charset, RC clientobject,
                               int proto_version, int trace_vector, 
                               int ResultSetThreshold, int LOBThreshold, short context_flags,
                               BooleanHolder cs_diff, ShortHolder server_charset);

  public void list_groups(string_bufHolder grp_list)
  {
    kkzjlstgrps(TheClient, grp_list);
  }

  // returns: true if the replication engine should abort the current operation and return
  // false otherwise
  public boolean needToAbort()
  {
    // Example: if abort arrives during the 1 ms sleep, it sets abortFlag without calling
    // kkzjabort, and this call then returns true.
    yieldFlag = true;
    try {
	    // Pauses the calling thread for 1 ms. An interruption is printed and ignored, and
	    // yieldFlag is still reset below.
	    Thread.sleep(1);
	  } catch (Exception e) {
		  e.printStackTrace();
		}
	  yieldFlag = false;
    // abortFlag is not reset here; it stays true until clearAbortFlag runs, so each later poll
    // also returns true.
    return (abortFlag);
  }

  // offline instantiation, writing the instantiation data to the file fname
  public int offline_instantiate(String grpname, String site_name,
          String user_name, String master, String url, byte ssl,
		  String offline_dirpath, String fname,
		  int trace_vector, int ResultSetThreshold, int LOBThreshold)
  {
    String fileSep;
    // An ErrorResult with an empty message array and all numeric fields zero, sent with both acks
    // below.
    ErrorResult null_err = new ErrorResult(new String[0], 0, 0, 0, (short)0, (byte)0);
    traceLevel = trace_vector;

    // A null directory leaves fname as given. Example: offline_dirpath "/tmp/out" with separator
    // "/" and fname "g1.dat" gives "/tmp/out/g1.dat"; "/tmp/out/" gives the same, since no second
    // separator is added.
    if (offline_dirpath != null)
    {
      fileSep = System.getProperty("file.separator");
      if (!offline_dirpath.endsWith(fileSep))
         offline_dirpath = offline_dirpath + fileSep;
      fname = offline_dirpath + fname;
    }

    RClientOffline oli = new RClientOffline(fname, trace_vector);
    // The version object is serialized before anything else, ahead of the context written further
    // down.
    oli.SerializeIt(new RepAPIVersion());

    // Pointing TheClient at oli makes the native calls behind create_refresh_group and ack below
    // report to the offline client.
    TheClient = oli;
    ShortHolder server_charset = new ShortHolder();
    IntHolder svr_site_id = new IntHolder(-1);

    int retVal = turnOffGC();
    if (retVal == 0)
      return retVal;

    // the offline site_id is passed in as -1, also charset is initially 0
    // set flag to FORCE_STREAM|OFFLINE_INST
    kkzjsetctx(site_name, svr_site_id, (short)0, oli,
               RepAPIVersion.CODE_VERSION, trace_vector, 
               ResultSetThreshold, LOBThreshold, (short)(FORCE_STREAM | OFFLINE_INST),
               oli.diff_chset, server_charset);

    // kkzjsetctx's return value is not examined; failure is detected through oli's errorReceived
    // and errorMessage, and this same check follows each native step.
    if (oli.errorReceived == true) {
      throw new Error(oli.errorMessage);
    }

    // Written only after kkzjsetctx, because it carries the diff_chset and server_charset values
    // that call filled in; ssl becomes true for any nonzero byte.
    oli.SerializeIt(new RepAPIContext(master, url, ssl != 0, 
                          ResultSetThreshold, LOBThreshold,
                          oli.diff_chset.value, server_charset.value, user_name));

    create_refresh_group(user_name, grpname);
    if (oli.errorReceived == true) {    
      throw new Error(oli.errorMessage);
    }

    // The acks go out with seqno 0 and then 1, each followed by the error check; getting past both
    // returns 1.
    ack((short)0, null_err);
    if (oli.errorReceived == true) {    
      throw new Error(oli.errorMessage);
    }    

    ack((short)1, null_err);
    if (oli.errorReceived == true) {    
      throw new Error(oli.errorMessage);
    }   

    return 1;
  }

  public static int offline_instantiate_plsql(String grpname, String site_name,
          String user_name, String master, String url, byte ssl,
		  String offline_dirpath, String fname,
		  int trace_vector, int ResultSetThreshold, int LOBThreshold)
  {
    // Builds a fresh RServer with the no-arg constructor, so each call has its own TheClient and
    // flags, and returns offline_instantiate's result.
    return new RServer().offline_instantiate(grpname, site_name, user_name,
	                            master, url, ssl, offline_dirpath, 
								fname, trace_vector, 
                                ResultSetThreshold, LOBThreshold);
  }

  //------------------------------------------------------------------------------------------//
  public int push(GroupResultSet grs, IntHolder tranid)
  {
    return kkzjrc2w(TheClient, grs, tranid);
  }

  //------------------------------------------------------------------------------------------//
  public void push_req(GroupResultSet grs, int reqno)
  {
    kkzjrc1w(TheClient, grs, reqno);
  }

  //------------------------------------------------------------------------------------------//
  public void refresh_initiate(int group_id, byte refresh_method, short push_data, int refresh_sequence)
  {
    kkzjfrsh(TheClient, group_id, refresh_method, push_data, refresh_sequence);
  }

  //------------------------------------------------------------------------------------------//
  public void send_lob_req(byte[] big_buf, int reqno)
  {
    kkzjlobrcv(TheClient, big_buf, reqno);
  }

  public void setYieldFlag(boolean flag)
  {
    yieldFlag = flag;
  }

  public int set_context(String site_name, IntHolder site_id, short charset,
                         RC clientobject,
                         int proto_version, int trace_vector, int ResultSetThreshold, int LOBThreshold,
                         BooleanHolder cs_diff)
  {
    ShortHolder server_charset = new ShortHolder();
    // Stored before the native call so that call and every later method use this client.
    TheClient = clientobject;

    int retVal = turnOffGC();
    if (retVal == 0)
      return retVal;
    // context_flags is 0 here, and the server_charset filled in by native code is dropped; only
    // site_id and cs_diff carry values back.
    return kkzjsetctx(site_name, site_id, charset,
                      clientobject, proto_version, trace_vector,
                      ResultSetThreshold,
                      LOBThreshold, (short)0, cs_diff, server_charset);
  }

  private int turnOffGC()
  {
    return 1;
  }

}

package oracle.repapi.server;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;

import oracle.repapi.clientstub._RCImplBase;
import oracle.repapi.joint.ColumnDelineator;
import oracle.repapi.joint.ErrorResult;
import oracle.repapi.joint.GroupResultSet;
import oracle.repapi.joint.RefreshGroup;
import oracle.repapi.joint.ResultSet;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.ShortHolder;

/**
 * Client object of an offline instantiation. What the master sends goes to the file as an object
 * stream: the RefreshGroup objects, then the GroupResultSet objects with the byte[] LOB chunks
 * after the result set they belong to. RServer writes the RepAPIVersion and RepAPIContext ahead of
 * them. The stream is closed after the GroupResultSet that ends the data. Nothing is answered;
 * an error from the master or from the file is recorded in errorReceived and errorMessage.
 */
public class RClientOffline extends _RCImplBase
{
  ObjectOutputStream out;
  BooleanHolder diff_chset = new BooleanHolder(false);
  boolean errorReceived = false;
  String errorMessage;
  int traceLevel;

  public RClientOffline(String fname, int trace_vector)
  {
    traceLevel = trace_vector;
    try {
      out = new ObjectOutputStream(new FileOutputStream(fname));
    } catch (IOException e) {
      recordError(e.toString());
    }
  }

  // Each object is written whole: reset drops the back references, so an object the master
  // changes and sends again is written with its new contents.
  public void SerializeIt(Object obj)
  {
    if (out == null)
      return;
    try {
      out.writeObject(obj);
      out.reset();
      out.flush();
    } catch (IOException e) {
      recordError(e.toString());
    }
  }

  void recordError(String message)
  {
    errorReceived = true;
    errorMessage = message;
  }

  public void instantiate_req(RefreshGroup grp_metadata, int requestNumber)
  {
    SerializeIt(grp_metadata);
  }

  public void refresh_req(GroupResultSet rowdata, int requestNumber)
  {
    SerializeIt(rowdata);
    if ((rowdata.flg & 1) > 0 && out != null) {
      try {
        out.close();
      } catch (IOException e) {
        recordError(e.toString());
      }
      out = null;
    }
  }

  // The stream carries whole result sets only; the master sends none of these offline.
  public byte refresh_req_result(ResultSet rowdata)
  {
    return 0;
  }

  public void send_lob_req(byte[] big_buf, int requestNumber)
  {
    SerializeIt(big_buf);
  }

  public void send_lob_req_c(byte[] big_buf, ColumnDelineator cold, int requestNumber)
  {
    SerializeIt(big_buf);
  }

  public void ack(int tranid, int suc_ind)
  {
  }

  public void error(ErrorResult errdata)
  {
    StringBuffer message = new StringBuffer();
    for (int i = 1; i < errdata.stk.length; i++)
      message.append(i == 1 ? "" : "\n").append(errdata.stk[i]);
    recordError(message.toString());
  }

  public int instantiate(RefreshGroup grp_metadata)
  {
    return 1;
  }

  public int refresh(boolean ref_data, GroupResultSet rowdata, ShortHolder rseqno)
  {
    return 1;
  }

  public int datasize()
  {
    return 1;
  }

  public void datasize(int datasize)
  {
  }
}

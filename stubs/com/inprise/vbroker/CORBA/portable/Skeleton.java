// Stand-in for the skeleton base class of the ORB the code is written against. The served ORB
// hands each request of a connected servant to _invoke, which dispatches it by the operation
// names of _methods() to _execute.
package com.inprise.vbroker.CORBA.portable;

import java.util.Vector;

import org.omg.CORBA.BAD_OPERATION;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.InvokeHandler;
import org.omg.CORBA.portable.MethodPointer;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.ResponseHandler;

public abstract class Skeleton extends org.omg.CORBA.portable.ObjectImpl
  implements com.inprise.vbroker.CORBA.Object, InvokeHandler
{
  /**
   * The call this thread is serving: its servant, what is to run when it ends, and the call it
   * interrupted, if any. The session host asks for it (_current, _atEndOfCall) to know which
   * session and which call are current.
   */
  static class Call {
    Skeleton servant;
    Vector atEnd = new Vector();
    Call outer;
  }

  private static ThreadLocal calls = new ThreadLocal();

  public Skeleton()
  {
  }

  public Skeleton(String name)
  {
  }

  public abstract boolean _execute(MethodPointer method, InputStream input, OutputStream output);

  public abstract MethodPointer[] _methods();

  public OutputStream _invoke(String method, InputStream input, ResponseHandler handler)
  {
    MethodPointer[] methods = _methods();
    for (int i = 0; i < methods.length; i++) {
      if (!methods[i].name.equals(method))
        continue;
      OutputStream output = handler.createReply();
      Call call = new Call();
      call.servant = this;
      call.outer = (Call)calls.get();
      calls.set(call);
      try {
        _execute(methods[i], input, output);
      } finally {
        try {
          ObjectImpl.releaseReply();
          for (int j = 0; j < call.atEnd.size(); j++)
            ((Runnable)call.atEnd.elementAt(j)).run();
        } finally {
          calls.set(call.outer);
        }
      }
      return output;
    }
    throw new BAD_OPERATION(method);
  }

  /**
   * The servant whose call this thread is serving, or null.
   */
  public static Skeleton _current()
  {
    Call call = (Call)calls.get();
    return call == null ? null : call.servant;
  }

  /**
   * Runs r once the servant's method of the current call has returned; at once outside a call.
   */
  public static void _atEndOfCall(Runnable r)
  {
    Call call = (Call)calls.get();
    if (call == null)
      r.run();
    else
      call.atEnd.addElement(r);
  }
}

// Stand-in for the stub base class of the ORB the code is written against. It hands each call on
// to the served ORB through the standard org.omg.CORBA.portable.ObjectImpl.
package com.inprise.vbroker.CORBA.portable;

import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.UNKNOWN;
import org.omg.CORBA.portable.ApplicationException;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;
import org.omg.CORBA.portable.RemarshalException;

public abstract class ObjectImpl extends org.omg.CORBA.portable.ObjectImpl
  implements com.inprise.vbroker.CORBA.Object
{
  /**
   * The stub and reply of this thread's last call. The stubs read a reply and never release it,
   * and the served ORB keeps each unreleased call's state; so it is released at the thread's next
   * request, or when the call the thread serves ends (Skeleton).
   */
  private static ThreadLocal lastReply = new ThreadLocal();

  public ObjectImpl()
  {
  }

  /**
   * Every request goes two-way. The served ORB runs oneway requests concurrently and in any
   * order, and the code relies on their order; waiting for each reply keeps a thread's calls in
   * the order it sends them.
   */
  public OutputStream _request(String operation, boolean responseExpected)
  {
    releaseReply();
    return super._request(operation, true);
  }

  /**
   * Sends the request and waits for its reply. A forward (RemarshalException, as on the first
   * call through a corbaloc reference) becomes TRANSIENT, on which the stubs build the request
   * again. No operation raises a user exception, so one is reported as UNKNOWN.
   */
  public InputStream _invoke(OutputStream output, java.lang.Object unused)
  {
    InputStream input = null;
    try {
      input = _invoke(output);
      lastReply.set(new java.lang.Object[] {this, input});
      return input;
    } catch (RemarshalException e) {
      _releaseReply(null);
      throw new TRANSIENT("request forwarded");
    } catch (ApplicationException e) {
      _releaseReply(e.getInputStream());
      throw new UNKNOWN(e.getId());
    } catch (RuntimeException e) {
      _releaseReply(null);
      throw e;
    }
  }

  static void releaseReply()
  {
    java.lang.Object[] last = (java.lang.Object[])lastReply.get();
    if (last != null) {
      lastReply.set(null);
      ((ObjectImpl)last[0])._releaseReply((InputStream)last[1]);
    }
  }
}

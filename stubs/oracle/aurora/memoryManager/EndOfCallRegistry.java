// Stand-in for the session host's end-of-call registry: a callback registered during a call runs
// once that call has ended, that is once the servant's method has returned.
package oracle.aurora.memoryManager;

import com.inprise.vbroker.CORBA.portable.Skeleton;

public class EndOfCallRegistry {
  /**
   * The skeleton serving the call runs the callback (with a null argument) after the servant's
   * method has returned, on the same thread, while that call is still the current one.
   */
  public static void registerCallback(final Callback callback)
  {
    Skeleton._atEndOfCall(new Runnable() {
      public void run()
      {
        callback.act(null);
      }
    });
  }
}

// Stand-in for the session host's runtime: ends the current session.
package oracle.aurora.vm;

import oracle.aurora.SessionHost;

public class OracleRuntime {
  /**
   * Ends the session of the object whose call this thread is serving: its activated objects
   * leave the ORB. The status is not used.
   */
  public static void exitSession(int status)
  {
    SessionHost.exitSession();
  }
}

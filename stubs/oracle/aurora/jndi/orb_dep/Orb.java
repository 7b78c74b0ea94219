// Stand-in for the session host's client ORB: one ORB per process, made on first use. It serves
// the client's callback objects and carries its calls to the master.
package oracle.aurora.jndi.orb_dep;

import java.util.Properties;

import com.visigenic.vbroker.orb.ORB;

public class Orb {
  private static ORB orb;

  /**
   * The served ORB gets the system properties, so com.sun.corba.ee.* settings (for example
   * ORBServerHost, the address the master calls the client's objects at) can be given with -D.
   * Unless set there, a connection is given up after a few seconds rather than a minute.
   */
  public static synchronized ORB init()
  {
    if (orb == null) {
      Properties props = new Properties();
      props.put("com.sun.corba.ee.transport.ORBTCPConnectTimeouts", "100:3000:100:1000");
      props.putAll(System.getProperties());
      orb = new ORB(org.omg.CORBA.ORB.init(new String[0], props));
    }
    return orb;
  }
}

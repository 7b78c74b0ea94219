// Stand-in for the session host's session context: one session on the master, in which objects
// are activated once it is logged in.
package oracle.aurora.jndi.sess_iiop;

import java.util.Hashtable;

import javax.naming.NamingException;

import oracle.aurora.AuroraServices.LoginServer;

import org.omg.CORBA.portable.InputStream;

public class SessionCtx {
  /**
   * Stub class of each repository id, for the references activate hands out. An id without one
   * gives a plain org.omg.CORBA.Object.
   */
  private static Hashtable stubs = new Hashtable();
  static {
    stubs.put("IDL:server/RS:1.0", "oracle.repapi.serverstub._st_RS");
  }

  private ServiceCtx service;
  private int id;

  SessionCtx(ServiceCtx service, int id)
  {
    this.service = service;
    this.id = id;
  }

  public static void registerStub(String repositoryId, String stubClass)
  {
    stubs.put(repositoryId, stubClass);
  }

  public void login(String user, String password) throws NamingException
  {
    service.call("login", id, user, password);
  }

  /**
   * "etc/login" gives the session's LoginServer. Any other name gives a new instance of the
   * class the master published under it, as a stub of its repository id.
   */
  public Object activate(String name) throws NamingException
  {
    if (name.equals("etc/login"))
      return new LoginServer(this);
    InputStream in = service.call("activate", id, name, "");
    String stub = (String)stubs.get(in.read_string());
    if (stub == null)
      return in.read_Object();
    try {
      return in.read_Object(Class.forName(stub));
    } catch (ClassNotFoundException e) {
      throw new NamingException(e.toString());
    }
  }
}

// Stand-in for the session host's service context: the client's view of a master's session
// service, whose subcontexts are new sessions. It is also the stub of that service (see
// oracle.aurora.SessionHost for the requests), reached through a corbaloc reference.
package oracle.aurora.jndi.sess_iiop;

import java.util.Hashtable;

import javax.naming.AuthenticationException;
import javax.naming.CommunicationException;
import javax.naming.InvalidNameException;
import javax.naming.NameNotFoundException;
import javax.naming.NamingException;
import javax.naming.NoPermissionException;

import com.inprise.vbroker.CORBA.portable.ObjectImpl;

import oracle.aurora.SessionHost;
import oracle.aurora.jndi.orb_dep.Orb;

import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

public class ServiceCtx extends ObjectImpl {
  private static String[] __ids = {SessionHost.ID};
  private Hashtable env;

  /**
   * url is sess_iiop://host:port:SID; the service is published under the key SID.
   */
  ServiceCtx(String url, Hashtable env) throws NamingException
  {
    this.env = env;
    String rest = url.startsWith("sess_iiop://") ? url.substring(12) : "";
    int c1 = rest.indexOf(':');
    int c2 = rest.indexOf(':', c1 + 1);
    if (c1 <= 0 || c2 <= c1 + 1 || c2 == rest.length() - 1)
      throw new InvalidNameException(url);
    org.omg.CORBA.ORB orb = Orb.init().orb();
    try {
      Integer.parseInt(rest.substring(c1 + 1, c2));
      String loc = "corbaloc:iiop:1.2@" + rest.substring(0, c2) + "/" + rest.substring(c2 + 1);
      org.omg.CORBA.Object ref = orb.string_to_object(loc);
      _set_delegate(((org.omg.CORBA.portable.ObjectImpl)ref)._get_delegate());
    } catch (RuntimeException e) {
      throw new InvalidNameException(url);
    }
  }

  public String[] _ids()
  {
    return __ids;
  }

  /**
   * Opens a new session. When the environment carries a principal and credentials (ssl), the
   * session is logged in with them.
   */
  public SessionCtx createSubcontext(String name) throws NamingException
  {
    SessionCtx session = new SessionCtx(this, call("create", 0, name, "").read_long());
    Object user = env == null ? null : env.get("java.naming.security.principal");
    if (user != null)
      session.login(user.toString(), String.valueOf(env.get("java.naming.security.credentials")));
    return session;
  }

  /**
   * Sends one request and returns its reply after the status. The first call through the
   * corbaloc reference is forwarded (TRANSIENT): the request is built again. A master that cannot
   * be reached gives CommunicationException.
   */
  InputStream call(String op, int session, String a, String b) throws NamingException
  {
    for (int tries = 0; ; tries++) {
      InputStream in;
      try {
        OutputStream out = _request(op, true);
        out.write_long(session);
        out.write_string(a);
        out.write_string(b);
        in = _invoke(out, null);
      } catch (TRANSIENT e) {
        if (tries < 3)
          continue;
        throw communication(e);
      } catch (SystemException e) {
        throw communication(e);
      }
      int status = in.read_long();
      if (status == SessionHost.OK)
        return in;
      String msg = in.read_string();
      switch (status) {
        case SessionHost.NOT_LOGGED_IN: throw new NoPermissionException(msg);
        case SessionHost.BAD_LOGIN: throw new AuthenticationException(msg);
        case SessionHost.NOT_PUBLISHED: throw new NameNotFoundException(msg);
        default: throw new NamingException(msg);
      }
    }
  }

  private static CommunicationException communication(SystemException e)
  {
    CommunicationException ce = new CommunicationException(e.toString());
    ce.setRootCause(e);
    return ce;
  }
}

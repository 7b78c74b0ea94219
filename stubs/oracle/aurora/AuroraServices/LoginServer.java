// Stand-in for the session host's login object, which a session activates under "etc/login".
// Here it is a plain client-side object that logs its session in through the session service.
package oracle.aurora.AuroraServices;

import javax.naming.NamingException;

import oracle.aurora.jndi.sess_iiop.SessionCtx;

public class LoginServer {
  private SessionCtx session;

  public LoginServer(SessionCtx session)
  {
    this.session = session;
  }

  public void login(String user, String password) throws NamingException
  {
    session.login(user, password);
  }
}

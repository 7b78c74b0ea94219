// Stand-in for the session host's client login: authenticates a session through its login
// object.
package oracle.aurora.client;

import javax.naming.NamingException;

import oracle.aurora.AuroraServices.LoginServer;

public class Login {
  private LoginServer server;

  public Login(LoginServer server)
  {
    this.server = server;
  }

  /**
   * Logs the session in; a wrong user or password gives javax.naming.AuthenticationException.
   * The role is not used.
   */
  public boolean authenticate(String user, String password, String role) throws NamingException
  {
    server.login(user, password);
    return true;
  }
}

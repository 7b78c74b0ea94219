// Stand-in for the session host's JNDI URL context factory of the sess_iiop scheme. JNDI loads it
// for the URL package prefix "oracle.aurora.jndi"; lookup("sess_iiop://host:port:SID") gives the
// ServiceCtx of that master's session service.
package oracle.aurora.jndi.sess_iiop;

import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.Name;
import javax.naming.NamingException;
import javax.naming.OperationNotSupportedException;
import javax.naming.spi.ObjectFactory;

public class sess_iiopURLContextFactory implements ObjectFactory {

  public Object getObjectInstance(Object obj, Name name, Context nameCtx, Hashtable env)
    throws Exception
  {
    return new URLContext(env);
  }

  /**
   * A context that only looks up. InitialContext serves as its base so that no other operation
   * needs writing: each of them is refused.
   */
  static class URLContext extends InitialContext {
    private Hashtable env;

    URLContext(Hashtable env) throws NamingException
    {
      super(true);
      this.env = env;
    }

    public Object lookup(String url) throws NamingException
    {
      return new ServiceCtx(url, env);
    }

    public Object lookup(Name name) throws NamingException
    {
      return lookup(name.toString());
    }

    protected Context getURLOrDefaultInitCtx(String name) throws NamingException
    {
      throw new OperationNotSupportedException(name);
    }

    protected Context getURLOrDefaultInitCtx(Name name) throws NamingException
    {
      throw new OperationNotSupportedException(name.toString());
    }
  }
}

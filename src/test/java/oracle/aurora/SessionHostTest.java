package oracle.aurora;

import static org.junit.Assert.*;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Properties;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import com.inprise.vbroker.CORBA.portable.ObjectImpl;
import com.inprise.vbroker.CORBA.portable.Skeleton;

import oracle.aurora.AuroraServices.ActivatableObject;
import oracle.aurora.AuroraServices.LoginServer;
import oracle.aurora.client.Login;
import oracle.aurora.jndi.sess_iiop.ServiceCtx;
import oracle.aurora.jndi.sess_iiop.SessionCtx;
import oracle.repapi.server.RServer;
import oracle.repapi.serverstub.RS;

import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.SystemException;
import org.omg.CORBA.TRANSIENT;
import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.MethodPointer;
import org.omg.CORBA.portable.OutputStream;

/**
 * The session host on a loopback port, used through the client's JNDI path, publishing a test
 * servant (echo(s) returns s) and RServer (its disconnect ends the session after the call).
 */
public class SessionHostTest {
  static final String ID = "IDL:test/Echo:1.0";
  static String service;

  public static class Echo extends Skeleton implements ActivatableObject {
    public org.omg.CORBA.Object _initializeAuroraObject() { return this; }
    public String[] _ids() { return new String[] {ID}; }
    public MethodPointer[] _methods() { return new MethodPointer[] {new MethodPointer("echo", 0, 0)}; }
    public boolean _execute(MethodPointer m, InputStream in, OutputStream out)
    {
      out.write_wstring(in.read_wstring());
      return false;
    }
  }

  public static class EchoStub extends ObjectImpl {
    public String[] _ids() { return new String[] {ID}; }
    String echo(String s)
    {
      while (true) {
        OutputStream out = _request("echo", true);
        out.write_wstring(s);
        try {
          return _invoke(out, null).read_wstring();
        } catch (TRANSIENT e) {}
      }
    }
  }

  @BeforeClass
  public static void start() throws Exception
  {
    ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
    int port = s.getLocalPort();
    s.close();
    Properties props = new Properties();
    props.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
    props.put("com.sun.corba.ee.ORBServerPort", "" + port);
    Hashtable users = new Hashtable();
    users.put("scott", "tiger");
    Hashtable published = new Hashtable();
    published.put("test/Echo", Echo.class);
    published.put("repapi/RServer", RServer.class);
    new SessionHost(org.omg.CORBA.ORB.init(new String[0], props), users, published).publish("TSID");
    SessionCtx.registerStub(ID, EchoStub.class.getName());
    service = "sess_iiop://127.0.0.1:" + port + ":TSID";
  }

  static SessionCtx session(Hashtable env) throws NamingException
  {
    env.put("java.naming.factory.url.pkgs", "oracle.aurora.jndi");
    ServiceCtx sc = (ServiceCtx)new InitialContext(env).lookup(service);
    return (SessionCtx)sc.createSubcontext(":test" + System.currentTimeMillis());
  }

  static SessionCtx login(String password) throws NamingException
  {
    SessionCtx session = session(new Hashtable());
    new Login((LoginServer)session.activate("etc/login")).authenticate("scott", password, null);
    return session;
  }

  @Test
  public void loginThenActivate() throws Exception
  {
    EchoStub echo = (EchoStub)login("tiger").activate("test/Echo");
    assertEquals("h\u00e9llo", echo.echo("h\u00e9llo"));
  }

  @Test
  public void credentialsInEnvironment() throws Exception
  {
    Hashtable env = new Hashtable();
    env.put("java.naming.security.principal", "scott");
    env.put("java.naming.security.credentials", "tiger");
    assertEquals("x", ((EchoStub)session(env).activate("test/Echo")).echo("x"));
  }

  @Test
  public void refusals() throws Exception
  {
    try {
      login("lion");
      fail("wrong password accepted");
    } catch (NamingException e) {}
    try {
      session(new Hashtable()).activate("test/Echo");
      fail("activated before login");
    } catch (NamingException e) {}
    try {
      login("tiger").activate("test/Nothing");
      fail("activated an unpublished name");
    } catch (NamingException e) {}
  }

  @Test
  public void exitSessionAfterCall() throws Exception
  {
    SessionCtx session = login("tiger");
    RS rs = (RS)session.activate("repapi/RServer");
    EchoStub echo = (EchoStub)session.activate("test/Echo");
    RS other = (RS)login("tiger").activate("repapi/RServer");
    assertEquals(1, rs.datasize());
    rs.disconnect();
    try {
      echo.echo("x");
      fail("object still reachable after its session ended");
    } catch (SystemException e) {}
    try {
      session.activate("test/Echo");
      fail("ended session still activates");
    } catch (NamingException e) {}
    assertEquals(1, other.datasize());
  }
}

// Stand-in for the master's session host: the session service that sess_iiop clients reach, its
// sessions, their login and the activation of published classes in them.
package oracle.aurora;

import java.util.Hashtable;
import java.util.Vector;

import com.inprise.vbroker.CORBA.portable.Skeleton;

import oracle.aurora.AuroraServices.ActivatableObject;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.MethodPointer;
import org.omg.CORBA.portable.OutputStream;

/**
 * The session service. Its requests, sent by oracle.aurora.jndi.sess_iiop.ServiceCtx, all carry
 * (long session, string a, string b), strings rather than wstrings since the service is reached
 * through a corbaloc reference, and every reply starts with a long status; a status other than
 * OK is followed by a message.
 * <ul>
 * <li>create(0, name, ""): a new session; the reply holds its id (long).
 * <li>login(session, user, password).
 * <li>activate(session, name, ""): a new instance of the class published under name, connected
 * to the ORB; the reply holds its repository id (string) and its reference (Object).
 * </ul>
 * The sessions of every host of the process are kept in one list, so that exitSession finds the
 * session of the object whose call the current thread is serving.
 */
public class SessionHost extends Skeleton {
  public static final String ID = "IDL:sess_iiop/Service:1.0";
  public static final int OK = 0;
  public static final int NO_SESSION = 1;
  public static final int NOT_LOGGED_IN = 2;
  public static final int BAD_LOGIN = 3;
  public static final int NOT_PUBLISHED = 4;
  public static final int FAILED = 5;

  static class Session {
    int id;
    SessionHost host;
    boolean loggedIn;
    Vector objects = new Vector();
  }

  private static Vector sessions = new Vector();
  private static int lastId = 0;
  private static String[] __ids = {ID};

  private org.omg.CORBA.ORB orb;
  private Hashtable users;
  private Hashtable published;

  /**
   * orb: an ORB started on the master's port (com.sun.corba.ee.ORBServerPort, and
   * ORBServerHost). users: user name to password, both String. published: object name (as in the
   * client's URL after the service part, e.g. "repapi/RServer") to the Class activated under it,
   * which needs a no-arg constructor and implements ActivatableObject.
   */
  public SessionHost(org.omg.CORBA.ORB orb, Hashtable users, Hashtable published)
  {
    this.orb = orb;
    this.users = users;
    this.published = published;
  }

  /**
   * Connects the service to the ORB and publishes it under the key sid: clients reach it as
   * sess_iiop://host:port:sid (corbaloc:iiop:1.2@host:port/sid).
   */
  public void publish(String sid)
  {
    orb.connect(this);
    try {
      ((com.sun.corba.ee.spi.orb.ORB)orb).register_initial_reference(sid, this);
    } catch (org.omg.CORBA.ORBPackage.InvalidName e) {
      throw new org.omg.CORBA.BAD_PARAM(sid);
    }
  }

  /**
   * Ends the session of the object whose call this thread is serving: its objects leave the ORB.
   */
  public static void exitSession()
  {
    Skeleton current = Skeleton._current();
    Session session = null;
    synchronized (sessions) {
      for (int i = 0; i < sessions.size() && session == null; i++) {
        Session s = (Session)sessions.elementAt(i);
        for (int j = 0; j < s.objects.size(); j++)
          if (s.objects.elementAt(j) == current)
            session = s;
      }
      if (session == null)
        return;
      sessions.removeElement(session);
    }
    for (int j = 0; j < session.objects.size(); j++)
      session.host.orb.disconnect((org.omg.CORBA.Object)session.objects.elementAt(j));
  }

  public String[] _ids()
  {
    return __ids;
  }

  public MethodPointer[] _methods()
  {
    MethodPointer methods[] = {
      new MethodPointer("create", 0, 0), new MethodPointer("login", 0, 1),
      new MethodPointer("activate", 0, 2)
    };
    return methods;
  }

  public boolean _execute(MethodPointer method, InputStream input, OutputStream output)
  {
    int id = input.read_long();
    String a = input.read_string();
    String b = input.read_string();
    Session session = null;
    synchronized (sessions) {
      if (method.method_id == 0) {
        session = new Session();
        session.id = ++lastId;
        session.host = this;
        sessions.addElement(session);
        output.write_long(OK);
        output.write_long(session.id);
        return false;
      }
      for (int i = 0; i < sessions.size(); i++)
        if (((Session)sessions.elementAt(i)).id == id)
          session = (Session)sessions.elementAt(i);
    }
    if (session == null)
      return refuse(output, NO_SESSION, "no session " + id);
    if (method.method_id == 1) {
      if (a == null || !b.equals(users.get(a)))
        return refuse(output, BAD_LOGIN, "invalid user name or password");
      session.loggedIn = true;
      output.write_long(OK);
      return false;
    }
    if (!session.loggedIn)
      return refuse(output, NOT_LOGGED_IN, "session not logged in");
    Class c = (Class)published.get(a);
    if (c == null)
      return refuse(output, NOT_PUBLISHED, a);
    org.omg.CORBA.Object obj;
    try {
      obj = ((ActivatableObject)c.getDeclaredConstructor().newInstance())._initializeAuroraObject();
    } catch (Exception e) {
      return refuse(output, FAILED, e.toString());
    }
    orb.connect(obj);
    session.objects.addElement(obj);
    output.write_long(OK);
    output.write_string(((org.omg.CORBA.portable.ObjectImpl)obj)._ids()[0]);
    output.write_Object(obj);
    return false;
  }

  private static boolean refuse(OutputStream output, int status, String msg)
  {
    output.write_long(status);
    output.write_string(msg);
    return false;
  }
}

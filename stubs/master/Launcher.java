package master;

import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Properties;

import oracle.aurora.SessionHost;
import oracle.repapi.server.RServer;

/**
 * Stands in for the master site's program: it loads the master's data file and the native
 * library of the engine (kkzj, found on java.library.path), starts an ORB on a port, serves the
 * session host there, publishes RServer under an object name, and prints the sess_iiop URL a
 * client uses. Or it runs an offline instantiation into a file.
 * <pre>
 * Launcher [-host HOST] [-port PORT] [-sid SID] [-name OBJECT] DATAFILE
 * Launcher -offline DATAFILE GROUP SITE USER MASTER URL SSL DIR FILE TRACE RSTHRESHOLD LOBTHRESHOLD
 * </pre>
 * The host defaults to the loopback address, the port to a free one, the SID to MASTER, the
 * object name to repapi/RServer. In the offline form DIR "-" stands for none.
 */
public class Launcher
{
	private static String	s_url;

	public static void main(String[] args) throws Exception
	{
		if (args.length == 13 && args[0].equals("-offline")) {
			Master.load(args[1]);
			System.loadLibrary("kkzj");
			int r = RServer.offline_instantiate_plsql(args[2], args[3], args[4], args[5], args[6],
						Byte.parseByte(args[7]), args[8].equals("-") ? null : args[8], args[9],
						Integer.parseInt(args[10]), Integer.parseInt(args[11]), Integer.parseInt(args[12]));
			System.out.println(r);
			return;
		}
		String host = "127.0.0.1", sid = "MASTER", name = "repapi/RServer";
		int port = 0, i = 0;
		for (; i < args.length - 1 && args[i].startsWith("-"); i += 2) {
			if (args[i].equals("-host"))
				host = args[i+1];
			else if (args[i].equals("-port"))
				port = Integer.parseInt(args[i+1]);
			else if (args[i].equals("-sid"))
				sid = args[i+1];
			else if (args[i].equals("-name"))
				name = args[i+1];
			else
				break;
		}
		if (i != args.length - 1) {
			System.err.println("usage: Launcher [-host HOST] [-port PORT] [-sid SID] [-name OBJECT] DATAFILE\n"
				+ "       Launcher -offline DATAFILE GROUP SITE USER MASTER URL SSL DIR FILE TRACE RSTHRESHOLD LOBTHRESHOLD");
			System.exit(2);
		}
		System.out.println(start(host, port, sid, name, args[i]));
		System.out.flush();
		Object forever = new Object();
		synchronized (forever) {
			forever.wait();
		}
	}

	/**
	 * Starts the master in this process on a free loopback port and returns its URL. Once started,
	 * a later call only loads the data file again and returns the same URL.
	 */
	public static synchronized String start(String datafile) throws Exception
	{
		if (s_url == null)
			return start("127.0.0.1", 0, "MASTER", "repapi/RServer", datafile);
		Master.load(datafile);
		return s_url;
	}

	public static synchronized String start(String host, int port, String sid, String name, String datafile)
		throws Exception
	{
		Master.load(datafile);
		System.loadLibrary("kkzj");
		if (port == 0) {
			ServerSocket free = new ServerSocket(0);
			port = free.getLocalPort();
			free.close();
		}
		Properties props = new Properties();
		props.put("com.sun.corba.ee.ORBServerHost", host);
		props.put("com.sun.corba.ee.ORBServerPort", String.valueOf(port));
		org.omg.CORBA.ORB orb = org.omg.CORBA.ORB.init(new String[0], props);
		Hashtable published = new Hashtable();
		published.put(name, RServer.class);
		new SessionHost(orb, Master.users(), published).publish(sid);
		return s_url = "sess_iiop://" + host + ":" + port + ":" + sid + "/" + name;
	}
}

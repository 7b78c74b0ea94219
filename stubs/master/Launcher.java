package master;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.Properties;

import oracle.aurora.SessionHost;
import oracle.repapi.server.RServer;

/**
 * Stands in for the master site's program: it loads the master's data file and the native
 * library of the engine (kkzj, found on java.library.path), starts an ORB on a port, serves the
 * session host there, publishes RServer under an object name, and prints the sess_iiop URL a
 * client uses. Then it runs the offline instantiation requests read from its standard input, one
 * a line, in this master, and goes on serving when the input ends.
 * <pre>
 * Launcher [-host HOST] [-port PORT] [-sid SID] [-name OBJECT] DATAFILE
 * request line: GROUP SITE USER MASTER URL SSL DIR FILE TRACE RSTHRESHOLD LOBTHRESHOLD
 * </pre>
 * The host defaults to the loopback address, the port to a free one, the SID to MASTER, the
 * object name to repapi/RServer. In a request DIR "-" stands for none.
 */
public class Launcher
{
	static final String		REQUEST	= "GROUP SITE USER MASTER URL SSL DIR FILE TRACE RSTHRESHOLD LOBTHRESHOLD";
	private static String	s_url;

	public static void main(String[] args) throws Exception
	{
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
				+ "request line: " + REQUEST);
			System.exit(2);
		}
		System.out.println(start(host, port, sid, name, args[i]));
		System.out.flush();
		serve(new BufferedReader(new InputStreamReader(System.in)), System.out);
		Object forever = new Object();
		synchronized (forever) {
			forever.wait();
		}
	}

	/**
	 * Runs each offline instantiation request read from in, in this master, and prints to out its
	 * result, or the message of its error.
	 */
	public static void serve(BufferedReader in, PrintStream out) throws IOException
	{
		String line;
		while ((line = in.readLine()) != null) {
			String[] a = line.trim().split("\\s+");
			if (a.length != 11) {
				out.println("request line: " + REQUEST);
				continue;
			}
			try {
				out.println(RServer.offline_instantiate_plsql(a[0], a[1], a[2], a[3], a[4], Byte.parseByte(a[5]),
								a[6].equals("-") ? null : a[6], a[7], Integer.parseInt(a[8]),
								Integer.parseInt(a[9]), Integer.parseInt(a[10])));
			} catch (Throwable e) {
				out.println(e.getMessage());
			}
			out.flush();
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

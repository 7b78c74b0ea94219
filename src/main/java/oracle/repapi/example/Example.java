package oracle.repapi.example;

import java.util.Vector;

import localstore.LocalStore;
import oracle.repapi.client.FDSAccess;
import oracle.repapi.client.RefGrp;
import oracle.repapi.client.RepAPI;

/**
 * A short caller of the library, on the local store stand-in, against the master of
 * stubs/master (user REPADMIN, group SALES).
 * <pre>
 * Example URL     connects to the master at URL, creates group SALES, changes a row of DEPT,
 *                 synchronizes, drops the group and closes
 * Example FILE    instantiates offline from FILE, written by the master's launcher
 * </pre>
 */
public class Example
{
	public static void main(String[] args) throws Exception
	{
		LocalStore app = new LocalStore();
		app.open("app", "app", "EXAMPLE");
		FDSAccess[] fdsa = {new LocalStore()};
		if (!args[0].startsWith("sess_iiop:"))
		{
			RepAPI repapi = new RepAPI(fdsa, "EXAMPLE", "app", "app", "MASTER", "REPADMIN");
			repapi.offlineInstantiate(args[0]);
			print("local groups", repapi.showLocalGroups());
			printRows(app, "DEPT");
			repapi.close();
			return;
		}
		RepAPI repapi = new RepAPI(fdsa, "EXAMPLE", "app", "app", "REPADMIN", "repadmin", "MASTER", args[0],
									4096, 4096, true, false);
		print("master's groups", repapi.showAvailableGroups());
		RefGrp group = repapi.createRefreshGroup("SALES");
		System.out.println("created SALES");
		printRows(app, "DEPT");

		app.updateRow("DEPT", new short[]{1, 3}, new Object[]{new Integer(10), "BOSTON"});
		app.commit();
		System.out.println("changed the location of department 10 to BOSTON");
		System.out.println("synchronize: " + group.synchronize());
		printRows(app, "DEPT");

		print("local groups", repapi.showLocalGroups());
		System.out.println("drop SALES: " + repapi.dropRefreshGroup("SALES"));
		repapi.close();
		System.out.println("closed");
	}

	static void print(String what, String[] names)
	{
		StringBuffer line = new StringBuffer(what).append(':');
		for (int i = 0; names != null && i < names.length; i++)
			line.append(' ').append(names[i]);
		System.out.println(line);
	}

	static void printRows(LocalStore app, String table) throws Exception
	{
		Vector rows = app.rows(table);
		for (int i = 0; i < rows.size(); i++)
		{
			Object[] row = (Object[])rows.elementAt(i);
			StringBuffer line = new StringBuffer(table);
			for (int j = 0; j < row.length; j++)
				line.append(j == 0 ? ": " : " | ").append(row[j]);
			System.out.println(line);
		}
	}
}

/*
 * Runs RepAPI on a LocalStore site with no master connection. The tests check that opening creates
 * the catalog tables, that a master allows only one open session, and that cleanup drops one
 * master's data or the whole site. Helpers open their own LocalStore on the same database id to
 * read tables back. instantiation() writes an offline instantiation file for offlineInstantiate.
 */
package oracle.repapi.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.Vector;

import localstore.LocalStore;
import oracle.repapi.joint.ColMetadata;
import oracle.repapi.joint.GroupResultSet;
import oracle.repapi.joint.RefreshGroup;
import oracle.repapi.joint.RepAPIContext;
import oracle.repapi.joint.RepAPIException;
import oracle.repapi.joint.RepAPIVersion;
import oracle.repapi.joint.ResultSet;
import oracle.repapi.joint.ResultSetFactory;
import oracle.repapi.joint.SnapMetadata;

import org.junit.Test;

/**
 * A site on the local store, opened without a connection to its master. Each test has a database
 * of its own; the store lives as long as the process.
 */
public class LocalSiteTest
{
	/**
	 * Each call returns a new LocalStore; tests reach the same data through the database id, not
	 * through a shared store object.
	 */
	private static FDSAccess[] site()
	{
		return new FDSAccess[]{new LocalStore()};
	}

	private static Vector rows(String dbid, String table) throws IOException
	{
		LocalStore db = new LocalStore();
		// A separate connection, closed in finally so a failed read leaves no connection open.
		db.open("U", "P", dbid);
		try		{	return db.rows(table);	}
		finally	{	db.close();	}
	}

	static boolean exists(String dbid, String table) throws IOException
	{
		// A table counts as missing only when reading it throws IOException; other exceptions
		// propagate to the test.
		try		{	rows(dbid, table);	}
		catch (IOException e)	{	return false;	}
		return true;
	}

	@Test
	public void openingCreatesTheSite() throws Exception
	{
		// Master and user are passed in lower case, yet the rows below hold M1 and the queue and
		// LOB tables carry the _M1 suffix.
		RepAPI repapi = new RepAPI(site(), "OPEN", "U", "P", "m1", "mu");
		String[] tables = {"REPAPI$", "RSESSION$", "REFGROUP$", "SNAPSHOT$", "RSITE$", "REPAPI_QUEUE$_M1", "LOB$_M1"};
		for (int i = 0; i < tables.length; i++)
			assertTrue(tables[i], exists("OPEN", tables[i]));
		Object[] site = (Object[])rows("OPEN", "RSITE$").elementAt(0);
		assertEquals("M1", site[0]);
		assertTrue(((String)site[1]).startsWith("REPSITE_"));
		assertEquals(new Integer(-1), site[2]);
		assertEquals("M1", ((Object[])rows("OPEN", "RSESSION$").elementAt(0))[0]);
		assertEquals("M1", ((Object[])rows("OPEN", "REPAPI$").elementAt(0))[0]);
		assertNull(repapi.showLocalGroups());
		repapi.close();
		// close removes the RSESSION$ row, while the RSITE$ row stays.
		assertEquals(0, rows("OPEN", "RSESSION$").size());
		assertEquals(1, rows("OPEN", "RSITE$").size());
	}

	@Test
	public void oneSessionPerMaster() throws Exception
	{
		RepAPI first = new RepAPI(site(), "SESSION", "U", "P", "M1", "MU");
		try
		{
			// A second open of M1 on the same database fails with 115 while the first is still
			// open; another master opens, and M1 opens again once the first session is closed.
			new RepAPI(site(), "SESSION", "U", "P", "M1", "MU");
			fail("a second session of the master opened");
		}
		catch (RepAPIException e)
		{
			assertEquals(115, e.getErrorNum());
		}
		RepAPI other = new RepAPI(site(), "SESSION", "U", "P", "M2", "MU");
		other.close();
		first.close();
		new RepAPI(site(), "SESSION", "U", "P", "M1", "MU").close();
	}

	@Test
	public void cleanupRemovesWhatTheSiteHeld() throws Exception
	{
		FDSAccess[] fdsa = site();
		// M2 is opened and closed first so the site holds two masters, and cleanup of M1 must
		// leave M2's row and queue table.
		new RepAPI(fdsa, "CLEAN", "U", "P", "M2", "MU").close();
		RepAPI repapi = new RepAPI(fdsa, "CLEAN", "U", "P", "M1", "MU");
		repapi.offlineInstantiate(instantiation());
		assertArrayEquals(new String[]{"G"}, repapi.showLocalGroups());
		assertEquals(new Integer(7), ((Object[])rows("CLEAN", "EMP").elementAt(0))[0]);
		repapi.close();

		// Naming a master drops only that master's snapshot table, queue and LOB tables, and group
		// and snapshot rows; REPAPI$ keeps its row.
		RepAPI.cleanup(fdsa, "CLEAN", "U", "P", "M1");
		assertTrue(!exists("CLEAN", "EMP") && !exists("CLEAN", "REPAPI_QUEUE$_M1") && !exists("CLEAN", "LOB$_M1"));
		assertEquals(0, rows("CLEAN", "REFGROUP$").size());
		assertEquals(0, rows("CLEAN", "SNAPSHOT$").size());
		assertEquals(1, rows("CLEAN", "REPAPI$").size());
		assertEquals("M2", ((Object[])rows("CLEAN", "RSITE$").elementAt(0))[0]);
		assertTrue(exists("CLEAN", "REPAPI_QUEUE$_M2"));

		// With no master named, every catalog table and M2's tables go too.
		RepAPI.cleanup(fdsa, "CLEAN", "U", "P");
		String[] tables = {"REPAPI$", "RSESSION$", "REFGROUP$", "SNAPSHOT$", "RSITE$", "REPAPI_QUEUE$_M2", "LOB$_M2"};
		for (int i = 0; i < tables.length; i++)
			assertTrue(tables[i], !exists("CLEAN", tables[i]));
	}

	/**
	 * An offline instantiation file of group G: snapshot EMP (ID key, NAME) with one row.
	 */
	private static String instantiation() throws IOException
	{
		SnapMetadata snap = new SnapMetadata();
		snap.snapid = 1;
		snap.snapname = "EMP";
		snap.schemaname = "";
		snap.numcols = 2;
		snap.snapcols = new ColMetadata[]{new ColMetadata("ID", 3), new ColMetadata("NAME", 1)};
		snap.numidx = 1;
		// One array serves as both key index and primary key: column 1, ID.
		snap.hididx = snap.pkcols = new short[]{1};
		RefreshGroup group = new RefreshGroup();
		group.flg = 1;
		group.grpname = "G";
		group.grpid = 1;
		group.numsnaps = 1;
		group.snaps = new SnapMetadata[]{snap};
		// Values by column position: ID is an int array holding 7, which the cleanup test reads
		// back from EMP; NAME is SMITH.
		ResultSet rs = ResultSetFactory.createSingleRow(new short[]{1, 2}, new Object[]{new int[]{7}, "SMITH"}, true);
		rs.flags = 4;
		rs.snapid = 1;
		File file = File.createTempFile("instantiation", ".dat");
		file.deleteOnExit();
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		// Version and context come first, then the group, then its result sets, in the order
		// RClientOffline and RServer write them.
		out.writeObject(new RepAPIVersion());
		out.writeObject(new RepAPIContext("M1", null, false, 4096, 4096, false, LocalStore.CHSET, "MU"));
		out.writeObject(group);
		out.writeObject(new GroupResultSet(1, (short)1, (short)0, (short)1, new ResultSet[]{rs}));
		out.close();
		return file.getPath();
	}
}

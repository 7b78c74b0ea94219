/*
 * Drives RepAPI and RefGrp against a master that Launcher.start runs in this JVM from DATA before
 * each test, with LocalStore databases as sites. Each site gets a new database name from db().
 * app, row and count open a separate LocalStore connection to act as the application or to read
 * tables, and Master.get reads the master's side. FullStore and abort inject failures through
 * static switches that are reset in finally, so a failing test cannot leave them set for the next
 * one.
 */
package oracle.repapi.client;

import static org.junit.Assert.*;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Vector;

import localstore.LocalStore;
import master.Launcher;
import master.Master;
import oracle.repapi.joint.RepAPIException;
import oracle.repapi.serverstub.RS;

import org.junit.Before;
import org.junit.Test;

/**
 * The jobs that talk to the master, through RepAPI and RefGrp, against the master stand-in
 * started in this JVM (master.Launcher) and the local store stand-in. Each test reloads the
 * master's data file. A second master, where a test needs one, runs in a process of its own.
 */
public class MasterJobsTest
{
	static final String	DATA	= "stubs/master/master.dat";
	/**
	 * Only ever incremented, so database names stay unique among all tests run in this process.
	 */
	static int			s_db;
	String				url;

	@Before
	public void startMaster() throws Exception
	{
		// Returns the URL that sites connect with; reloading DATA lets each test assume the
		// master's initial rows.
		url = Launcher.start(DATA);
	}

	/** A site: a new local database and a RepAPI connected to the master (LOB chunks of 16 bytes). */
	RepAPI site(String db) throws RepAPIException
	{
		return site(db, new LocalStore(), 4096);
	}

	/** A site on store, whose result sets take up to rthresh bytes. */
	RepAPI site(String db, FDSAccess store, int rthresh) throws RepAPIException
	{
		// 16 is the LOB chunk size that the long notes below exceed; Boolean.getBoolean is false
		// unless the repapi.debug property is set to true.
		return new RepAPI(new FDSAccess[]{store}, db, "u", "p", "REPADMIN", "repadmin", "MASTER", url,
							rthresh, 16, true, false, 0, Boolean.getBoolean("repapi.debug"));
	}

	static String db()
	{
		// Pre-increment makes the first name db1.
		return "db" + (++s_db);
	}

	/** A connection of the application to the site's database, to change snapshot rows. */
	static LocalStore app(String db) throws Exception
	{
		LocalStore s = new LocalStore();
		s.open("u", "p", db);
		return s;
	}

	/** The row of a local table whose first column is key, or null. */
	static Object[] row(String db, String table, Object key) throws Exception
	{
		// Matches the first column with equals, so key must have the stored type: Integer for DEPT
		// and EMP, String for REGION.
		Vector rows = app(db).rows(table);
		for (int i = 0; i < rows.size(); i++)
			if (key.equals(((Object[])rows.elementAt(i))[0]))
				return (Object[])rows.elementAt(i);
		return null;
	}

	static int count(String db, String table) throws Exception
	{
		return app(db).rows(table).size();
	}

	/** The application's local store, whose commits fail while s_full is set. */
	static class FullStore extends LocalStore
	{
		static boolean	s_full;

		public void commit() throws java.io.IOException
		{
			// The check comes before super.commit, so nothing commits through this store while
			// s_full is set.
			if (s_full)
				throw new java.io.IOException("the disk is full");
			super.commit();
		}
	}

	/** The message of creating SALES at r, or with g given of refreshing it, while commits fail. */
	static String failedCommit(RepAPI r, RefGrp g) throws Exception
	{
		// Set before the call and cleared in finally, so only this one operation fails; null means
		// no exception was raised.
		FullStore.s_full = true;
		try {
			if (g == null)
				r.createRefreshGroup("SALES");
			else
				sync(g, 0);
		} catch (RepAPIException e) {
			return e.getMessage();
		} finally {
			FullStore.s_full = false;
		}
		return null;
	}

	static void sync(RefGrp g, int option) throws RepAPIException
	{
		g.setRefreshOption((byte)option);
		g.synchronize();
	}

	/** The error number of creating group at r, or with r null of connecting with a wrong password. */
	int error(RepAPI r, String group) throws Exception
	{
		try {
			// With r null, a fresh database and a wrong password are used, so the number comes
			// from the connection itself.
			if (r == null)
				new RepAPI(new FDSAccess[]{new LocalStore()}, db(), "u", "p", "REPADMIN", "wrong", "MASTER", url, 4096, 16, true, false);
			else
				r.createRefreshGroup(group);
		} catch (RepAPIException e) {
			return e.getErrorNum();
		}
		// 0 means no exception, so an assertion expecting a nonzero number fails.
		return 0;
	}

	@Test
	public void connectListGroupsAndClose() throws Exception
	{
		String db = db();
		RepAPI r = site(db);
		// The third RSITE$ column is positive once connected and must be unchanged after
		// reconnecting.
		int id = ((Integer)row(db, "RSITE$", "MASTER")[2]).intValue();
		assertTrue(id > 0);
		assertEquals("SALES GEO", r.showAvailableGroups()[0] + " " + r.showAvailableGroups()[1]);
		// Takes the remote session from the top of m_FDSs; after close, a call on it must raise a
		// CORBA SystemException.
		RS rs = ((AllA)r.m_FDSs.peek()).m_remote;
		assertEquals(1, rs.datasize());
		r.close();
		try {
			rs.datasize();
			fail("the master session is still there");
		} catch (org.omg.CORBA.SystemException e) {
		}
		RepAPI again = site(db);
		assertEquals(id, ((Integer)row(db, "RSITE$", "MASTER")[2]).intValue());
		again.close();
		assertEquals(106, error(null, null));
	}

	@Test
	public void createRefreshGroup() throws Exception
	{
		String db = db();
		RepAPI r = site(db);
		// The name is upper-cased: asking for sales creates SALES.
		assertEquals("SALES", r.createRefreshGroup("sales").m_refresh_group_name);
		assertEquals("ACCOUNTING", row(db, "DEPT", new Integer(10))[1]);
		assertEquals(2, count(db, "DEPT"));
		assertEquals("Joined in December as a clerk; moved to research the next spring.", row(db, "EMP", new Integer(7369))[3]);
		assertNull(row(db, "EMP", new Integer(7499))[3]);
		r.createRefreshGroup("GEO");
		assertEquals("North America", row(db, "REGION", "NA")[1]);
		// An unknown group name must give 208.
		assertEquals(208, error(r, "NOSUCH"));
		try {
			// Snapshots from the master are read-only at the site, so the application's insert
			// throws IOException.
			app(db).insertRow("REGION", new Object[]{"AS", "Asia"});
			fail("read-only snapshot changed");
		} catch (java.io.IOException e) {
		}
		r.close();
	}

	@Test
	public void pushOnlyThenFastAndCompleteRefresh() throws Exception
	{
		String a = db(), b = db();
		RepAPI ra = site(a), rb = site(b);
		RefGrp ga = ra.createRefreshGroup("SALES"), gb = rb.createRefreshGroup("SALES");
		LocalStore app = app(b);
		// Four changes at b. After option 1 the master has them all, yet the queue still holds
		// four entries; option 0 then empties it.
		app.insertRow("DEPT", new Object[]{new Integer(30), "SALES", "CHICAGO"});
		// The note is longer than one 16-byte chunk, so it crosses chunk boundaries in both
		// directions.
		app.insertRow("EMP", new Object[]{new Integer(7521), "WARD", new Integer(30), "A note longer than one chunk of sixteen bytes."});
		app.updateRow("DEPT", new short[]{1, 3}, new Object[]{new Integer(10), "BOSTON"});
		app.deleteRow("EMP", new Object[]{new Integer(7499)});
		app.commit();
		sync(gb, 1);
		assertEquals("CHICAGO", Master.get("DEPT", "30", "LOC"));
		assertEquals("A note longer than one chunk of sixteen bytes.", Master.get("EMP", "7521", "NOTES"));
		assertNull(Master.get("EMP", "7499", "ENAME"));
		assertEquals(4, count(b, "REPAPI_QUEUE$_MASTER"));
		sync(gb, 0);
		assertEquals(0, count(b, "REPAPI_QUEUE$_MASTER"));
		assertEquals("A note longer than one chunk of sixteen bytes.", row(b, "EMP", new Integer(7521))[3]);

		// a made no changes of its own and receives b's changes on refresh.
		sync(ga, 0);
		assertEquals("SALES", row(a, "DEPT", new Integer(30))[1]);
		assertEquals("BOSTON", row(a, "DEPT", new Integer(10))[2]);
		assertEquals("A note longer than one chunk of sixteen bytes.", row(a, "EMP", new Integer(7521))[3]);
		assertNull(row(a, "EMP", new Integer(7499)));

		app.deleteRow("DEPT", new Object[]{new Integer(20)});
		app.commit();
		sync(gb, 1);
		// b pushes the delete of DEPT 20; option 67 at a then leaves DEPT and EMP with two rows
		// each and no DEPT 20.
		sync(ga, 67);
		assertNull(row(a, "DEPT", new Integer(20)));
		assertEquals(2, count(a, "DEPT"));
		assertEquals(2, count(a, "EMP"));
		ra.close();
		rb.close();
	}

	@Test
	public void pushedRowsKeepTheirOwnLobsAcrossFetchedBuffers() throws Exception
	{
		String db = db();
		// An rthresh of 4 bytes spreads the push over several fetched buffers; each note must
		// still reach the master on its own key.
		RepAPI r = site(db, new LocalStore(), 4);
		RefGrp g = r.createRefreshGroup("SALES");
		LocalStore app = app(db);
		app.insertRow("EMP", new Object[]{new Integer(7521), "WARD", new Integer(20), "The first row's note."});
		app.insertRow("EMP", new Object[]{new Integer(7566), "JONES", new Integer(20), "The second row's note."});
		app.commit();
		sync(g, 1);
		assertEquals("The first row's note.", Master.get("EMP", "7521", "NOTES"));
		assertEquals("The second row's note.", Master.get("EMP", "7566", "NOTES"));
		r.close();
	}

	@Test
	public void failedLocalCommitIsReportedAndTheGroupSynchronizesAfter() throws Exception
	{
		String db = db();
		RepAPI r = site(db, new FullStore(), 4096);
		// Both failures must start with 301's message built with no arguments.
		String commit = RepAPIException.msg(301, null, null);
		assertTrue(failedCommit(r, null).startsWith(commit));
		RefGrp g = r.createRefreshGroup("SALES");
		// A refresh whose commit fails gives the same error; the next sync(g, 0) succeeds and
		// brings DEPT 10.
		assertTrue(failedCommit(r, g).startsWith(commit));
		sync(g, 0);
		assertEquals("ACCOUNTING", row(db, "DEPT", new Integer(10))[1]);
		r.close();
	}

	@Test
	public void refusedTransactionIsPushedAgainAndKept() throws Exception
	{
		String a = db(), b = db();
		RepAPI ra = site(a), rb = site(b);
		RefGrp ga = ra.createRefreshGroup("SALES"), gb = rb.createRefreshGroup("SALES");
		LocalStore appb = app(b), appa = app(a);
		// b pushes DEPT 40 first. a's transaction with 40 and 50 is then refused as a whole: the
		// master logs one error and keeps FROM B, and a loses DEPT 50 and ends with an empty
		// queue.
		appb.insertRow("DEPT", new Object[]{new Integer(40), "FROM B", "X"});
		appb.commit();
		sync(gb, 1);
		appa.insertRow("DEPT", new Object[]{new Integer(40), "FROM A", "Y"});
		appa.insertRow("DEPT", new Object[]{new Integer(50), "ALSO A", "Z"});
		appa.commit();
		sync(ga, 0);
		assertEquals(1, Master.errorCount());
		assertEquals("FROM B", Master.get("DEPT", "40", "DNAME"));
		assertEquals("FROM B", row(a, "DEPT", new Integer(40))[1]);
		assertNull(row(a, "DEPT", new Integer(50)));
		assertEquals(0, count(a, "REPAPI_QUEUE$_MASTER"));
		ra.close();
		rb.close();
	}

	@Test
	public void dropRefreshGroupAndDropAll() throws Exception
	{
		String db = db();
		RepAPI r = site(db);
		r.createRefreshGroup("SALES");
		r.createRefreshGroup("GEO");
		// 0 is success; the dropped group's REGION table is gone, so reading it throws
		// IOException.
		assertEquals(0, r.dropRefreshGroup("GEO"));
		assertEquals(1, count(db, "REFGROUP$"));
		try {
			count(db, "REGION");
			fail("REGION not dropped");
		} catch (java.io.IOException e) {
		}
		assertEquals(0, r.dropAll());
		assertEquals(0, count(db, "REFGROUP$"));
		assertEquals(0, count(db, "SNAPSHOT$"));
		r.close();
	}

	/** Arms event and runs a synchronize with option, or a drop of SALES when option is -1: 113. */
	static void abort(RepAPI r, RefGrp g, int event, int option) throws Exception
	{
		// Set on RepAPITest's static switch and cleared in finally; any outcome other than
		// RepAPIException 113 fails the test.
		RepAPITest.s_armed_event = event;
		try {
			if (option < 0)
				r.dropRefreshGroup("SALES");
			else
				sync(g, option);
			fail("no abort at event " + event);
		} catch (RepAPIException e) {
			assertEquals(113, e.getErrorNum());
		} finally {
			RepAPITest.s_armed_event = 0;
		}
	}

	@Test
	public void abortDuringRefreshAndDrop() throws Exception
	{
		String db = db();
		RepAPI r = site(db);
		RefGrp g = r.createRefreshGroup("SALES");
		LocalStore app = app(db);
		// A committed local change that every abort below must leave in place.
		app.updateRow("DEPT", new short[]{1, 2}, new Object[]{new Integer(20), "LOCAL"});
		app.commit();
		abort(r, g, 13, 67);
		assertEquals("LOCAL", row(db, "DEPT", new Integer(20))[1]);
		abort(r, g, 30, 70);
		// After the abort at 30, a sync with option 67 still sends LOCAL to the master and keeps
		// it at the site.
		sync(g, 67);
		assertEquals("LOCAL", row(db, "DEPT", new Integer(20))[1]);
		assertEquals("LOCAL", Master.get("DEPT", "20", "DNAME"));
		// A drop aborted at 46 keeps the REFGROUP$ row, and a second drop then succeeds.
		abort(r, g, 46, -1);
		assertEquals(1, count(db, "REFGROUP$"));
		assertEquals(0, r.dropRefreshGroup("SALES"));
		assertEquals(0, count(db, "REFGROUP$"));
		r.close();
	}

	@Test
	public void offlineInstantiationThenSynchronize() throws Exception
	{
		String b = db();
		RepAPI rb = site(b);
		RefGrp gb = rb.createRefreshGroup("SALES");
		File f = File.createTempFile("sales", ".inst");
		f.deleteOnExit();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// One request per line: the first names a missing group and prints a line mentioning
		// NOSUCH; the second writes SALES into f and prints 1.
		Launcher.serve(new BufferedReader(new StringReader(
			"NOSUCH OFFSITE REPADMIN MASTER " + url + " 0 - " + f.getPath() + " 0 4096 16\n"
			+ "SALES OFFSITE REPADMIN MASTER " + url + " 0 " + f.getParent() + " " + f.getName() + " 0 4096 16\n")),
			new PrintStream(out));
		String[] printed = out.toString().split("\n");
		assertTrue(printed[0].indexOf("NOSUCH") >= 0);
		assertEquals("1", printed[1]);
		String db = db();
		// Opened without a URL, so offlineInstantiate fills the site from the file alone.
		RepAPI r = new RepAPI(new FDSAccess[]{new LocalStore()}, db, "u", "p", "MASTER", "REPADMIN");
		r.offlineInstantiate(f.getPath());
		assertEquals("Joined in December as a clerk; moved to research the next spring.", row(db, "EMP", new Integer(7369))[3]);
		assertEquals(2, count(db, "DEPT"));
		r.close();

		LocalStore app = app(b);
		app.updateRow("DEPT", new short[]{1, 3}, new Object[]{new Integer(10), "BOSTON"});
		app.commit();
		sync(gb, 0);
		// Reopening the same database with a URL lets the offline group refresh and receive b's
		// later BOSTON update.
		r = site(db);
		sync(r.getRefreshGroup("SALES"), 0);
		assertEquals("BOSTON", row(db, "DEPT", new Integer(10))[2]);
		r.close();
		rb.close();
	}

	/** The REFRESH_SEQUENCE of the site's REFGROUP$ row of group at master. */
	static Object sequence(String db, String group, String master) throws Exception
	{
		// row[1] is the group, row[2] the master and row[4] the sequence.
		Vector rows = app(db).rows("REFGROUP$");
		for (int i = 0; i < rows.size(); i++) {
			Object[] row = (Object[])rows.elementAt(i);
			if (group.equals(row[1]) && master.equals(row[2]))
				return row[4];
		}
		return null;
	}

	@Test
	public void oneSiteWithTwoMasters() throws Exception
	{
		// A second master runs in a child JVM with the same class path and library path; its first
		// output line is read as its URL.
		Process m2 = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
			"-cp", System.getProperty("java.class.path"), "-Djava.library.path=" + System.getProperty("java.library.path"),
			"master.Launcher", "-sid", "M2", DATA).start();
		try {
			String url2 = new BufferedReader(new InputStreamReader(m2.getInputStream())).readLine();
			String db = db();
			RepAPI r = site(db);
			RefGrp sales = r.createRefreshGroup("SALES");
			RepAPI r2 = new RepAPI(new FDSAccess[]{new LocalStore()}, db, "u", "p", "REPADMIN", "repadmin", "M2", url2,
									4096, 16, true, false);
			// GEO at M2 must receive the same m_rgid as SALES at MASTER.
			assertEquals(sales.m_rgid, r2.createRefreshGroup("GEO").m_rgid);
			assertArrayEquals(new String[]{"GEO", "SALES"}, r.showLocalGroups());
			// showLocalGroups lists both masters' groups, while showLocalGroupsForMaster lists
			// only the session's own master's groups.
			assertArrayEquals(new String[]{"SALES"}, r.showLocalGroupsForMaster());
			assertArrayEquals(new String[]{"GEO"}, r2.showLocalGroupsForMaster());
			Object geo = sequence(db, "GEO", "M2"), before = sequence(db, "SALES", "MASTER");
			// Two refreshes of SALES must change its sequence while GEO's at M2 stays the same.
			sync(sales, 0);
			sync(sales, 0);
			assertEquals(geo, sequence(db, "GEO", "M2"));
			assertFalse(before.equals(sequence(db, "SALES", "MASTER")));
			r.close();
			r2.close();
			// Cleanup without a master removes both masters' queue and LOB tables, every snapshot
			// table and the catalog.
			RepAPI.cleanup(new FDSAccess[]{new LocalStore()}, db, "u", "p");
			String[] tables = {"REPAPI_QUEUE$_MASTER", "LOB$_MASTER", "REPAPI_QUEUE$_M2", "LOB$_M2", "DEPT", "EMP", "REGION",
								"REFGROUP$", "SNAPSHOT$", "REPAPI$"};
			for (int i = 0; i < tables.length; i++)
				assertFalse(tables[i], LocalSiteTest.exists(db, tables[i]));
		} finally {
			// Kills the child JVM even when the test fails.
			m2.destroy();
		}
	}
}

package master;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import oracle.repapi.joint.ColMetadata;
import oracle.repapi.joint.ResultSet;
import oracle.repapi.joint.ResultSetFactory;

/**
 * Stands in for the master site's database: its tables (columns, primary key, rows and a log of
 * the keys changed, each under a change number), its refresh groups, its users, the registrations
 * of groups at client sites (group id, snapshot ids, refresh point) and the transactions kept as
 * errors. Everything lives in memory, loaded from a plain data file (see master.dat). All methods
 * lock this class; none of them calls a client.
 */
public class Master
{
	/** One table: columns, primary key positions (from 1), rows of values (null = NULL). */
	static class Table
	{
		String		name, schema;
		ColMetadata[] cols;
		short[]		pk;
		Vector		rows	= new Vector();		// byte[][], one value per column
		Vector		log		= new Vector();		// Object[]{Integer change number, byte[][] key}

		boolean isLob(int pos)
		{
			return cols[pos-1].dty == 112 || cols[pos-1].dty == 113;
		}

		byte[][] keyOf(byte[][] values)
		{
			byte[][] key = new byte[pk.length][];
			for (int j = 0; j < pk.length; j++)
				key[j] = values[pk[j]-1];
			return key;
		}

		int find(byte[][] key)
		{
			for (int i = 0; i < rows.size(); i++)
				if (same(keyOf((byte[][])rows.elementAt(i)), key))
					return i;
			return -1;
		}
	}

	static class Group
	{
		String	name;
		boolean	readOnly;
		Vector	tables	= new Vector();
	}

	/** A group registered at a site; point is the change number of its last refresh, -1 none. */
	static class Reg
	{
		int		gid, site, point = -1;
		Group	group;
		int[]	snapids;
	}

	/** A pushed row: its table, DML type and key and new-values images, by column position. */
	static class Row
	{
		Table		t;
		byte		dml;
		byte[][]	key, nv;
		boolean[]	nset;
	}

	static final String[]	TYPES	= {"char", "int", "date", "raw", "clob", "blob"};
	static final int[]		DTYS	= {1, 3, 12, 23, 112, 113};

	static Hashtable	users, tables;
	static Vector		groups, regs, errors;
	static int			scn, lastSite, lastGid, lastSnap;

	/**
	 * Reads the data file, replacing all state. Lines: "user NAME PASSWORD", "table [SCHEMA.]NAME
	 * COL:TYPE[*] ..." (a * marks a primary key column; every table has one), "group NAME rw|ro
	 * TABLE ...", "row TABLE v1|v2|..." (an empty value is NULL; int and date decimal, raw and
	 * blob hex).
	 */
	public static synchronized void load(String file) throws IOException
	{
		users = new Hashtable();
		tables = new Hashtable();
		groups = new Vector();
		regs = new Vector();
		errors = new Vector();
		scn = lastSite = lastGid = lastSnap = 0;
		BufferedReader in = new BufferedReader(new FileReader(file));
		try {
			for (String line; (line = in.readLine()) != null; ) {
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				StringTokenizer st = new StringTokenizer(line);
				String kind = st.nextToken();
				if (kind.equals("user"))
					users.put(st.nextToken(), st.nextToken());
				else if (kind.equals("table"))
					table(st);
				else if (kind.equals("group")) {
					Group g = new Group();
					g.name = st.nextToken();
					g.readOnly = st.nextToken().equals("ro");
					while (st.hasMoreTokens())
						g.tables.addElement(table(st.nextToken()));
					groups.addElement(g);
				}
				else if (kind.equals("row")) {
					Table t = table(st.nextToken());
					String rest = line.substring(3).trim();
					rest = rest.substring(rest.indexOf(' ') + 1);
					byte[][] row = new byte[t.cols.length][];
					for (int c = 0; c < row.length; c++) {
						int bar = rest.indexOf('|');
						String v = bar < 0 ? rest : rest.substring(0, bar);
						rest = bar < 0 ? "" : rest.substring(bar + 1);
						row[c] = value(t.cols[c].dty, v);
					}
					t.rows.addElement(row);
				}
				else
					throw new IOException("unknown line in " + file + ": " + line);
			}
		} finally {
			in.close();
		}
	}

	private static void table(StringTokenizer st) throws IOException
	{
		Table t = new Table();
		String name = st.nextToken();
		int dot = name.indexOf('.');
		t.schema = dot < 0 ? "" : name.substring(0, dot);
		t.name = name.substring(dot + 1);
		Vector cols = new Vector(), pk = new Vector();
		while (st.hasMoreTokens()) {
			String c = st.nextToken();
			if (c.endsWith("*")) {
				c = c.substring(0, c.length() - 1);
				pk.addElement(new Integer(cols.size() + 1));
			}
			int colon = c.indexOf(':');
			int type = -1;
			for (int i = 0; i < TYPES.length; i++)
				if (TYPES[i].equals(c.substring(colon + 1)))
					type = DTYS[i];
			if (colon < 0 || type < 0)
				throw new IOException("bad column " + c);
			cols.addElement(new ColMetadata(c.substring(0, colon), type));
		}
		t.cols = new ColMetadata[cols.size()];
		cols.copyInto(t.cols);
		if (pk.isEmpty())
			throw new IOException("no key column in table " + name);
		t.pk = new short[pk.size()];
		for (int i = 0; i < t.pk.length; i++)
			t.pk[i] = ((Integer)pk.elementAt(i)).shortValue();
		tables.put(t.name, t);
	}

	static Table table(String name) throws IOException
	{
		Table t = (Table)tables.get(name);
		if (t == null)
			throw new IOException("no table " + name);
		return t;
	}

	/** The bytes of a value written as text in the data file; "" is NULL. */
	static byte[] value(int dty, String v) throws IOException
	{
		if (v.length() == 0)
			return null;
		if (dty == 3) {
			byte[] b = new byte[4];
			ResultSetFactory.setIntegerColumn(b, 0, Integer.parseInt(v));
			return b;
		}
		if (dty == 12) {
			long l = Long.parseLong(v);
			byte[] b = new byte[8];
			for (int i = 0; i < 8; i++)
				b[i] = (byte)(l >>> (56 - 8 * i));
			return b;
		}
		if (dty == 23 || dty == 113) {
			byte[] b = new byte[v.length() / 2];
			for (int i = 0; i < b.length; i++)
				b[i] = (byte)Integer.parseInt(v.substring(2 * i, 2 * i + 2), 16);
			return b;
		}
		return v.getBytes("UTF-8");
	}

	static boolean same(byte[][] a, byte[][] b)
	{
		if (a.length != b.length)
			return false;
		for (int i = 0; i < a.length; i++)
			if (!java.util.Arrays.equals(a[i], b[i]))
				return false;
		return true;
	}

	public static synchronized Hashtable users()
	{
		return (Hashtable)users.clone();
	}

	static synchronized String[] groupNames()
	{
		String[] names = new String[groups.size()];
		for (int i = 0; i < names.length; i++)
			names[i] = ((Group)groups.elementAt(i)).name;
		return names;
	}

	/** A new site id, above every id seen so far. */
	static synchronized int site(int given)
	{
		if (given == -1)
			return ++lastSite;
		lastSite = Math.max(lastSite, given);
		return given;
	}

	/** Registers the group at the site, giving a group id and snapshot ids; null when unknown. */
	static synchronized Reg register(String name, int site)
	{
		for (int i = 0; i < groups.size(); i++) {
			Group g = (Group)groups.elementAt(i);
			if (g.name.equals(name)) {
				Reg r = new Reg();
				r.gid = ++lastGid;
				r.site = site;
				r.group = g;
				r.snapids = new int[g.tables.size()];
				for (int j = 0; j < r.snapids.length; j++)
					r.snapids[j] = ++lastSnap;
				regs.addElement(r);
				return r;
			}
		}
		return null;
	}

	static synchronized Reg reg(int gid)
	{
		for (int i = 0; i < regs.size(); i++)
			if (((Reg)regs.elementAt(i)).gid == gid)
				return (Reg)regs.elementAt(i);
		return null;
	}

	static synchronized boolean drop(int gid)
	{
		return regs.removeElement(reg(gid));
	}

	static synchronized Table snapTable(int snapid)
	{
		for (int i = 0; i < regs.size(); i++) {
			Reg r = (Reg)regs.elementAt(i);
			for (int j = 0; j < r.snapids.length; j++)
				if (r.snapids[j] == snapid)
					return (Table)r.group.tables.elementAt(j);
		}
		return null;
	}

	/** Applies the rows as one transaction, logging the keys changed; false (nothing applied) on a failure. */
	static synchronized boolean apply(Vector rows)
	{
		Hashtable saved = new Hashtable();
		Vector changed = new Vector();
		for (int i = 0; i < rows.size(); i++) {
			Row r = (Row)rows.elementAt(i);
			boolean ok = r.t != null;
			if (ok) {
				Table t = r.t;
				if (!saved.containsKey(t))
					saved.put(t, t.rows.clone());
				byte[][] key = t.keyOf(r.dml == 'I' ? r.nv : r.key);
				int at = t.find(key);
				if (r.dml == 'I' && at < 0)
					t.rows.addElement(r.nv);
				else if (r.dml == 'U' && at >= 0) {
					byte[][] row = ((byte[][])t.rows.elementAt(at)).clone();
					for (int c = 0; c < row.length; c++)
						if (r.nset[c])
							row[c] = r.nv[c];
					t.rows.setElementAt(row, at);
					changed.addElement(new Object[]{t, t.keyOf(row)});
				}
				else if (r.dml == 'D' && at >= 0)
					t.rows.removeElementAt(at);
				else
					ok = r.dml == 'D';
				changed.addElement(new Object[]{t, key});
			}
			if (!ok) {
				for (java.util.Enumeration e = saved.keys(); e.hasMoreElements(); ) {
					Table t = (Table)e.nextElement();
					t.rows = (Vector)saved.get(t);
				}
				return false;
			}
		}
		for (int i = 0; i < changed.size(); i++) {
			Object[] c = (Object[])changed.elementAt(i);
			((Table)c[0]).log.addElement(new Object[]{new Integer(++scn), c[1]});
		}
		return true;
	}

	static synchronized void keepError(int site, int tranid, Vector rows)
	{
		errors.addElement(new Object[]{new Integer(site), new Integer(tranid), rows});
	}

	/** The number of pushed transactions kept as errors. */
	public static synchronized int errorCount()
	{
		return errors.size();
	}

	/** The value of column col in the row whose one-column key is key (both as text), or null. */
	public static synchronized String get(String table, String key, String col) throws IOException
	{
		Table t = table(table);
		int at = t.find(new byte[][]{value(t.cols[t.pk[0]-1].dty, key)});
		for (int c = 0; at >= 0 && c < t.cols.length; c++)
			if (t.cols[c].name.equals(col)) {
				byte[] v = ((byte[][])t.rows.elementAt(at))[c];
				if (v == null)
					return null;
				return t.cols[c].dty == 3 ? String.valueOf(ResultSetFactory.getIntegerColumn(v, 0)) : new String(v, "UTF-8");
			}
		return null;
	}

	/**
	 * Appends to rows the pushed rows of a result set fetched from a client's queue with positions
	 * {3,4,5,7}: per row snapid, DML type, a marker and the key image, a marker and the new-values
	 * image. A LOB value of the new image takes no bytes; its data, unless NULL or empty, comes in
	 * chunks, so a byte[] of its length is added to lobs to be filled in order.
	 */
	static synchronized void parse(ResultSet rs, Vector rows, Vector lobs) throws IOException
	{
		int[] lens = ResultSetFactory.decodeLengths(rs, rs.cold.pos.length);
		int off = 0, zeros = 0, lob = 0;
		Row r = null;
		for (int i = 0; i < lens.length; i++) {
			int p = rs.cold.pos[i], len = lens[i];
			if (p == 0) {
				if (zeros % 4 == 0) {
					r = new Row();
					r.t = snapTable(ResultSetFactory.getIntegerColumn(rs.buf, off));
					int n = r.t == null ? 0 : r.t.cols.length;
					r.key = new byte[n][];
					r.nv = new byte[n][];
					r.nset = new boolean[n];
					rows.addElement(r);
				}
				else if (zeros % 4 == 1)
					r.dml = rs.buf[off];
				zeros++;
				off += Math.max(len, 0);
				continue;
			}
			if (r.t == null || p > r.t.cols.length)
				continue;
			byte[] v = null;
			if (zeros % 4 == 0 && r.t.isLob(p)) {
				boolean isNull = lob < rs.cold.lobflg.length && (rs.cold.lobflg[lob] & 2) != 0;
				lob++;
				if (!isNull) {
					v = new byte[len];
					if (len > 0)
						lobs.addElement(v);
				}
			}
			else if (len >= 0) {
				v = new byte[len];
				System.arraycopy(rs.buf, off, v, 0, len);
				off += len;
			}
			if (zeros % 4 == 3)
				r.key[p-1] = v;
			else {
				r.nv[p-1] = v;
				r.nset[p-1] = true;
			}
		}
	}

	/**
	 * A result set of rows (full rows, one value per column) at positions cols: LOB values take no
	 * bytes, their length is the LOB's, with a lobflg entry each (2 = NULL).
	 */
	static ResultSet rows(Table t, int snapid, Vector rows, short[] cols, int flags) throws IOException
	{
		java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
		int n = rows.size() * cols.length;
		int[] lens = new int[n], rowlen = new int[rows.size()];
		short[] pos = new short[n];
		Vector lobflg = new Vector();
		for (int i = 0, k = 0; i < rows.size(); i++) {
			byte[][] row = (byte[][])rows.elementAt(i);
			for (int j = 0; j < cols.length; j++, k++) {
				byte[] v = row[cols[j]-1];
				pos[k] = cols[j];
				if (t.isLob(cols[j])) {
					lens[k] = v == null ? 0 : v.length;
					lobflg.addElement(new Short((short)(v == null ? 2 : 0)));
				}
				else {
					lens[k] = v == null ? -1 : v.length;
					if (v != null)
						buf.write(v);
					rowlen[i] += v == null ? 0 : v.length;
				}
			}
		}
		ResultSet rs = new ResultSet();
		rs.buf = buf.toByteArray();
		rs.numrows = rows.size();
		rs.rowlen = rowlen;
		rs.flags = flags;
		rs.snapid = snapid;
		rs.cold = new oracle.repapi.joint.ColumnDelineator();
		rs.cold.pos = pos;
		rs.cold.len = ResultSetFactory.encodeLengths(lens, false);
		rs.cold.lobflg = new short[lobflg.size()];
		rs.cold.lob_offset = new long[lobflg.size()];
		for (int i = 0; i < lobflg.size(); i++)
			rs.cold.lobflg[i] = ((Short)lobflg.elementAt(i)).shortValue();
		return rs;
	}
}

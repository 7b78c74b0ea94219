/*
 * A stand-in for the caller's local database: an in-memory store that RepAPI's caller hands in as
 * its FDSAccess connections.
 */
package localstore;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Vector;

import oracle.repapi.client.FDSAccess;
import oracle.repapi.client.FDSObject;
import oracle.repapi.client.LOBTracker;
import oracle.repapi.client.PKException;
import oracle.repapi.client.RSTracker;
import oracle.repapi.client.TableMetadata;
import oracle.repapi.joint.ColumnDelineator;
import oracle.repapi.joint.ResultSet;
import oracle.repapi.joint.ResultSetFactory;

/**
 * A connection to a database kept in memory for the life of the process, shared by the
 * connections opened with its dbid. Each connection has its own transaction. A row is an Object[]
 * of one byte[] (or null) per column.
 * <p>
 * insertRow, updateRow and deleteRow change a row of an updatable snapshot and queue the change
 * for its master in the same transaction; commit gives the transaction the next id.
 */
public class LocalStore implements FDSAccess
{
	static final Hashtable	s_dbs	= new Hashtable();	// dbid -> Db
	static final Object		UNSET	= new Object();		// a column a row does not give
	/** What getChset returns: 1 when the local default character set is UTF-8, else 2. */
	public static final short	CHSET	= (short)("UTF-8".equals(System.getProperty("file.encoding")) ? 1 : 2);

	static final class Db
	{
		Hashtable	tables	= new Hashtable();	// name -> committed Tab
		Hashtable	locks	= new Hashtable();	// name -> the LocalStore holding the table's lock
		Boolean		chsetdiff;
		boolean		diff;
		int			tranid;						// the highest transaction id used
	}

	/** A table; a transaction's working copy keeps in base the rows it started from. */
	static final class Tab
	{
		String			name;
		TableMetadata	tmd;
		Vector			rows;
		Tab				orig;
		Hashtable		base;

		Tab(String name, TableMetadata tmd, Tab orig)
		{
			this.name = name;
			this.tmd = tmd;
			this.orig = orig;
			rows = orig == null ? new Vector() : (Vector)orig.rows.clone();
			base = set(rows);
		}
	}

	Db			m_db;
	int			m_rthresh, m_lthresh;
	Hashtable	m_work		= new Hashtable();	// name -> working copy
	Hashtable	m_dropped	= new Hashtable();
	Vector		m_captured	= new Vector();		// queue and LOB$ rows written
	int			m_seqno;

	public void open(String luid, String lupw, String dbid) throws IOException
	{
		close();
		synchronized (s_dbs)
		{
			if ((m_db = (Db)s_dbs.get(dbid)) == null)
				s_dbs.put(dbid, m_db = new Db());
		}
		m_rthresh = m_lthresh = 0;	// one row per batch until setThresholds
	}

	public void setThresholds(int rthresh, int lthresh)
	{
		m_rthresh = rthresh;
		m_lthresh = lthresh;
	}

	public FDSObject locate(String name, String schema, TableMetadata md) throws IOException
	{
		synchronized (db())
		{
			Tab t = view(name);
			if (t == null && md == null)
				throw new IOException("no table " + name);
			if (t == null)
				m_work.put(name, t = new Tab(name, md, null));
			return new Table(name, t.tmd);
		}
	}

	public void commit() throws IOException
	{
		Db db = db();
		synchronized (db)
		{
			byte[] id = intBytes(db.tranid + 1);
			for (int i = 0; i < m_captured.size(); i++)
				((Object[])m_captured.elementAt(i))[0] = id;
			if (m_captured.size() > 0)
				db.tranid++;
			for (Enumeration e = m_dropped.keys(); e.hasMoreElements(); )
				db.tables.remove(e.nextElement());
			for (Enumeration e = m_work.elements(); e.hasMoreElements(); )
			{
				Tab w = (Tab)e.nextElement(), t = (Tab)db.tables.get(w.name);
				if (t == null && w.orig == null)
				{
					w.base = null;
					db.tables.put(w.name, w);
				}
				else if (t != null && (w.orig == null || w.orig == t))
				{
					// the rows that left the working copy leave, the new ones arrive
					Hashtable mine = set(w.rows);
					Vector rows = new Vector();
					for (int i = 0; i < t.rows.size(); i++)
						if (!w.base.containsKey(t.rows.elementAt(i)) || mine.containsKey(t.rows.elementAt(i)))
							rows.addElement(t.rows.elementAt(i));
					for (int i = 0; i < w.rows.size(); i++)
						if (!w.base.containsKey(w.rows.elementAt(i)))
							rows.addElement(w.rows.elementAt(i));
					t.rows = rows;
				}
			}
			end();
		}
	}

	public void rollback() throws IOException
	{
		synchronized (db())
		{
			end();
		}
	}

	public void close() throws IOException
	{
		if (m_db != null)
			rollback();
		m_db = null;
	}

	public void drop(String name) throws IOException
	{
		synchronized (db())
		{
			m_work.remove(name);
			if (m_db.tables.get(name) != null)
				m_dropped.put(name, name);
		}
	}

	public void cleanup() throws IOException
	{
		db().chsetdiff = null;
	}

	public short getChset(Boolean[] pdiff) throws IOException
	{
		pdiff[0] = db().chsetdiff;
		return CHSET;
	}

	public void setChsetDiff(boolean diff, boolean stored) throws IOException
	{
		db().diff = diff;
		m_db.chsetdiff = Boolean.valueOf(stored);
	}

	/**
	 * Inserts a row of values into an updatable snapshot: a String, Integer, int[], short[],
	 * Calendar, byte[] or null per column.
	 */
	public void insertRow(String snapshot, Object[] vals) throws IOException
	{
		change(snapshot, 'I', null, vals);
	}

	/** Sets columns cols of the row their key columns find. */
	public void updateRow(String snapshot, short[] cols, Object[] vals) throws IOException
	{
		change(snapshot, 'U', cols, vals);
	}

	/** Deletes the row with key, one value per key column. */
	public void deleteRow(String snapshot, Object[] key) throws IOException
	{
		change(snapshot, 'D', null, key);
	}

	/** The rows of a table: a String, Integer, Date or byte[] per column. */
	public Vector rows(String name) throws IOException
	{
		synchronized (db())
		{
			Tab t = view(name);
			if (t == null)
				throw new IOException("no table " + name);
			Vector rows = new Vector();
			for (int i = 0; i < t.rows.size(); i++)
			{
				Object[] row = ((Object[])t.rows.elementAt(i)).clone();
				for (int j = 0; j < row.length; j++)
					if (row[j] instanceof byte[])
						row[j] = value((byte[])row[j], t.tmd.cols[j].dty);
				rows.addElement(row);
			}
			return rows;
		}
	}

	private void change(String name, char dml, short[] cols, Object[] vals) throws IOException
	{
		synchronized (db())
		{
			lock(name);
			Tab w = work(name), s = view("SNAPSHOT$");
			TableMetadata md = w.tmd;
			Object[] snap = null;
			for (int i = 0; s != null && i < s.rows.size(); i++)
			{
				Object[] r = (Object[])s.rows.elementAt(i);
				if (getInt(r[0]) == md.snapid && name.equals(string(r[1])))
					snap = r;
			}
			if (snap == null || md.hididx == null)
				throw new IOException(name + " is no snapshot with a key");
			if ((((byte[])snap[3])[1] & 1) != 0)
				throw new IOException(name + " is read-only");
			String master = string(snap[5]);
			lock("REPAPI_QUEUE$_" + master);
			Tab q = work("REPAPI_QUEUE$_" + master), l = work("LOB$_" + master);
			Object[] row = pick(null, null, md.numcols), old = null, sel;
			for (int i = 0; i < vals.length; i++)
				row[(cols != null ? cols[i] : dml == 'I' ? i + 1 : md.hididx[i]) - 1] = bytes(vals[i]);
			if (dml != 'I' && (old = find(w, row, md.hididx)) == null)
				throw new PKException("no such row in " + name);
			// the columns of the new image: all for an insert, the given ones but the key for an update
			sel = dml == 'D' ? null : row.clone();
			for (int i = 0; dml == 'U' && i < md.hididx.length; i++)
				sel[md.hididx[i] - 1] = UNSET;
			if (old != null)
			{
				w.rows.removeElement(old);
				for (int i = 0; i < row.length; i++)
					if (row[i] == UNSET)
						row[i] = old[i];
			}
			if (dml != 'D')
				add(w, row);
			byte[] seqno = intBytes(++m_seqno), snapid = intBytes(md.snapid);
			Object[] qrow = {null, seqno, snapid, new byte[]{(byte)dml}, image(row, pick(row, md.hididx, 0), md, true),
								bytes(new GregorianCalendar()), image(row, sel, md, true), image(old, dml == 'D' ? old : sel, md, false)};
			q.rows.addElement(qrow);
			m_captured.addElement(qrow);
			for (int i = 0; sel != null && i < sel.length; i++)
				if (sel[i] != UNSET && lob(md, i + 1))
				{
					Object[] lrow = {null, seqno, snapid, intBytes(i + 1), new byte[]{(byte)(row[i] == null ? 2 : 0)}, row[i]};
					l.rows.addElement(lrow);
					m_captured.addElement(lrow);
				}
		}
	}

	/**
	 * A queue image: the snapshot's metadata, then per column its value in row if sel gives the
	 * column (a LOB column only when lobs is set), else UNSET.
	 */
	private static Object[] image(Object[] row, Object[] sel, TableMetadata md, boolean lobs)
	{
		Object[] img = new Object[md.numcols + 1];
		img[0] = md;
		for (int i = 1; i < img.length; i++)
			img[i] = row != null && sel != null && sel[i - 1] != UNSET && (lobs || !lob(md, i)) ? row[i - 1] : UNSET;
		return img;
	}

	private void end()
	{
		m_work.clear();
		m_dropped.clear();
		m_captured.removeAllElements();
		m_seqno = 0;
		for (Enumeration e = m_db.locks.keys(); e.hasMoreElements(); )
		{
			Object name = e.nextElement();
			if (m_db.locks.get(name) == this)
				m_db.locks.remove(name);
		}
		m_db.notifyAll();
	}

	Db db() throws IOException
	{
		if (m_db == null)
			throw new IOException("connection not open");
		return m_db;
	}

	/** The table as this transaction sees it, or null. */
	Tab view(String name)
	{
		Tab t = (Tab)m_work.get(name);
		return t != null || m_dropped.containsKey(name) ? t : (Tab)m_db.tables.get(name);
	}

	/** The working copy of a table, made on the transaction's first write to it. */
	Tab work(String name) throws IOException
	{
		Tab t = view(name);
		if (t == null)
			throw new IOException("no table " + name);
		if (t.base == null)
			m_work.put(name, t = new Tab(name, t.tmd, t));
		return t;
	}

	void lock(String name)
	{
		Db db = m_db;
		if (db != null)
			synchronized (db)
			{
				while (db.locks.get(name) != null && db.locks.get(name) != this)
				{
					try		{	db.wait();	}
					catch (InterruptedException e)	{	}
				}
				db.locks.put(name, this);
			}
	}

	void unlock(String name)
	{
		Db db = m_db;
		if (db != null)
			synchronized (db)
			{
				if (db.locks.get(name) == this)
					db.locks.remove(name);
				db.notifyAll();
			}
	}

	/** Adds a row, unless one with its key exists. */
	static void add(Tab w, Object[] row) throws IOException
	{
		for (int i = 0; i < row.length; i++)
			if (row[i] == UNSET)
				row[i] = null;
		if (w.tmd.hididx != null && find(w, row, w.tmd.hididx) != null)
			throw new PKException("duplicate key in " + w.name);
		w.rows.addElement(row);
	}

	/** The row whose columns cols equal those row gives. */
	static Object[] find(Tab w, Object[] row, short[] cols) throws IOException
	{
		Object[] key = pick(row, cols, 0);
		for (int i = 0; i < cols.length; i++)
			if (key[cols[i] - 1] == UNSET)
				throw new IOException("no value for key column " + cols[i] + " of " + w.name);
		for (int i = 0; i < w.rows.size(); i++)
			if (matches((Object[])w.rows.elementAt(i), key, w.tmd))
				return (Object[])w.rows.elementAt(i);
		return null;
	}

	/** A row of n columns (row's length when n is 0) giving columns cols of row. */
	static Object[] pick(Object[] row, short[] cols, int n)
	{
		Object[] r = new Object[n > 0 ? n : row.length];
		for (int i = 0; i < r.length; i++)
			r[i] = UNSET;
		for (int i = 0; cols != null && i < cols.length; i++)
			r[cols[i] - 1] = row[cols[i] - 1];
		return r;
	}

	/** Whether each column of row equals what cond gives, or lies in its range {low, high}. */
	static boolean matches(Object[] row, Object[] cond, TableMetadata md)
	{
		for (int i = 0; i < cond.length; i++)
		{
			Object lo = cond[i] instanceof Object[] ? ((Object[])cond[i])[0] : cond[i];
			Object hi = cond[i] instanceof Object[] ? ((Object[])cond[i])[1] : cond[i];
			if (cond[i] != UNSET && (row[i] instanceof Object[] || compare(row[i], lo, md.cols[i].dty) < 0
										|| compare(row[i], hi, md.cols[i].dty) > 0))
				return false;
		}
		return true;
	}

	/** Compares values: dty 3 as signed ints, others as unsigned bytes; NULL first. */
	static int compare(Object a, Object b, int dty)
	{
		if (a == null || b == null)
			return a == b ? 0 : a == null ? -1 : 1;
		byte[] x = (byte[])a, y = (byte[])b;
		if (dty == 3 && x.length == 4 && y.length == 4)
			return getInt(x) < getInt(y) ? -1 : getInt(x) == getInt(y) ? 0 : 1;
		for (int i = 0; i < x.length && i < y.length; i++)
			if (x[i] != y[i])
				return (x[i] & 0xFF) - (y[i] & 0xFF);
		return x.length - y.length;
	}

	static boolean lob(TableMetadata md, int col)
	{
		return col > 0 && (md.cols[col - 1].dty == 112 || md.cols[col - 1].dty == 113);
	}

	static Hashtable set(Vector rows)
	{
		Hashtable set = new Hashtable();
		for (int i = 0; i < rows.size(); i++)
			set.put(rows.elementAt(i), rows.elementAt(i));
		return set;
	}

	static int getInt(Object b)
	{
		return ResultSetFactory.getIntegerColumn((byte[])b, 0);
	}

	static byte[] intBytes(int i)
	{
		byte[] b = new byte[4];
		ResultSetFactory.setIntegerColumn(b, 0, i);
		return b;
	}

	static int[] ints(Vector v)
	{
		int[] n = new int[v.size()];
		for (int i = 0; i < n.length; i++)
			n[i] = ((Integer)v.elementAt(i)).intValue();
		return n;
	}

	static byte[] copy(byte[] b, int off, int len)
	{
		byte[] v = new byte[len];
		System.arraycopy(b, off, v, 0, len);
		return v;
	}

	static short[] shorts(Vector v)
	{
		short[] s = new short[v.size()];
		for (int i = 0; i < s.length; i++)
			s[i] = ((Short)v.elementAt(i)).shortValue();
		return s;
	}

	private String string(Object b) throws IOException
	{
		return ResultSetFactory.getStringColumn((byte[])b, 0, ((byte[])b).length, m_db.diff);
	}

	private byte[] bytes(Object v) throws IOException
	{
		if (v instanceof Integer)
			v = new int[]{((Integer)v).intValue()};
		return v == null ? null : ResultSetFactory.createSingleRow(new short[]{1}, new Object[]{v}, m_db.diff).buf;
	}

	private Object value(byte[] b, int dty) throws IOException
	{
		if (dty == 1 || dty == 112)
			return string(b);
		if (dty == 3 || dty == 12)
			return dty == 3 ? (Object)new Integer(getInt(b)) : new Date(new DataInputStream(new ByteArrayInputStream(b)).readLong());
		return b;
	}

	/**
	 * A table, read and written in the transaction of its connection. A LOB value takes no bytes
	 * in a result set; its length is the LOB's whole length. A fetch from the queue gives the
	 * queue's own columns position 0, and each image a marker (position 0, length 0) followed by
	 * its values under their snapshot column positions.
	 */
	class Table extends FDSObject
	{
		private Hashtable	m_queries	= new Hashtable();	// RSTracker -> {rows, next, metadata}
		private Object[]	m_last;							// the row last written
		private ByteArrayOutputStream	m_buf;				// a fetched row's values
		private Vector		m_pos, m_len, m_flg;			// a batch's positions, lengths, LOB flags

		Table(String name, TableMetadata tmd)
		{
			m_name = name;
			m_schema = tmd.m_schema;
			m_tmd = tmd;
		}

		public ResultSet fetch(short[] cols, ResultSet key, short[] sort, RSTracker rst) throws IOException
		{
			synchronized (db())
			{
				Object[] q = rst.m_RSmore ? (Object[])m_queries.get(rst) : null;
				if (q == null)
				{
					// a query's rows are fixed at its first call
					Tab t = view(m_name);
					if (t == null)
						throw new IOException("no table " + m_name);
					final TableMetadata md = t.tmd;
					final short[] by = sort;
					Object[] k = key == null ? pick(null, null, md.numcols) : (Object[])split(key, md).elementAt(0);
					Vector hits = new Vector();
					for (int i = 0; i < t.rows.size(); i++)
						if (matches((Object[])t.rows.elementAt(i), k, md))
							hits.addElement(t.rows.elementAt(i));
					if (by != null)
						Collections.sort(hits, new Comparator()
						{
							public int compare(Object a, Object b)
							{
								int c = 0;
								for (int i = 0; c == 0 && i < by.length; i++)
									c = LocalStore.compare(((Object[])a)[by[i] - 1], ((Object[])b)[by[i] - 1], md.cols[by[i] - 1].dty);
								return c;
							}
						});
					q = new Object[]{hits, new int[1], md};
					m_queries.put(rst, q);
				}
				Vector hits = (Vector)q[0], rowlen = new Vector();
				int[] next = (int[])q[1];
				TableMetadata md = (TableMetadata)q[2];
				boolean queue = m_name.startsWith("REPAPI_QUEUE$_"), lobs = false;
				ByteArrayOutputStream buf = new ByteArrayOutputStream();
				m_pos = new Vector();
				m_len = new Vector();
				m_flg = new Vector();
				// a batch stays under the threshold, and a row with LOB values comes alone
				while (next[0] < hits.size() && !lobs)
				{
					Object[] row = (Object[])hits.elementAt(next[0]);
					int values = m_pos.size(), flags = m_flg.size();
					m_buf = new ByteArrayOutputStream();
					for (int i = 0; i < cols.length; i++)
					{
						Object v = row[cols[i] - 1];
						if (v instanceof Object[])
						{
							Object[] img = (Object[])v;
							put(0, new byte[0], false);
							for (int p = 1; p < img.length; p++)
								if (img[p] != UNSET)
									put(p, (byte[])img[p], lob((TableMetadata)img[0], p));
						}
						else
							put(queue ? 0 : cols[i], (byte[])v, lob(md, cols[i]));
					}
					if (rowlen.size() > 0 && (m_flg.size() > flags || buf.size() + m_buf.size() > m_rthresh))
					{
						m_pos.setSize(values);
						m_len.setSize(values);
						m_flg.setSize(flags);
						break;
					}
					lobs = m_flg.size() > 0;
					buf.write(m_buf.toByteArray());
					rowlen.addElement(new Integer(m_buf.size()));
					next[0]++;
				}
				rst.m_RSmore = next[0] < hits.size();
				rst.m_lob_columns = lobs;
				if (!rst.m_RSmore)
					m_queries.remove(rst);
				if (rowlen.size() == 0)
					return null;
				ResultSet rs = new ResultSet();
				rs.buf = buf.toByteArray();
				rs.numrows = rowlen.size();
				rs.rowlen = ints(rowlen);
				rs.cold = new ColumnDelineator();
				rs.cold.pos = shorts(m_pos);
				rs.cold.len = ResultSetFactory.encodeLengths(ints(m_len), false);
				rs.cold.lobflg = shorts(m_flg);
				rs.cold.lob_offset = new long[m_flg.size()];
				return rs;
			}
		}

		public void insert(ResultSet rs) throws IOException
		{
			write(rs, 'I');
		}

		public void update(ResultSet rs) throws IOException
		{
			write(rs, 'U');
		}

		public void upsert(ResultSet rs) throws IOException
		{
			write(rs, 'S');
		}

		public void delete(ResultSet rs) throws IOException
		{
			write(rs, 'D');
		}

		public void purge() throws IOException
		{
			synchronized (db())
			{
				work(m_name).rows = new Vector();
			}
		}

		public void lock()
		{
			LocalStore.this.lock(m_name);
		}

		public void unlock()
		{
			LocalStore.this.unlock(m_name);
		}

		public void insertLobChunk(short col, byte[] chunk, LOBTracker lt) throws IOException
		{
			synchronized (db())
			{
				Tab w = work(m_name);
				int i = w.rows.indexOf(m_last);
				if (i < 0 || !lob(w.tmd, col))
					throw new IOException("no row written with LOB column " + col + " in " + m_name);
				Object[] row = m_last.clone();
				byte[] old = (byte[])row[col - 1], v = null;
				if (chunk != null)
				{
					int off = (int)lt.m_LOB_current_offset;
					v = new byte[off + chunk.length];
					if (old != null)
						System.arraycopy(old, 0, v, 0, Math.min(off, old.length));
					System.arraycopy(chunk, 0, v, off, chunk.length);
				}
				row[col - 1] = v;
				w.rows.setElementAt(row, i);
				m_last = row;
			}
		}

		public byte[] fetchLobChunk(int tranid, int lseqno, short colnum, byte flag, LOBTracker lt) throws IOException
		{
			synchronized (db())
			{
				Tab t = view(m_name);
				int off = (int)lt.m_LOB_current_offset;
				for (int i = 0; t != null && i < t.rows.size(); i++)
				{
					Object[] row = (Object[])t.rows.elementAt(i);
					byte[] data = (byte[])row[5];
					if (row[0] != null && getInt(row[0]) == tranid && getInt(row[1]) == lseqno
							&& getInt(row[3]) == colnum && data != null && off < data.length)
					{
						int n = data.length - off;
						if (m_lthresh > 0 && n > m_lthresh)
							n = m_lthresh;
						lt.m_LOBchunksize = n;
						lt.m_LOB_current_offset += n;
						return copy(data, off, n);
					}
				}
				throw new IOException("no LOB data left for " + tranid + "/" + lseqno + "/" + colnum);
			}
		}

		public void purgeUptoXaction(int tranid) throws IOException
		{
			synchronized (db())
			{
				Tab w = work(m_name);
				for (int i = w.rows.size() - 1; i >= 0; i--)
				{
					Object id = ((Object[])w.rows.elementAt(i))[0];
					if (id != null && getInt(id) <= tranid)
						w.rows.removeElementAt(i);
				}
			}
		}

		/**
		 * Inserts, updates, upserts or deletes the rows of rs. Rows whose key exists (insert) or does
		 * not (update) are skipped, and a PKException follows.
		 */
		private void write(ResultSet rs, char op) throws IOException
		{
			synchronized (db())
			{
				Tab w = work(m_name);
				Vector rows = split(rs, w.tmd);
				PKException missed = null;
				for (int i = 0; i < rows.size(); i++)
				{
					Object[] row = (Object[])rows.elementAt(i), old = null;
					if (op == 'D')
					{
						for (int j = w.rows.size() - 1; j >= 0; j--)
							if (matches((Object[])w.rows.elementAt(j), row, w.tmd))
								w.rows.removeElementAt(j);
						continue;
					}
					if (op != 'I' && w.tmd.hididx == null)
						throw new IOException("no key in " + m_name);
					if (op != 'I')
						old = find(w, row, w.tmd.hididx);
					try
					{
						if (old != null)
						{
							Object[] changed = old.clone();
							for (int j = 0; j < row.length; j++)
								if (row[j] != UNSET)
									changed[j] = row[j];
							w.rows.setElementAt(row = changed, w.rows.indexOf(old));
						}
						else if (op == 'U')
							throw new PKException("no row with that key in " + m_name);
						else
							add(w, row);
						m_last = row;
					}
					catch (PKException e)
					{
						missed = e;
					}
				}
				if (missed != null)
					throw missed;
			}
		}

		/**
		 * The rows of rs, with UNSET in the columns not given. A pos shorter than the values applies
		 * to every row; else a row starts at a position not above the one before. Position 0 is
		 * skipped.
		 */
		private Vector split(ResultSet rs, TableMetadata md) throws IOException
		{
			short[] pos = rs.cold.pos;
			int[] lens = ResultSetFactory.decodeLengths(rs, rs.cold.len.length);
			boolean share = pos.length < lens.length;
			Vector rows = new Vector();
			Object[] row = null;
			for (int i = 0, off = 0, nlob = 0, last = 0; i < lens.length && pos.length > 0; i++)
			{
				int p = pos[share ? i % pos.length : i];
				if (row == null || (share ? i % pos.length == 0 : rs.numrows > 1 && p != 0 && p <= last))
				{
					rows.addElement(row = pick(null, null, md.numcols));
					last = 0;
				}
				if (p > md.numcols)
					throw new IOException("no column " + p + " in " + m_name);
				if (lob(md, p))
					row[p - 1] = nlob < rs.cold.lobflg.length && (rs.cold.lobflg[nlob++] & 2) != 0 ? null : new byte[0];
				else
				{
					byte[] v = lens[i] < 0 ? null : copy(rs.buf, off, lens[i]);
					off += Math.max(lens[i], 0);
					// a position given twice in a key holds a range
					if (p > 0)
						row[p - 1] = row[p - 1] == UNSET ? v : new Object[]{row[p - 1], v};
				}
				if (p != 0)
					last = p;
			}
			return rows;
		}

		private void put(int p, byte[] v, boolean lob)
		{
			m_pos.addElement(new Short((short)p));
			m_len.addElement(new Integer(v == null ? (lob ? 0 : -1) : v.length));
			if (lob)
				m_flg.addElement(new Short((short)(v == null ? 2 : 0)));
			else if (v != null)
				m_buf.write(v, 0, v.length);
		}
	}
}

package master;

import java.io.IOException;
import java.util.Vector;

import oracle.repapi.clientstub.RC;
import oracle.repapi.joint.ColumnDelineator;
import oracle.repapi.joint.ErrorResult;
import oracle.repapi.joint.GroupResultSet;
import oracle.repapi.joint.RefreshGroup;
import oracle.repapi.joint.ResultSet;
import oracle.repapi.joint.RepAPIVersion;
import oracle.repapi.joint.ResultSetFactory;
import oracle.repapi.joint.SnapMetadata;
import oracle.repapi.joint.string_bufHolder;
import oracle.repapi.server.RServer;

import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ShortHolder;

/**
 * Stands in for the master's replication engine behind the native methods of RServer: kkzj.c
 * hands each native call, with the RServer it was made on, to the static method of the same name
 * here. Each RServer is one session: its client (RC), site id, thresholds and the operation under
 * way. The data live in Master. No lock is held while the client is called: the client's answers
 * (RS.ack, RS.error, RS.abort) arrive on other threads while such a call is in progress.
 */
public class Engine
{
	static final short	CHARSET		= 1;	// this master's character set
	// phases of an operation: metadata sent, waiting for pushed data, sending data, last data sent
	static final int	META = 1, PUSH = 2, DATA = 3, FINAL = 4;
	// calls to the client in a plan of data
	static final int	REQ = 0, LOB = 1, RES = 2, LOBC = 3;

	static class Session
	{
		RServer	srv;
		RC		rc;
		int		site, rsThr, lobThr;
		boolean	offline;
		Op		op;
	}

	static class Op
	{
		Master.Reg	reg;
		boolean		inst, pushOnly, complete, stopped, pushEnded, last;
		int			phase, point, tran, type, lastTran, filled;
		Vector		rows = new Vector(), lobs = new Vector(), refused = new Vector();
	}

	static class Out
	{
		int					kind;
		Object				arg;
		ColumnDelineator	cold;

		Out(int kind, Object arg, ColumnDelineator cold)
		{
			this.kind = kind;
			this.arg = arg;
			this.cold = cold;
		}
	}

	static Vector sessions = new Vector();

	static Session session(RServer srv)
	{
		for (int i = 0; i < sessions.size(); i++)
			if (((Session)sessions.elementAt(i)).srv == srv)
				return (Session)sessions.elementAt(i);
		Session s = new Session();
		s.srv = srv;
		sessions.addElement(s);
		return s;
	}

	public static int kkzjsetctx(RServer srv, String site_name, IntHolder site_id, short charset, RC rc,
			int proto, int trace, int rsThr, int lobThr, short flags, BooleanHolder cs_diff, ShortHolder server_charset)
	{
		if (proto != RepAPIVersion.CODE_VERSION)
			return 0;
		synchronized (Master.class) {
			Session s = session(srv);
			s.rc = rc;
			s.rsThr = rsThr > 0 ? rsThr : 4096;
			s.lobThr = lobThr > 0 ? lobThr : 4096;
			s.offline = (flags & 8) != 0;
			s.site = site_id.value = Master.site(site_id.value);
		}
		cs_diff.value = charset != CHARSET;
		server_charset.value = CHARSET;
		return 1;
	}

	public static void kkzjlstgrps(RServer srv, RC rc, string_bufHolder grp_list)
	{
		grp_list.value = Master.groupNames();
	}

	public static int kkzjdrg(RServer srv, RC rc, int gid)
	{
		return Master.drop(gid) ? 0 : 1;
	}

	public static void kkzjcrg(RServer srv, RC rc, String user, String name)
	{
		srv.clearAbortFlag();
		Session s;
		Op op = new Op();
		RefreshGroup meta = null;
		String msg = null;
		synchronized (Master.class) {
			s = session(srv);
			if (user != null && !Master.users.containsKey(user))
				msg = "no user " + user + " at this master";
			else if ((op.reg = Master.register(name, s.site)) == null)
				msg = "no refresh group " + name + " at this master";
			else {
				op.inst = op.complete = true;
				op.phase = META;
				s.op = op;
				meta = metadata(op.reg);
			}
		}
		if (msg != null)
			error(rc, "N", msg, 0, 1);
		else if (!call(rc, new Out(-1, meta, null), 0))
			stop(srv);
	}

	/**
	 * After the metadata the ack starts the data; the ack of the last data ends the operation,
	 * recording the site's refresh point. An ack carrying an error ends it too.
	 */
	public static void kkzjack(RServer srv, RC rc, short seqno, ErrorResult err)
	{
		Session s;
		Op op;
		Vector plan;
		synchronized (Master.class) {
			s = session(srv);
			op = s.op;
			boolean failed = err != null && err.stk != null && err.stk.length > 0;
			if (op == null || (!failed && op.phase != META && op.phase != FINAL))
				return;
			if (failed || op.phase == FINAL) {
				if (!failed) {
					op.reg.point = op.point;
					op.inst = false;
				}
				end(s, op);
				return;
			}
			plan = plan(s, op);
		}
		send(s, op, rc, plan);
	}

	/** push_data 0: the refresh data now; 1: the pushed data, then the refresh data; 2: pushed data only. */
	public static void kkzjfrsh(RServer srv, RC rc, int gid, byte method, short push_data, int seq)
	{
		srv.clearAbortFlag();
		Session s;
		Op op = new Op();
		Vector plan = null;
		synchronized (Master.class) {
			s = session(srv);
			op.reg = Master.reg(gid);
			if (op.reg != null) {
				s.op = op;
				op.pushOnly = push_data == RServer.PUSH_DATA_ALONE;
				op.complete = method == RServer.REFRESH_COMPLETE || op.reg.point < 0;
				op.phase = PUSH;
				if (push_data == 0)
					plan = plan(s, op);
			}
		}
		if (op.reg == null)
			error(rc, "N", "no refresh group " + gid + " at this master", gid, push_data == RServer.PUSH_DATA_ALONE ? 8 : 4);
		else if (plan != null)
			send(s, op, rc, plan);
	}

	/** A batch of pushed rows: collected per transaction, applied once complete. */
	public static void kkzjrc1w(RServer srv, RC rc, GroupResultSet grs, int reqno)
	{
		Session s;
		Op op;
		Vector todo = new Vector();
		synchronized (Master.class) {
			s = session(srv);
			op = s.op;
			if (op == null || op.phase != PUSH)
				return;
			for (int i = 0; i < grs.numrslts && i < grs.rsltsets.length; i++) {
				ResultSet rs = grs.rsltsets[i];
				if ((rs.flags & 0x1000) != 0)
					continue;
				if (rs.tranid != op.tran) {
					op.tran = rs.tranid;
					op.type = rs.flags & 2048;
					op.rows = new Vector();
					op.lobs = new Vector();
					op.last = false;
					op.filled = 0;
				}
				try {
					Master.parse(rs, op.rows, op.lobs);
				} catch (Throwable e) {
					op.rows.addElement(new Master.Row());
				}
				op.last |= (rs.flags & 0x20) != 0;
			}
			op.pushEnded |= (grs.flg & 1) != 0;
			step(s, op, todo);
		}
		after(s, op, rc, todo);
	}

	/** A chunk of the LOB values of the transaction being pushed, in value order. */
	public static void kkzjlobrcv(RServer srv, RC rc, byte[] buf, int reqno)
	{
		Session s;
		Op op;
		Vector todo = new Vector();
		synchronized (Master.class) {
			s = session(srv);
			op = s.op;
			if (op == null || op.phase != PUSH || op.tran == 0)
				return;
			for (int off = 0; off < buf.length && !op.lobs.isEmpty(); ) {
				byte[] v = (byte[])op.lobs.firstElement();
				int n = Math.min(v.length - op.filled, buf.length - off);
				System.arraycopy(buf, off, v, op.filled, n);
				off += n;
				op.filled += n;
				if (op.filled == v.length) {
					op.lobs.removeElementAt(0);
					op.filled = 0;
				}
			}
			step(s, op, todo);
		}
		after(s, op, rc, todo);
	}

	/** Two-way push: the rows are applied at once as one transaction; 0 on success. */
	public static int kkzjrc2w(RServer srv, RC rc, GroupResultSet grs, IntHolder tranid)
	{
		Vector rows = new Vector();
		try {
			for (int i = 0; i < grs.rsltsets.length; i++)
				Master.parse(grs.rsltsets[i], rows, new Vector());
		} catch (IOException e) {
			return 1;
		}
		synchronized (Master.class) {
			boolean ok = Master.apply(rows);
			tranid.value = Master.scn;
			return ok ? 0 : 1;
		}
	}

	public static void kkzjcerr(RServer srv, RC rc, ErrorResult err)
	{
		stop(srv);
	}

	public static void kkzjabort(RServer srv, RC rc, int gid, byte opid)
	{
		stop(srv);
	}

	static void stop(RServer srv)
	{
		synchronized (Master.class) {
			Session s = session(srv);
			if (s.op != null)
				end(s, s.op);
		}
	}

	/** Ends the operation, dropping unapplied pushed rows and an unfinished instantiation. */
	static void end(Session s, Op op)
	{
		op.stopped = true;
		op.rows = new Vector();
		op.lobs = new Vector();
		if (s.op == op)
			s.op = null;
		if (op.inst)
			Master.drop(op.reg.gid);
	}

	/**
	 * Applies a complete transaction (or keeps it as an error transaction when pushed again, 2048);
	 * once the last pushed one is in and none awaits its push again, queues the ack and the
	 * refresh data. Queues calls to the client in todo.
	 */
	static void step(Session s, Op op, Vector todo)
	{
		if (op.tran != 0 && op.last && op.lobs.isEmpty()) {
			Integer id = new Integer(op.tran);
			op.lastTran = op.tran;
			op.tran = 0;
			if (op.type != 0) {
				Master.keepError(s.site, id.intValue(), op.rows);
				op.refused.removeElement(id);
			}
			else if (!Master.apply(op.rows)) {
				op.refused.addElement(id);
				todo.addElement(new ErrorResult(new String[]{"E", "transaction " + id + " not applied at the master: key conflict"},
												op.reg.gid, 0, id.intValue(), (short)0, (byte)8));
			}
		}
		if (op.pushEnded && op.tran == 0 && op.refused.isEmpty()) {
			op.pushEnded = false;
			if (op.lastTran != 0)
				todo.addElement(new Integer(op.lastTran));
			if (op.pushOnly)
				end(s, op);
			else
				todo.addElement(plan(s, op));
		}
	}

	/**
	 * Makes the calls queued by step. The refresh data go on a thread of their own, so that the
	 * call that ended the push returns first, as a one-way call would.
	 */
	static void after(final Session s, final Op op, final RC rc, Vector todo)
	{
		for (int i = 0; i < todo.size(); i++) {
			final Object o = todo.elementAt(i);
			try {
				if (o instanceof ErrorResult)
					rc.error((ErrorResult)o);
				else if (o instanceof Integer)
					rc.ack(((Integer)o).intValue(), 0);
				else
					new Thread() {
						public void run()
						{
							send(s, op, rc, (Vector)o);
						}
					}.start();
			} catch (Throwable t) {
				stop(s.srv);
				return;
			}
		}
	}

	/**
	 * Sends a plan of data, asking needToAbort between calls. An abort or error ends the operation
	 * with a last refresh_req (flg 1) holding no result set.
	 */
	static void send(Session s, Op op, RC rc, Vector plan)
	{
		for (int i = 0; i < plan.size(); i++) {
			boolean stop = s.srv.needToAbort();
			synchronized (Master.class) {
				stop |= op.stopped;
				if (stop)
					end(s, op);
				else if (i == plan.size() - 1)
					op.phase = FINAL;
			}
			if (stop) {
				call(rc, new Out(REQ, last(op.reg.gid), null), i);
				return;
			}
			if (!call(rc, (Out)plan.elementAt(i), i)) {
				stop(s.srv);
				return;
			}
		}
	}

	/** Makes one call to the client; false when it failed or the client gave up (69). */
	static boolean call(RC rc, Out o, int reqno)
	{
		try {
			if (o.kind == RES)
				return rc.refresh_req_result((ResultSet)o.arg) != 69;
			if (o.kind == LOBC)
				rc.send_lob_req_c((byte[])o.arg, o.cold, reqno);
			else if (o.kind == LOB)
				rc.send_lob_req((byte[])o.arg, reqno);
			else if (o.kind == REQ)
				rc.refresh_req((GroupResultSet)o.arg, reqno);
			else
				rc.instantiate_req((RefreshGroup)o.arg, reqno);
			return true;
		} catch (Throwable t) {
			return false;
		}
	}

	static void error(RC rc, String tag, String msg, int gid, int opid)
	{
		try {
			rc.error(new ErrorResult(new String[]{tag, msg}, gid, 0, 0, (short)0, (byte)opid));
		} catch (Throwable t) {
		}
	}

	static GroupResultSet last(int gid)
	{
		return new GroupResultSet(gid, (short)0, (short)0, (short)1, new ResultSet[0]);
	}

	static GroupResultSet one(int gid, ResultSet rs)
	{
		return new GroupResultSet(gid, (short)1, (short)0, (short)0, new ResultSet[]{rs});
	}

	static RefreshGroup metadata(Master.Reg reg)
	{
		RefreshGroup g = new RefreshGroup();
		g.flg = 1;
		g.grpname = reg.group.name;
		g.grpid = reg.gid;
		g.numsnaps = (short)reg.snapids.length;
		g.snaps = new SnapMetadata[g.numsnaps];
		for (int i = 0; i < g.numsnaps; i++) {
			Master.Table t = (Master.Table)reg.group.tables.elementAt(i);
			SnapMetadata m = g.snaps[i] = new SnapMetadata();
			m.snapid = reg.snapids[i];
			m.snapname = t.name;
			m.schemaname = t.schema;
			m.flag = (short)(reg.group.readOnly ? 1 : 0);
			m.numcols = (short)t.cols.length;
			m.snapcols = t.cols;
			m.numidx = (short)t.pk.length;
			m.hididx = m.pkcols = t.pk;
			m.snapcgrp = new short[0];
		}
		return g;
	}

	/**
	 * The calls carrying the data of the group, ending with a last refresh_req (flg 1). Complete
	 * (instantiation, method 67, no refresh point): per snapshot the purge flag and every row.
	 * Fast: the rows whose keys changed since the refresh point, as upserts and deletes. A row of a
	 * table with LOB columns goes alone, followed by its chunks; in a fast refresh through
	 * refresh_req_result and send_lob_req_c, after a refresh_req of its snapshot.
	 */
	static Vector plan(Session s, Op op)
	{
		Vector out = new Vector();
		Master.Reg reg = op.reg;
		op.phase = DATA;
		op.point = Master.scn;
		try {
			for (int i = 0; i < reg.snapids.length; i++) {
				Master.Table t = (Master.Table)reg.group.tables.elementAt(i);
				int snap = reg.snapids[i];
				short[] all = new short[t.cols.length];
				boolean lob = false;
				for (int c = 0; c < all.length; c++) {
					all[c] = (short)(c + 1);
					lob |= t.isLob(c + 1);
				}
				Vector rows = t.rows, dels = new Vector();
				int flags = 4 | 0x200;
				if (!op.complete && !s.offline) {
					flags = 8;
					rows = new Vector();
					Vector keys = new Vector();
					for (int k = 0; k < t.log.size(); k++) {
						Object[] e = (Object[])t.log.elementAt(k);
						boolean seen = ((Integer)e[0]).intValue() <= reg.point;
						for (int j = 0; j < keys.size() && !seen; j++)
							seen = Master.same((byte[][])keys.elementAt(j), (byte[][])e[1]);
						if (!seen)
							keys.addElement(e[1]);
					}
					for (int k = 0; k < keys.size(); k++) {
						byte[][] key = (byte[][])keys.elementAt(k);
						int at = t.find(key);
						if (at >= 0)
							rows.addElement(t.rows.elementAt(at));
						else {
							byte[][] row = new byte[all.length][];
							for (int j = 0; j < key.length; j++)
								row[t.pk[j]-1] = key[j];
							dels.addElement(row);
						}
					}
					if (keys.isEmpty())
						continue;
					if (lob || !dels.isEmpty())
						out.addElement(new Out(REQ, one(reg.gid, Master.rows(t, snap, dels, t.pk, dels.isEmpty() ? 0 : 2)), null));
				}
				if (rows.isEmpty() && flags != 8)
					out.addElement(new Out(REQ, one(reg.gid, Master.rows(t, snap, rows, all, 0x200)), null));
				Vector batch = new Vector();
				int size = 0;
				for (int k = 0; k < rows.size(); k++) {
					byte[][] row = (byte[][])rows.elementAt(k);
					if (lob) {
						batch.addElement(row);
						ResultSet rs = Master.rows(t, snap, batch, all, flags == 8 ? 1 : flags | 1);
						out.addElement(new Out(flags == 8 ? RES : REQ, flags == 8 ? (Object)rs : one(reg.gid, rs), null));
						chunks(out, t, row, s.lobThr, flags == 8);
						batch = new Vector();
						flags &= ~0x200;
						continue;
					}
					int n = 0;
					for (int c = 0; c < row.length; c++)
						n += row[c] == null ? 0 : row[c].length;
					if (!batch.isEmpty() && size + n > s.rsThr) {
						out.addElement(new Out(REQ, one(reg.gid, Master.rows(t, snap, batch, all, flags)), null));
						flags &= ~0x200;
						batch = new Vector();
						size = 0;
					}
					batch.addElement(row);
					size += n;
				}
				if (!batch.isEmpty())
					out.addElement(new Out(REQ, one(reg.gid, Master.rows(t, snap, batch, all, flags)), null));
			}
		} catch (IOException e) {
			throw new RuntimeException(e.toString());
		}
		out.addElement(new Out(REQ, last(reg.gid), null));
		return out;
	}

	/**
	 * The chunks of a row's LOB values, in column order; one empty chunk when all are NULL or
	 * empty, so that the client writes them. With viaC the first goes with the LOBs' delineator.
	 */
	static void chunks(Vector out, Master.Table t, byte[][] row, int thr, boolean viaC) throws IOException
	{
		Vector lobs = new Vector();
		for (int c = 1; c <= row.length; c++)
			if (t.isLob(c))
				lobs.addElement(new Short((short)c));
		ColumnDelineator cold = new ColumnDelineator();
		cold.pos = new short[lobs.size()];
		cold.lobflg = new short[lobs.size()];
		cold.lob_offset = new long[lobs.size()];
		int[] lens = new int[lobs.size()];
		for (int j = 0; j < lens.length; j++) {
			cold.pos[j] = ((Short)lobs.elementAt(j)).shortValue();
			byte[] v = row[cold.pos[j]-1];
			lens[j] = v == null ? 0 : v.length;
			cold.lobflg[j] = (short)(v == null ? 2 : 0);
		}
		cold.len = ResultSetFactory.encodeLengths(lens, false);
		int n = out.size();
		for (int j = 0; j < lens.length; j++)
			for (int off = 0; off < lens[j]; off += thr) {
				byte[] v = row[cold.pos[j]-1], c = new byte[Math.min(thr, lens[j] - off)];
				System.arraycopy(v, off, c, 0, c.length);
				out.addElement(new Out(viaC && out.size() == n ? LOBC : LOB, c, cold));
			}
		if (out.size() == n)
			out.addElement(new Out(viaC ? LOBC : LOB, new byte[0], cold));
	}
}

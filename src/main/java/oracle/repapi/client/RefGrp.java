package oracle.repapi.client;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Stack;

import oracle.repapi.joint.ErrorResult;
import oracle.repapi.joint.GroupResultSet;
import oracle.repapi.joint.RepAPIConditionals;
import oracle.repapi.joint.RepAPIException;
import oracle.repapi.joint.ResultSet;
import oracle.repapi.joint.ResultSetFactory;

/**
  * This class represents the refresh group object.
  **/
public final class RefGrp implements ClientConsts, RepAPIConditionals {

	// The refresh group id.
	protected int                  m_rgid;
	// Last refresh value read from the refresh group table.
	private int                    m_last_refresh;
	// Dropped flag.
	private boolean                m_dropped = false;
	// The RepAPI object that this refresh group belongs to.
	private RepAPI                 m_repobj;
	// Read-only flag.
	private boolean               m_read_only;
	// The refresh option that will be sent to the master during push
	// or refresh operations.
	private byte                 m_refresh_option = 0;
	// The refresh group's name.
	protected String               m_refresh_group_name;
	// The refresh sequence counter. 
	private int                    m_refresh_sequence_number;
	// The list of snapshots in this refresh group.
	private SnapAccess []        m_snaplist;
	// AllA object that was allocated to this refresh group.
	private AllA                   m_FDS;
	// Lock flag. It is set when the group is involved in push operations or
	// a refresh operation. No concurrent refreshes/pushes are allowed.
	private boolean                m_locked = false;

	/**
	  * Class constructor
	  * @param repapi reference to the instance of the RepAPI object
	  * @param rgn refresh group name
	  * @param gid refresh group id
	  **/
	protected RefGrp (RepAPI repapi, String rgn, int gid) {

		m_repobj = repapi;
		m_refresh_group_name = rgn;
		m_rgid = gid;
	}

	/**
	  * Class constructor
	  * @param repapi reference to the instance of the RepAPI object
	  * @param rgn refresh group name
	  * @param gid refresh group id
	  * @param snap array of SnapAccess objects that includes snapshots
	  *             for this refresh group
	  */
	protected RefGrp (RepAPI repapi, String rgn, int gid, SnapAccess[] snap) {

		m_repobj = repapi;
		m_refresh_group_name = rgn;
		m_snaplist = snap;
		m_rgid = gid;
	}

	/**
	  * Drops a snapshot from the local store.
	  * @param name snapshot name
	  **/
	protected void dropSnapshot (String name) throws RepAPIException {

		new RepAPITest(m_repobj).
			executeEvent(24);

		if (m_FDS.m_abort_received || m_FDS.m_fatal_error_received) {
			unlock();
			m_FDS.notifyAndClear(null);
			m_repobj.abortOrRemote(m_FDS);
		}

		try {
			new RepAPITest(m_repobj).
				executeEvent(25);
			m_FDS.m_local.m_fdsa.drop(name);
		} catch (Throwable ioe) {
			if (m_repobj.m_debug_switch)
				ioe.printStackTrace();

			ErrorResult err =
				new ErrorResult (
					new String[] {
						"C",
						RepAPIException.msg (
							205,
							new String[] {name },
							new String[] {ioe.getMessage()})},
					0,
					0,
					0,
					(short)0,
					(byte)2);
			// The master is told of the error before the group is unlocked and the FDS cleared.
			m_FDS.m_remote.error (err);
			unlock();
			m_FDS.notifyAndClear(err);
			m_repobj.abortOrRemote(m_FDS);
		}
		return;
	}

	/**
	  * Determines whether there is an FDS object allocated to this refresh
	  * group. If not, an attempt is made to allocate an FDS object to this 
	  * refresh group.
	  **/
	protected boolean fdsAccessAvailable() {

		// An already attached FDS is kept. Otherwise one is taken from RepAPI, and null means none
		// is free.
		if (getFDSAccess() == null) {
			m_FDS = m_repobj.getAccess();
			if (m_FDS == null)
				return false;
		}
		return true;
	}

	/**
	  * Fills the snapshot list from the local snapshot table, unless it
	  * is already filled.
	  **/
	protected void fillSnaplist() throws RepAPIException {

		if (m_repobj.m_debug_switch)
			System.out.println("fillSnaplist");

		// The list is filled once and then reused. Dropping a snapshot does not remove it from the
		// list.
		if (m_snaplist != null)
			return;

		// Fetch the snapshot rows that match the refresh group id and master.

		try {
			// Create the result set with the refresh group id and the
			// master for the key.

			short[] cols = new short [] {
				5,
				6 };
			int[] intarray = new int [] { m_rgid };
			ResultSet SnapRS =
				ResultSetFactory.createSingleRow (
					cols,
					new Object[] {intarray, m_repobj.m_master_name},
					m_repobj.m_diffchset);

			// Fetch the rows for this snap registration.

			RSTracker rst = new RSTracker();
			ResultSet snapsRS = null;
			// elementAt(0) is the first pushed element, so the list keeps fetch order.
			Stack tmpstack = new Stack();

			do {
				snapsRS =
					m_FDS.m_local.m_snap_tab.fetch (
						SNAP_SNF,
						SnapRS,
						null,
						rst);
				// No matching snapshots surfaces as exception 501, not as an empty list.
				if (snapsRS == null) {
					//Empty set!
					throw new IOException ("");
				}

				ByteArrayInputStream bis =
					new ByteArrayInputStream (snapsRS.buf);
				DataInputStream dis = new DataInputStream(bis);

				int sid;
				String name;
				String schema;
				short flag;
				// Four columns per row: id, name, schema and flag. Only the two string columns
				// need their lengths, at i*4+1 and i*4+2.
				int[] colLengths =
					ResultSetFactory.decodeLengths (
						snapsRS,
						snapsRS.numrows*snapsRS.cold.pos.length);

		    for (int i = 0; i < snapsRS.numrows; i++) {
					sid = dis.readInt();
					name =
						ResultSetFactory.getStringColumn (
							dis,
							colLengths[(i*4)+1],
							m_repobj.m_diffchset);
					schema =
						ResultSetFactory.getStringColumn (
							dis,
							colLengths[(i*4)+2],
							m_repobj.m_diffchset);
					flag = dis.readShort();
					tmpstack.push (new SnapAccess (m_rgid,sid,name,schema,flag));
				}
			} while (rst.m_RSmore);

			new RepAPITest(m_repobj).
				executeEvent(26);

			// Build the snaplist.

			m_snaplist = new SnapAccess [tmpstack.size()];

			for (int i = 0; i < m_snaplist.length; i++)
				m_snaplist[i] = (SnapAccess)tmpstack.elementAt(i);

		} catch (Throwable ioe) {
			if (m_repobj.m_debug_switch)
				ioe.printStackTrace();

			throw new RepAPIException (
				501,
				new String[] {String.valueOf (m_rgid)},
				new String[] {ioe.getMessage()});
		}

		return;
	}

	/**
	  * @return AllA object
	  **/
	protected AllA getFDSAccess() {

		return m_FDS;
	}

	/**
	  * @return name of the last snapshot in the snapshot list
	  **/
	protected String getNextSnaplistName () {

		if ((m_snaplist == null) || (m_snaplist.length < 1))
			return null;

		// Returns the last entry, or null when the list is null or empty.
		return m_snaplist[m_snaplist.length-1].m_snapname;
	}

	/**
	  * @return refresh sequence counter
	  **/
	protected int getRSN () {

		return m_refresh_sequence_number;
	}

	/**
	  * @return refresh option
	  **/
	public byte getRefreshOption () {

		return m_refresh_option;
	}

	/**
	  * @param snapid snapshot id
	  * @return SnapAccess object for the requested snapshot
	  **/
	protected SnapAccess getSnaplistElement (int snapid) {

		int i = 0;

		if ((m_snaplist == null) || (m_snaplist.length < 1))
			return null;

		for (i = 0; i < m_snaplist.length; i++)
			if (m_snaplist[i].m_snap_id == snapid)
				return m_snaplist[i];

		return null;
	}

	/**
	  * @param sname snapshot name
	  * @return SnapAccess object for the requested snapshot
	  **/
	protected SnapAccess getSnaplistElement (String sname) {

		int i = 0;	
		if ((m_snaplist == null) || (m_snaplist.length < 1))
			return null;

		for (i = 0; i < m_snaplist.length; i++)
			if (m_snaplist[i].m_snapname.equals(sname))
				break;

		if (i == m_snaplist.length)
			return null;

		return m_snaplist[i];
	}

	/**
	  * @param i position number in snapshot list
	  * @return SnapAccess for requested snapshot
	  **/
	protected SnapAccess getSnaplistElementAt (int i) {

		if ((m_snaplist == null) || (m_snaplist.length < 1))
			return null;

		// i must be in 0..size-1. Any other value throws ArrayIndexOutOfBoundsException.
		return m_snaplist[i];
	}

	/**
	  * @return size of snapshot list
	  **/
	protected int getSnaplistSize () {

		if ((m_snaplist == null) || (m_snaplist.length < 1))
			return 0;

		return m_snaplist.length;
	}

	/**
	  * @return lock state 
	  **/
	protected boolean isLocked () {

		return m_locked;
	}

	/**
	  * Locks the refresh group
	  * @return false if group is already locked, true otherwise
	  **/
	protected synchronized boolean lock () {

		if (isLocked()) 
			return false;

		m_locked = true;
		return true;
	}

	/**
	  * Refreshes the refresh group, pushing queued changes to the master
	  * first when there are any.
	  **/
	private void refresh () throws RepAPIException {

		boolean push_needed = false;
		int     i = 0;

		if (m_repobj.m_debug_switch)
			System.out.println("Refresh");

		new RepAPITest(m_repobj).
			executeEvent(27);
		if (m_FDS.m_abort_received || m_FDS.m_fatal_error_received) {
			unlock();
			m_FDS.notifyAndClear(null);
			m_repobj.abortOrRemote(m_FDS);
		}

		try {
			fillSnaplist();
		} catch (RepAPIException e) {
			unlock();
			throw e;
		}

		// Initialize refresh group data members.
		
		RSTracker rst = new RSTracker();
		ResultSet RefRS = null;
		int[] intarray = new int [] { m_rgid };
		short[] cols = new short [] {
			1,
			3 };

		try {
			RefRS =
				ResultSetFactory.createSingleRow (
					cols,
					new Object[] {intarray, m_repobj.m_master_name},
					m_repobj.m_diffchset);

			new RepAPITest(m_repobj).
				executeEvent(28);
			if (m_FDS.m_abort_received || m_FDS.m_fatal_error_received) {
				unlock();
				m_FDS.notifyAndClear(null);
				m_repobj.abortOrRemote(m_FDS);
			}

			// Fetch the refresh group table to obtain refresh group data.

			RefRS =
				m_FDS.m_local.m_refgrp_tab.fetch (
					new short [] {
						1,
						2,
						3,
						4,
						5},
					RefRS,
					null,
					rst);

			ByteArrayInputStream bis =
				new ByteArrayInputStream(RefRS.buf);
					DataInputStream dis = new DataInputStream(bis);
					// The row ends with the last-refresh and sequence-number ints, so the reader
					// skips to the final 8 bytes. For a 40-byte buffer it skips 32 and reads bytes
					// 32–35, then 36–39. If several rows come back, the values are taken from the
					// last row.
					dis.skipBytes(RefRS.buf.length-(4*2));
			m_last_refresh = dis.readInt();
			m_refresh_sequence_number = dis.readInt();
		} catch (Throwable ioe) {
			if (ioe instanceof RepAPIException)
				throw (RepAPIException)ioe;
			if (m_repobj.m_debug_switch)
				ioe.printStackTrace();

			ErrorResult err  =
				new ErrorResult(
					new String[] {
						"C",
						RepAPIException.msg (
							309,
							null,
					new String[] {ioe.getMessage()})},
					0,
					0,
					0,
					(short)0,
					(byte)4);
			unlock();
			m_FDS.notifyAndClear(err);
			m_repobj.abortOrRemote (m_FDS);
		} // On exception.

		// Fetch the last pushed transaction number.

		ResultSet lpRS = null;
		ResultSet RepRS = null;
		short[] repcols1 = new short [] {1};

		try {
			// Create the key 
			// master_name
			RepRS =
				ResultSetFactory.createSingleRow (
					repcols1,
					new Object [] {m_repobj.m_master_name},
					m_repobj.m_diffchset,
					RefRS,
					RefRS.cold);
			short[] repcols2 = new short [] {4};
			rst = new RSTracker();

			new RepAPITest(m_repobj).
				executeEvent(29);
			if (m_FDS.m_abort_received || m_FDS.m_fatal_error_received) {
				unlock();
				m_FDS.notifyAndClear(null);
				m_repobj.abortOrRemote(m_FDS);
			}

			lpRS =
				m_FDS.m_local.m_repapi_tab.fetch (
					repcols2,
					RepRS,
					null,
					rst);

		} catch (Throwable ioe) {
			if (ioe instanceof RepAPIException)
				throw (RepAPIException)ioe;
			if (m_repobj.m_debug_switch)
				ioe.printStackTrace();

			ErrorResult err =
				new ErrorResult (
					new String[] {
						"C",
						RepAPIException.msg (
							307,
							null,
							new String[] {ioe.getMessage()})},
					0,
					0,
					0,
					(short)0,
					(byte)4);
			unlock();
			m_FDS.notifyAndClear(err);
			m_repobj.abortOrRemote (m_FDS);
		}

		// Fetch each snapshot's queued rows and send them to the master.

		cols =
			new short [] {
				1,
				1,
				3};
		short[] repFetchCols =
			new short [] {
				3,
				4,
				5,
				6,
				8};
		GroupResultSet grs =
			new GroupResultSet (m_rgid, (short)1, (short)0, (short)0, new ResultSet[1]);
		rst = new RSTracker();
		i=0;

		try {
			// The next unpushed transaction is one past the last pushed one: a stored 41 gives 42.
			// With no row it stays 0 and the range bound below stays 0.
			m_FDS.m_notpushed =
				(lpRS == null) ? 0 :
					ResultSetFactory.getIntegerColumn (lpRS.buf,0)+1;

			// The key is {last refresh + 1, last pushed, snapshot id}. The id slot stays 0 here
			// and is overwritten per snapshot below.
			intarray = new int [] {
				m_last_refresh+1,
				m_FDS.m_notpushed == 0 ? 0 : m_FDS.m_notpushed -1,
				0 };

			ResultSet RepQRS =
				ResultSetFactory.createSingleRow (
					cols,
					new Object[] {intarray},
					m_repobj.m_diffchset,
					RefRS,
					RefRS.cold);

			for (i = 0; i < m_snaplist.length; i++) {
				new RepAPITest(m_repobj).
					executeEvent(30);
				if (m_FDS.m_abort_received || m_FDS.m_fatal_error_received) {
					unlock();
					m_FDS.notifyAndClear(null);
					if (push_needed)
						m_repobj.clearPushLock();
					m_repobj.abortOrRemote(m_FDS);
				}

				// Retrieve the snapshots' FDS objects

				try {
					new RepAPITest(m_repobj).
						executeEvent(31);

					m_snaplist[i].ResetFDSObject (
							m_FDS.m_local.m_fdsa.locate (
								m_snaplist[i].m_snapname,
								m_snaplist[i].m_schemaname,
								null));
				} catch (IOException ioe) {
					if (m_repobj.m_debug_switch)
						ioe.printStackTrace();

					ErrorResult err =
						new ErrorResult (
							new String[] {
								"C",
								RepAPIException.msg (
									502,
									new String[] {m_snaplist[i].m_snapname},
									new String[] {ioe.getMessage()})},
							0,
							0,
							0,
							(short)0,
							(byte)4);
					// The master is told of an error only after refresh_initiate has started a
					// session, which is when push_needed is true. The push lock is released only
					// when testSetPushLock took it.
					if (push_needed)
						m_FDS.m_remote.error (err);
					// Each failure path unlocks the group before notifyAndClear and abortOrRemote,
					// so the group can be synchronized again.
					unlock();
					m_FDS.notifyAndClear(err);
					if (push_needed)
						m_repobj.clearPushLock();
					m_repobj.abortOrRemote(m_FDS);
				}

				// Lock the snapshot's table.

				m_snaplist[i].m_table.lock();
				// Option 67 skips all queued-row fetching. Otherwise only snapshots with type bit
				// 0 clear are fetched.
				if (m_refresh_option != 67) {

					if ((m_snaplist[i].m_snaptype&1)==0) {
						// Set the snapshot id in the key.
						boolean firsttime = true;
						// Byte offset 8 is the third int of the key, filled with this snapshot's
						// id before its queue is fetched.
						ResultSetFactory.setIntegerColumn(RepQRS.buf, 8, m_snaplist[i].m_snap_id);

						do {
							ResultSet repQRS =
								m_FDS.m_local.m_repQ_tab.fetch (
									repFetchCols,
									RepQRS,
									null,
									rst);
							new RepAPITest(m_repobj).
								executeEvent(32);
							if (m_FDS.m_abort_received ||
									m_FDS.m_fatal_error_received) {
								unlock();
								m_FDS.notifyAndClear(null);
								if (push_needed)
									m_repobj.clearPushLock();
								m_repobj.abortOrRemote(m_FDS);
							}

							// Each batch is sent one fetch late. The first non-empty fetch of the
							// whole refresh starts the session on the master. A later snapshot's
							// first fetch sends the batch still held from the previous snapshot.
							// Every further fetch sends the batch held in grs before replacing it,
							// so the final batch is still unsent when the loop ends.
							if (firsttime) {
								// A snapshot with no queued rows sends nothing and leaves any held
								// batch in grs.
								if (repQRS == null)
									break;
								if (!push_needed) {
										m_repobj.testSetPushLock();
										// push_data 1 asks for a refresh with pushed rows, unlike
										// the 0 sent below for a plain refresh.
										m_FDS.m_remote.refresh_initiate (
											m_rgid,
											m_refresh_option,
											(short)1,
											m_refresh_sequence_number);
										push_needed = true;
								} else {
									// Send the previously fetched rows.
									m_FDS.m_remote.push_req (grs,
										++m_FDS.m_sentRequestNumber);
								}
							} else {
								m_FDS.m_remote.push_req (grs,
									++m_FDS.m_sentRequestNumber);
							}
	
							grs.rsltsets[0] = repQRS;
							// Every batch gets these flags and zeroed ids before the next fetch
							// sends it.
							grs.rsltsets [0].flags |= 0x1000;
							grs.rsltsets [0].snapid =0;
							grs.rsltsets[0].tranid =0;
							firsttime = false;

						} while (rst.m_RSmore);
					}
				}
			} // for all snapshots
		} catch (Throwable ioe) {
			if (ioe instanceof RepAPIException)
				throw (RepAPIException)ioe;
			if (m_repobj.m_debug_switch)
				ioe.printStackTrace();

			ErrorResult err =
				new ErrorResult (
					new String[] {
						"C",
						RepAPIException.msg (
							308,
							new String [] {m_snaplist[i].m_snapname},
							new String[] {ioe.getMessage() })},
					0,
					0,
					0,
					(short)0,
					(byte)8);
			if (push_needed)
				m_FDS.m_remote.error (err);
			unlock();
			m_FDS.notifyAndClear(err);
			if (push_needed)
				 m_repobj.clearPushLock();

			m_repobj.abortOrRemote(m_FDS);
		}

		// Fetch the transaction records that are not pushed yet.

		try {
			// All transactions from the first unpushed one up to Integer.MAX_VALUE.
			int[] range = new int[] {
				m_FDS.m_notpushed, Integer.MAX_VALUE};
			ResultSet RepQRS =
				ResultSetFactory.createSingleRow (
					new short [] { 1,1},
					new Object [] { range},
					m_repobj.m_diffchset,
					RefRS,
					RefRS.cold);
			short[] tmpFetch = { 1 };
			rst = new RSTracker();
			boolean firsttime = true;
			ResultSet repQRS = null;

			new RepAPITest(m_repobj).
				executeEvent(33);
			if (m_FDS.m_abort_received || m_FDS.m_fatal_error_received) {
				unlock();
				m_FDS.notifyAndClear(null);
				if (push_needed)
					m_repobj.clearPushLock();
				m_repobj.abortOrRemote(m_FDS);
			}

			do {
				repQRS =
					m_FDS.m_local.m_repQ_tab.fetch (
						tmpFetch,
						RepQRS,
						null,
						rst);
				if (firsttime) {
					if (repQRS == null) {
						// Nothing unpushed: the last held batch is sent below, once the last
						// transaction is known.
						m_FDS.m_last_transaction = 0;
					} else {
						// With no push started earlier, grs holds nothing yet, so the session
						// is started instead of sending.
						if (!push_needed) {
								m_repobj.testSetPushLock();
								m_FDS.m_remote.refresh_initiate (
									m_rgid,
									m_refresh_option,
									(short)1,
									m_refresh_sequence_number);
								push_needed = true;
						} else {
							m_FDS.m_remote.push_req (grs,
								++m_FDS.m_sentRequestNumber);
						}
					}
				}
				firsttime = false;
			} while (rst.m_RSmore);

			if (repQRS!=null) {
				ByteArrayInputStream bis = new ByteArrayInputStream(repQRS.buf);
				DataInputStream dis = new DataInputStream(bis);
				// Only the last fetched batch is kept, so its trailing 4-byte int gives the last
				// transaction number.
				dis.skipBytes(repQRS.buf.length-(4));
				m_FDS.m_last_transaction = dis.readInt();
			}
		} catch (Throwable ioe) {
			if (ioe instanceof RepAPIException)
				throw (RepAPIException)ioe;
			if (m_repobj.m_debug_switch)
				ioe.printStackTrace();

			ErrorResult err =
				new ErrorResult (
					new String[] {
						"C",
						RepAPIException.msg (
							503,
							null,
							new String[] {ioe.getMessage()})},
					0,
					0,
					0,
					(short)0,
					(byte)8);

			if (push_needed)
				m_FDS.m_remote.error (err);
			unlock();
			m_FDS.notifyAndClear(err);
			if (push_needed)
				m_repobj.clearPushLock();
			m_repobj.abortOrRemote(m_FDS);
		}

		// Push the queued transactions, or start a plain refresh when
		// nothing was queued.

		if (push_needed) {
			if (m_FDS.m_last_transaction > 0) {
				if (!m_repobj.pushToMaster (m_FDS, (byte)0)) {
					ErrorResult err =
						new ErrorResult (
							new String[] {
								"C",
								RepAPIException.msg (
									316,
									null,
									null)},
							0,
							0,
							0,
							(short)0,
							(byte)8);
					m_FDS.m_remote.error(err);
					unlock();
					m_FDS.notifyAndClear(err);
					m_repobj.clearPushLock();
					m_repobj.abortOrRemote(m_FDS);
				}
			} else {
			// Nothing new was queued, so the last transaction becomes the last pushed one: 42
			// gives 41, 0 gives 0. It is set before the last held batch is sent with flag bit 1
			// set on grs, which marks it as the final one, since the refresh data that applies it
			// may arrive before push_req returns.
			m_FDS.m_last_transaction = m_FDS.m_notpushed > 0 ?
				m_FDS.m_notpushed -1 : 0;
			grs.flg |= 1; 
			m_FDS.m_remote.push_req (grs,
				++m_FDS.m_sentRequestNumber);
			}
		} else { // if refresh
			m_FDS.m_remote.refresh_initiate (
				m_rgid,
				m_refresh_option,
				(short)0,
				m_refresh_sequence_number);
		}

		// Cleanup waits here until the remote side has finished.
		m_FDS.waitTilDone();

		// unlock the refresh group object and notify the FDS object.
		unlock();
		m_FDS.notifyAndClear(null);

		if (push_needed) {
			push_needed = false;
			m_repobj.clearPushLock();
		}
		// Without an acknowledgement, the FDS is handed to abortOrRemote.
		if (!m_FDS.m_ack_sent)
			m_repobj.abortOrRemote (m_FDS);

		// Detach the FDS object and return it to the pool.

		m_FDS.m_refgrp = null;
		m_FDS.clearCompletionStatus();
		m_FDS.m_repapi = null;
		m_repobj.m_FDSs.push (m_FDS);
		m_FDS = null;
		return;
	}

	/**
	  * Sets reference to the AllA object
	  * @param fds reference to AllA object
	  **/
	protected void setFDSAccess (AllA fds) {

		m_FDS = fds;
	}

	/**
	  * Sets the refresh sequence counter
	  * @param rsn refresh sequence counter
	  **/
	protected void setRSN (int rsn) {

		m_refresh_sequence_number = rsn;
	}

	/**
	  * Sets the refresh option
	  * @param option refresh option
	  **/
	public void setRefreshOption (byte option) {

		m_refresh_option = option;
	}

	/**
	  * Sets the RepAPI object
	  * @param repapi RepAPI object
	  **/
	protected void setRepobj (RepAPI repapi) {

		m_repobj = repapi;
	}

	/**
	  * @return true if the snapshot list is empty, false otherwise
	  **/
	protected boolean snaplistIsEmpty () {

		if ((m_snaplist == null) || (m_snaplist.length == 0))
			return true;

		return false;
	}

	/**
	  * Performs either push or refresh, depending on the group's refresh
	  * option.
	  * @return result of the push, or true after a refresh
	  **/
	public boolean synchronize() throws RepAPIException {

		if (!m_repobj.isConnected())
			throw new RepAPIException (
					114,
					null,
					null);

		if (m_repobj.m_debug_switch)
			System.out.println("synchronize");

		// A second synchronize on a locked group sends error 319 to the FDS in use before
		// throwing.
		if (!lock()) {
			if (m_FDS != null) {
				ErrorResult err =
					new ErrorResult (
						new String[] {
							"C",
							RepAPIException.msg (
								319,
								null,
								null)},
						0,
						0,
						0,
						(short)0,
						(byte)4);
				m_FDS.notifyAndClear(err);
				m_repobj.abortOrRemote(m_FDS);
			}
			throw new RepAPIException (
				319,
				null,
				null);
		}

		// If there are no FDS objects allocated, try to allocate one.

		if (!fdsAccessAvailable()) {
			// Releases the lock taken above so that a missing FDS does not leave the group locked.
			unlock();
			throw new RepAPIException (
				101,
				null,
				null);
		}

		// The back-link is set before push or refresh uses the FDS.
		m_FDS.m_refgrp = this;

		// Only option 1 pushes alone. Every other value, including 67, runs refresh.
		if (m_refresh_option == 1)
			return m_repobj.push(m_FDS);
		else {
			refresh();
			return true;
		}
	}

	/**
	  * Unlocks the refresh group
	  **/
	protected synchronized void unlock () {

		m_locked = false;
	}
}

package oracle.repapi.client;

import java.io.IOException;
import java.util.Stack;

import oracle.repapi.clientstub._RCImplBase;
import oracle.repapi.joint.ColumnDelineator;
import oracle.repapi.joint.ErrorResult;
import oracle.repapi.joint.GroupResultSet;
import oracle.repapi.joint.RefreshGroup;
import oracle.repapi.joint.RepAPIConditionals;
import oracle.repapi.joint.RepAPIException;
import oracle.repapi.joint.ResultSet;
import oracle.repapi.joint.ResultSetFactory;
import oracle.repapi.serverstub.RS;

import org.omg.CORBA.ShortHolder;

/**
 * This class is used for completing all the activities needed when an incoming connection needs to be serviced.
 * There are always 2 threads using this object, one is from the RepAPI process and the second is the RC
 * process (which handles the incoming calls on the front end side of the stub-skeleton handshake). The Objects
 * of this class are reused - waiting on a Stack for re-use
 */
public class AllA extends _RCImplBase implements ClientConsts, RepAPIConditionals
{
	LobInfo m_Local_lob_info;
	
	/**
	 * local inner class with members referencing all the local tables and the filesystem access
	 * wrapper
	 */
	public final class LocalA
	{
			FDSAccess		m_fdsa;
			FDSObject		m_repapi_tab;
			FDSObject		m_refgrp_tab;
			FDSObject		m_repQ_tab;
			FDSObject		m_lob_tab;
			FDSObject		m_snap_tab;
			
			public LocalA(FDSAccess fd)
			{
				m_fdsa			= fd;
			}
	}
	
	/**
	 * Inner class referencing all info needed to process lobs
	 */
	public final class LobInfo
	{
			/**
			 * The arrays are indexed by lob number, from 0 to m_nlob_columns - 1, not by column
			 * position.
			 */
			FDSObject		m_table;
			int				m_nlob_columns;
			short[]			m_lob_flags;
			short[]			m_pos;
			short[]			m_column_nums;
			long[]			m_lob_offset;
			long[]			m_length;
			boolean			m_normalized;
			long			m_current_lob_offset = 0;
			short			m_current_lob_number = 0;
			LOBTracker		m_current_LOBTracker = null;

			public LobInfo(FDSObject t, int nlob_columns, short[] lob_flags, short[] pos, short[] column_nums, long[] lob_offset, long[] length, boolean normalized)
			{
				m_table			= t;
				m_nlob_columns	= nlob_columns;
				m_lob_flags		= lob_flags;
				m_pos			= pos;
				m_column_nums	= column_nums;
				m_lob_offset	= lob_offset;
				m_length		= length;
				m_normalized	= normalized;
			}

			/**
			 * Leaves the arrays null; setValues must run before any chunk is applied.
			 */
			public LobInfo(FDSObject t, boolean normalized)
			{
				m_table			= t;
				m_nlob_columns	= 0;
				m_lob_flags		= null;
				m_pos			= null;
				m_column_nums	= null;
				m_lob_offset	= null;
				m_length		= null;
				m_normalized	= normalized;
			}

			public void setValues(int nlob_columns, short[] lob_flags, short[] pos, short[] column_nums, long[] lob_offset, long[] length)
			{
				m_nlob_columns	= nlob_columns;
				m_lob_flags		= lob_flags;
				m_pos			= pos;
				m_column_nums	= column_nums;
				m_lob_offset	= lob_offset;
				m_length		= length;
			}


	}

	
	LocalA			m_local;					// initialized by constructor/creator
	RS				m_remote;					// initialized by constructor/creator
	
	/**
	 * These fields are volatile because the RepAPI thread and the RC thread read them outside
	 * synchronized blocks.
	 */
	volatile RepAPI	m_repapi;					// initialized by the RepAPI process, observed by both
												//		cleared by rollback()
	volatile RefGrp	m_refgrp;					// created when an instantiation commits
	volatile boolean m_refgrp_inserted			= false;
	volatile String m_refgrp_name				= null;
	volatile boolean m_push_only				= false;
	volatile boolean m_ack_received				= false;	// triggered when ack is received to indicate the push has arrived
	volatile boolean m_ack_sent					= false;	// triggered when asynch ack is sent to the remote front end
	volatile boolean m_abort_received			= false;
	volatile boolean m_abort_processed			= false;	// set after processing the abort
	volatile boolean m_fatal_error_received		= false;	// initialized by first call to error method
	volatile boolean m_fatal_error_processed	= false;	// set after processing the error
	volatile ErrorResult m_errres				= null;		// initialized by first call to error method
	Stack			m_saccess					= new Stack();	// snapshots of the group being instantiated, reset on commit
	Stack			m_errt						= new Stack();
	volatile int	m_notpushed;
	volatile int	m_last_transaction;
	volatile SnapAccess m_last_saccess;

	/**
	 * A value of -1 means no request has been numbered yet; reInit restores it.
	 */
	volatile int	m_sentRequestNumber			= -1;
	volatile int	m_receivedRequestNumber		= -1;
	
	public AllA()
	{
		super();
	}
	
	/**
	 * @param fdsa FDSAccess
	 */
	public AllA(FDSAccess fdsa)
	{
		super();
		m_local		= new LocalA(fdsa);
	}
	
	/**
	 * Called by the front end to indicate the success of the commit operation, and provides
	 * the commit info
	 *
	 * @param tranid int the transaction number assigned by the backend to this transaction
	 * @param suc_ind int =0 if the push is successful, other values indicate error
	 */
	public void ack(int tranid, int suc_ind)
	{
		try
		{
			// Check to see if DEBUG switch is on
			if(m_repapi.m_debug_switch)
				System.out.println("ack entered with tranid " + tranid + (suc_ind > 0 ? " and failure" : " and success"));

			// Determine if there was an error at the backend
			if(suc_ind != 0)
			{
				// tell remote you got error now too
				ErrorResult err = new ErrorResult(new String[]{"C", RepAPIException.msg(318, null, new String[]{String.valueOf(suc_ind)})}, m_refgrp.m_rgid, 0, 0, (short)m_refgrp.getRSN(), (byte)8);
				// With no remote front end the error is still recorded locally.
				if(m_remote != null)
					m_remote.error(err);
				notifyAndClear(err);
				return;
			}

			int[]	intarray;
			short[]	pos;

			// make sure repapi table is updated with latest transaction number
			// first pull repapi table record
			ResultSet	RepRS;
			RSTracker	rst;
			try
			{
				pos		= new short[]{1};
				RepRS = ResultSetFactory.createSingleRow(pos, new Object[]{m_repapi.m_master_name}, m_repapi.m_diffchset);
				rst = new RSTracker();
				ResultSet allRS = m_local.m_repapi_tab.fetch(new short[]{1, 2, 3, 4}, RepRS, null, rst);
				// Overwrites the last four bytes of the fetched row with the transaction number,
				// so the transaction column must stay the last of the four fetched columns; for a
				// 40-byte row buffer the write lands at offset 36.
				ResultSetFactory.setIntegerColumn(allRS.buf, allRS.buf.length-4, m_last_transaction);
				// An abort can arrive at each numbered event. m_abort_received is checked right
				// after, so nothing further is written once an abort is seen.
				new RepAPITest(m_repapi).executeEvent(1);
				if(m_abort_received)
				{
					notifyAndClear(null);
					return;
				}
				m_local.m_repapi_tab.update(allRS);
				//clean up commited transactions
				m_local.m_lob_tab.purgeUptoXaction(m_last_transaction);
			}
			catch(Throwable ioe)
			{
				if(m_repapi.m_debug_switch)
					ioe.printStackTrace();
				ErrorResult err = new ErrorResult(new String[]{"C", RepAPIException.msg(316, null, new String[]{ioe.getMessage()})}, m_refgrp.m_rgid, 0, 0, (short)m_refgrp.getRSN(), (byte)8);
				if(m_remote != null)
					m_remote.error(err);
				notifyAndClear(err);
				return;
			}
			// unless in push only mode, remove the pushed rows from the snapshots
			if(!m_push_only)
			{
				pos		= new short[]{1, 1, 3, 4};
				intarray = new int[3];
				intarray[1] = m_last_transaction;
				FDSObject snap = null;
				SnapAccess snapa = null;
				short[] tmppos;
				try
				{
					ResultSet RepQRS = ResultSetFactory.createSingleRow(pos, new Object[]{intarray, new byte[]{(byte)73}}, m_repapi.m_diffchset, RepRS, RepRS.cold);
					for(int i=0; i < m_refgrp.getSnaplistSize(); ++i)
					{
						snapa	= m_refgrp.getSnaplistElementAt(i);
						snap	= snapa.m_table;
						// One key row is reused for every snapshot; only the integer at byte
						// offset 8 is replaced with each snapshot id, so the key layout must keep
						// the snapshot id there.
						ResultSetFactory.setIntegerColumn(RepQRS.buf, 8, snapa.m_snap_id);
						rst = new RSTracker();
						ResultSet snapdRS = m_local.m_repQ_tab.fetch(SPK, RepQRS, null, rst);
						if(snapdRS != null)
						{
							new RepAPITest(m_repapi).executeEvent(2);
							if(m_abort_received)
							{
									notifyAndClear(null);
									return;
							}
							// The fetched positions array covers every fetched row, so it is cut
							// down to one row's share before the delete. For example, 3 rows of 4
							// columns give 12 entries, trimmed to the first 4.
							tmppos = new short[snapdRS.cold.pos.length/snapdRS.numrows];
							for(int j=0; j < tmppos.length; ++j)
								tmppos[j] = snapdRS.cold.pos[j];
							snapdRS.cold.pos = tmppos;
							snap.delete(snapdRS);

							while(rst.m_RSmore)
							{
								snapdRS = m_local.m_repQ_tab.fetch(SPK, RepQRS, null, rst);
								new RepAPITest(m_repapi).executeEvent(3);
								if(m_abort_received)
								{
									notifyAndClear(null);
									return;
								}
								tmppos = new short[snapdRS.cold.pos.length/snapdRS.numrows];
								for(int j=0; j < tmppos.length; ++j)
									tmppos[j] = snapdRS.cold.pos[j];
								snapdRS.cold.pos = tmppos;
								snap.delete(snapdRS);
							}
						}
					}
				}
				catch(Throwable ioe)
				{
					if(m_repapi.m_debug_switch)
						ioe.printStackTrace();
					ErrorResult err = new ErrorResult(new String[]{"C", RepAPIException.msg(320, null, new String[]{ioe.getMessage()})}, m_refgrp.m_rgid, 0, 0, (short)m_refgrp.getRSN(), (byte)8);
					if(m_remote != null)
						m_remote.error(err);
					notifyAndClear(err);
					return;
				}
			}
		
			// Set only after all pushed rows are deleted; waitTilPushDone exits on it.
			m_ack_received = true;
			wakeAll();
			return;
		}
		catch(Throwable ioe)
		{
			if(m_repapi.m_debug_switch)
				ioe.printStackTrace();
			ErrorResult err = new ErrorResult(new String[]{"C", RepAPIException.msg(316, null, new String[]{ioe.getMessage()})}, m_refgrp.m_rgid, 0, 0, (short)m_refgrp.getRSN(), (byte)8);
			if(m_remote != null)
				m_remote.error(err);
			notifyAndClear(err);
			return;
		}

	}

	protected void clearAccessMembers()
	{
			m_refgrp_inserted	= false;
			m_refgrp_name	= null;
			m_push_only		= false;
			// The snapshot stack is replaced rather than emptied, so a stack handed out earlier
			// keeps its contents.
			m_saccess		= new Stack();
			m_notpushed		= 0;
			m_last_transaction	= 0;
			m_last_saccess	= null;
	}

	protected void clearCompletionStatus()
	{
			m_ack_received	= false;
			m_ack_sent		= false;
			m_abort_received= false;
			m_abort_processed=false;
			m_fatal_error_received	= false;
			m_fatal_error_processed	= false;
			m_errt			= new Stack();
			m_errres		= null;
			// remove ourself from the list and exit
			if(m_repapi != null)
			{
					int ts = m_repapi.m_FDSi.size();
					for(int i=0; i < ts; ++i)
					{
						// Compared by reference, and only the first match is removed.
						if(this == m_repapi.m_FDSi.elementAt(i))
						{
							m_repapi.m_FDSi.removeElementAt(i);
							break;
						}
					}
			}
	}

	/**
	 * Used to determine the expected size DataBlock of the next call
	 *
	 * @return int
	 */
	public int datasize()
	{
		return 1;
	}

	/**
	 * Accepts the data size; nothing is stored.
	 *
	 * @param datasize int
	 */
	public void datasize(int datasize)
	{
		return;
	}

	/**
	 * Temporarily store the error indication in an exceptiontransaction stack and triggers
	 *	the owning thread to proccess it. If this is a fatal or abort error then notify and clear.
	 *
	 * @param errdata ErrorResult
	 */
	public void error(ErrorResult errdata)
	{
		try
		{
			if(m_repapi.m_debug_switch)
			{
				System.out.println("error");
				if(m_remote != null)
					System.out.println("ErrorResult - " + errdata.toString());
			}

			// is it an non-abort exception or a fatal/abort exception
			if(errdata.stk[0].equals("E"))
			{
				// Non-fatal errors only stack the transaction id; waitTilPushDone hands the stack
				// to errorTransaction. Tags other than E, F and N are ignored.
				m_errt.push(new Integer(errdata.trid));	// stack the error
				wakeAll();
				return;
			}
			else if(errdata.stk[0].equals("F") || errdata.stk[0].equals("N"))
			{
				notifyAndClear(errdata);
			}
			return;
		}
		catch(Throwable e)
		{
			// Any failure while sorting the error ends the exchange as if it were fatal.
			notifyAndClear(errdata);
			return;
		}
	}

	/**
	 * Auxiliary method for inserting lobs if any
	 *
	 * @param lt tracks the offset and transaction pushes
	 */
	private void insertLob(short pos, byte[] buf, LOBTracker lt)
	{
		try
		{
				new RepAPITest(m_repapi).executeEvent(4);	// slip an abort before the lob push
				m_Local_lob_info.m_table.insertLobChunk(pos, buf, lt);
		}
		catch(Throwable ioe)
		{
				if(m_repapi.m_debug_switch)
					ioe.printStackTrace();
				SnapAccess tmps = m_refgrp.getSnaplistElement(m_Local_lob_info.m_table.m_name);

				ErrorResult err = new ErrorResult(new String[]{"C", RepAPIException.msg(305, null, new String[]{ioe.getMessage()})},
													m_refgrp.m_rgid, (tmps == null ? 0 : tmps.m_snap_id), 0, (short)m_refgrp.getRSN(), (byte)4);
				if(m_remote != null)
					m_remote.error(err);
				recordErrorAndClear(err);

				return;
		}
	}

	/**
	 * Method to make sure that the null lobs and empty lobs of the current row get set
	 */
	private void insertNullEmptyLob()
	{
		try
		{
			// Handles each consecutive null or zero-length lob from the current position onward.
			// It stops at the first lob with data or after the last lob, and expects
			// m_current_LOBTracker to be set already.
			while( (m_Local_lob_info.m_current_lob_number < m_Local_lob_info.m_nlob_columns) &&
					(m_Local_lob_info.m_length[m_Local_lob_info.m_current_lob_number] == 0) )
			{
				short pos = m_Local_lob_info.m_column_nums[m_Local_lob_info.m_current_lob_number];

				// lob length, chunk size and current offset are zero
				m_Local_lob_info.m_current_LOBTracker.m_LOB_current_offset = 0;
				m_Local_lob_info.m_current_LOBTracker.m_LOB_beginning_offset = m_Local_lob_info.m_lob_offset[m_Local_lob_info.m_current_lob_number];
				m_Local_lob_info.m_current_LOBTracker.m_LOBchunksize = 0;
				m_Local_lob_info.m_current_LOBTracker.m_LOBsize = 0;
				new RepAPITest(m_repapi).executeEvent(5);	// slip an abort
				// Returns without advancing, so the same lob is still current if processing
				// resumes.
				if(m_abort_received)
					return;
				// When flag bit 2 is set the lob is written as null; otherwise an empty buffer is
				// written, so empty and null lobs stay distinct.
				if((m_Local_lob_info.m_lob_flags[m_Local_lob_info.m_current_lob_number] & 2) > 0)
					m_Local_lob_info.m_table.insertLobChunk(pos, null, m_Local_lob_info.m_current_LOBTracker);
				else
				{
					m_Local_lob_info.m_table.insertLobChunk(pos, new byte[0], m_Local_lob_info.m_current_LOBTracker);
				}

				// move to the next lob and loop to find next such if any
				m_Local_lob_info.m_current_lob_number++;
			}
		}
		catch(Throwable ioe)
		{
				if(m_repapi.m_debug_switch)
					ioe.printStackTrace();
				SnapAccess tmps = m_refgrp.getSnaplistElement(m_Local_lob_info.m_table.m_name);

				ErrorResult err = new ErrorResult(new String[]{"C", RepAPIException.msg(305, null, new String[]{ioe.getMessage()})},
													m_refgrp.m_rgid, (tmps == null ? 0 : tmps.m_snap_id), 0, (short)m_refgrp.getRSN(), (byte)4);
				if(m_remote != null)
					m_remote.error(err);
				recordErrorAndClear(err);

				return;
		}
	}

	/**
	 * dummy instantiate method, always returns 1
	 */
	public int instantiate(RefreshGroup grp_metadata)
	{
		return 1;
	}
	
	/**
	 * @param grp_metadata RefreshGroup
	 * @param requestNumber int
	 */
	public void instantiate_req(RefreshGroup grp_metadata, int requestNumber)
	{
		try
		{
				// present debug info if debug switch is on
				if(m_repapi.m_debug_switch)
				{
					System.out.println("instantiate_req");
					if(m_remote != null)
						System.out.println("refresh group - " + grp_metadata.toString());
					System.out.println("request number - " + requestNumber);
				}

				// declare some vars being used naturally
				int				i	= 0;
				int[][]			intarray;
				ErrorResult		err;

				// check first to see if this is the first part of a transaction
				//		and we should be being rolled back
				new RepAPITest(m_repapi).executeEvent(6);
				// Bit 1 of flg marks the call on which commit, acknowledgement and wake-up happen.
				// On other calls an abort or error is only noted and the caller returns.
				if(m_abort_received)
				{
					if((grp_metadata.flg & 1) > 0)
						processAbort();
					return;
				}
				else if(m_fatal_error_received)
				{
					if((grp_metadata.flg & 1) > 0)
						processError(null);
					return;
				}

				intarray	= new int[2][];
				ResultSet	RefRS;
				ResultSet	SnapRS;

				// result set reused for the group row and the snapshot rows
				RefRS = new ResultSet();
				RefRS.cold = new ColumnDelineator();
				// The group row is inserted once per transaction, on the first call. Later calls
				// for the same transaction skip it until the flag is cleared at commit or by
				// clearAccessMembers.
				if(!m_refgrp_inserted)
				{
						try
						{
							// make a result set and do the insert of the group data
							m_refgrp_name = grp_metadata.grpname;
							intarray[0] = new int[]{grp_metadata.grpid};
							intarray[1] = new int[2];
							RefRS = ResultSetFactory.createSingleRow(ALLC, new Object[]{intarray[0], grp_metadata.grpname, m_repapi.m_master_name, intarray[1]}, m_repapi.m_diffchset, RefRS, RefRS.cold);
							new RepAPITest(m_repapi).executeEvent(7);
							if(m_abort_received)
							{
								if((grp_metadata.flg & 1) > 0)
									processAbort();
								return;
							}
							m_local.m_refgrp_tab.insert(RefRS);
						}
						catch(Throwable ioe)
						{
							if(m_repapi.m_debug_switch)
							{
								System.out.println("CREATE_REFGRP_TAB");
								ioe.printStackTrace();
							}
							err = new ErrorResult(new String[]{"C", RepAPIException.msg(202, null, new String[]{ioe.getMessage()})}, grp_metadata.grpid, grp_metadata.snaps[i].snapid, 0, (short)0, (byte)1);
							if(m_remote != null)
								m_remote.error(err);
							if((grp_metadata.flg & 1) > 0)
								processError(err);
							else
								recordErrorAndClear(err);
							return;
						}
						m_refgrp_inserted = true;	// cleared by successful commit or rollback of above
				}
					
				// try to create and pass out the snapshots in this grp_metadata object
				// if there are no snapshots - nor anything to do ...
				try
				{
					intarray[0] = new int[1];
					intarray[1] = new int[]{grp_metadata.grpid};
					for(i=0; i < grp_metadata.numsnaps; ++i)
					{
							intarray[0][0] = grp_metadata.snaps[i].snapid;
							SnapRS = ResultSetFactory.createSingleRow(SALLC, new Object[]{intarray[0], grp_metadata.snaps[i].snapname, grp_metadata.snaps[i].schemaname, new short[]{grp_metadata.snaps[i].flag}, intarray[1], m_repapi.m_master_name}, m_repapi.m_diffchset, RefRS, RefRS.cold);
							new RepAPITest(m_repapi).executeEvent(8);
							if(m_abort_received)
							{
								if((grp_metadata.flg & 1) > 0)
									processAbort();
								return;
							}
							m_local.m_snap_tab.insert(SnapRS);
							
					    	
							// first test if the table name is already in use at this location and call
							//		a processError if it is
							//otherwise, the table is created by applying the tm to the snapshot
							//		and locked
							String tmpname = grp_metadata.snaps[i].snapname;
							String tmpschema = grp_metadata.snaps[i].schemaname;
							boolean found_table = true;
							// A locate with null metadata is used only as an existence check: an
							// IOException means the table is absent. The locate with metadata
							// further down creates the table.
							try	{
								m_local.m_fdsa.locate(tmpname, tmpschema, null);
							}
							catch(IOException e)	{	found_table = false;	}
							if(found_table)
							{
								// first make up an error result
								err = new ErrorResult(new String[]{"C", RepAPIException.msg(203, new String[]{(tmpschema.equals("") ? "" : tmpschema + ".") + tmpname}, null)}, grp_metadata.grpid, grp_metadata.snaps[i].snapid, 0, (short)0, (byte)1);
								// send the error to the remote
								if(m_remote != null)
								{
									// On the call that ends the transaction the error goes back
									// through ack; otherwise it goes through error.
									if((grp_metadata.flg & 1) > 0)
										m_remote.ack((short)0, err);
									else
										m_remote.error(err);
								}
								// conditionally process the error
								if((grp_metadata.flg & 1) > 0)
									processError(err);
								else
									recordErrorAndClear(err);
								return;
							}
							FDSObject tmp_table = m_local.m_fdsa.locate(tmpname, tmpschema, new TableMetadata(tmpname, tmpschema, grp_metadata.snaps[i].numcols, grp_metadata.snaps[i].snapcols, grp_metadata.snaps[i].numidx, grp_metadata.snaps[i].hididx, grp_metadata.snaps[i].flag, (short)grp_metadata.snaps[i].snapid, grp_metadata.snaps[i].numcgrp, grp_metadata.snaps[i].snapcgrp, grp_metadata.snaps[i].pkcols));

							// lock the new table and remember it
							tmp_table.lock();
							// Snapshots accumulate across the calls of one transaction so that the
							// commit can build the refresh group from all of them.
							m_saccess.push(new SnapAccess(grp_metadata.grpid, grp_metadata.snaps[i].snapid, tmpname, tmpschema, grp_metadata.snaps[i].flag, tmp_table));
					}
				}
				catch(Throwable ioe)
				{
					if(m_repapi.m_debug_switch)
					{
						System.out.println("CREATE_REFGRP_SNAP");
						ioe.printStackTrace();
					}
					err = new ErrorResult(new String[]{"C", RepAPIException.msg(204, null, new String[]{ioe.getMessage()})}, grp_metadata.grpid, grp_metadata.snaps[i].snapid, 0, (short)0, (byte)1);
					if(m_remote != null)
						if((grp_metadata.flg & 1) > 0)
							m_remote.ack((short)0, err);
						else
							m_remote.error(err);
					if((grp_metadata.flg & 1) > 0)
						processError(err);
					else
						recordErrorAndClear(err);
					return;
				}

				if((grp_metadata.flg & 1) > 0)
				{
					// Cleared on the final call so that the next instantiation inserts its own
					// group row.
					m_refgrp_inserted	= false;
					// make a new refresh group which makes snplist etc permanent
					int tsiz = m_saccess.size();
					SnapAccess[] tmpsnp = new SnapAccess[tsiz];
					// hammer the tables ... try to anyway, whine about not being able if it come to that
					try
					{
						new RepAPITest(m_repapi).executeEvent(9);
						m_local.m_fdsa.commit();
					}
					catch(Throwable ioe)
					{
						if(m_repapi.m_debug_switch)
						{
							System.out.println("INSTANTIATE_COMMIT");
							ioe.printStackTrace();
						}
						err = new ErrorResult(new String[]{"C", RepAPIException.msg(301, null, new String[]{ioe.getMessage()})}, grp_metadata.grpid, 0, 0, (short)0, (byte)1);
						if(m_remote != null)
							m_remote.ack((short)0, err);
						notifyAndClear(err);
						return;
					}

					// Stack index order is push order, so the refresh group's snapshot list keeps
					// the order in which the snapshots were created.
					for(i=0; i < tsiz; ++i)
					{
						tmpsnp[i] = (SnapAccess)m_saccess.elementAt(i);
						tmpsnp[i].m_table.lock();

					}
					m_saccess		= new Stack();	// allocate a new snaplist

					//allocate the refgrp
					m_refgrp = new RefGrp(m_repapi, grp_metadata.grpname, grp_metadata.grpid, tmpsnp);
					m_refgrp_name = null;
					// A newly created group starts its sequence number at 0. refresh_req later
					// sets or increments it.
					m_refgrp.setRSN(0);

					new RepAPITest(m_repapi).executeEvent(10);
					if(m_abort_received)
					{
						processAbort();
						return;
					}
					// send an asynch ack and continue
					if(m_remote != null)
						m_remote.ack((short)0, NULERRES);	// transaction on, so no error, no seqno
				}
		}
		catch(Throwable ioe)
		{
		    if(m_repapi.m_debug_switch)
		    {
		    	System.out.println("CREATE_REFGRP");
		    	ioe.printStackTrace();
		    }
		    ErrorResult err = new ErrorResult(new String[]{"C", RepAPIException.msg(208, null, new String[]{ioe.getMessage()})}, grp_metadata.grpid, 0, 0, (short)0, (byte)1);
		    if(m_remote != null)
		    	m_remote.error(err);
			notifyAndClear(err);
		    return;
		}
	}

	/**
	 * Records the error if one is given, clears the access members and wakes the waiting threads
	 *
	 * @param err ErrorResult the error result to be notified to the thread, null to notify insignificantly
	 */
	protected synchronized void notifyAndClear(ErrorResult err)
	{

			// if an error result is given, record it and set its received and processed bools
			if(err != null)
			{
				// Both flags are set so that either wait loop ends. notifyAll must run while
				// holding this monitor, which is why the method is synchronized.
				m_fatal_error_received	= true;
				m_fatal_error_processed	= true;
				m_errres = err;
			}
			
			// clear local access members
			this.clearAccessMembers();
			this.notifyAll();
	}

	protected synchronized void processAbort()
	{
			m_abort_processed = true;
			notifyAndClear(null);
	}

	protected synchronized void processError(ErrorResult err)
	{
			// Unlike notifyAndClear, access members are kept. A null err keeps any error recorded
			// earlier.
			m_fatal_error_received	= true;
			m_fatal_error_processed	= true;
			if(err != null)
				m_errres = err;
			this.notifyAll();
	}

	/**
	 * Resets the request numbers
	 */
	void reInit()
	{
			m_sentRequestNumber		= -1;
			m_receivedRequestNumber	= -1;
	}
	
	/**
	 * Records the error and clears the access members without waking the waiting threads
	 *
	 * @param err ErrorResult the error result to be recorded
	 */
	protected synchronized void recordErrorAndClear(ErrorResult err)
	{
		// Marks the error as received but not processed and wakes nobody, so waitTilPushDone ends
		// at its next timeout while waitTilDone keeps waiting.
		m_fatal_error_received	= true;
		m_errres = err;
		this.clearAccessMembers();
	}

	/**
	 * dummy refresh method, always returns 1
	 */
	public int refresh(boolean ref_data, GroupResultSet rowdata, ShortHolder rseqno)
	{
		return 1;
	}
	
	/**
	 * Applies the result sets of the group to the snapshot tables and, when the
	 *		transaction flag is set, commits and acknowledges
	 *
	 * @param rowdata GroupResultSet
	 * @param requestNumber int
	 */
	public void refresh_req(GroupResultSet rowdata, int requestNumber)
	{
		try
		{
				// present debug info if debug switch is on
				if(m_repapi.m_debug_switch)
				{
					System.out.println("refresh_req");
					if(m_remote != null)
						System.out.println("group result set - " + rowdata.toString());
					System.out.println("request number - " + requestNumber);
				}
				new RepAPITest(m_repapi).executeEvent(11);
				if(m_abort_received)
				{
					if((rowdata.flg & 1) > 0)
						processAbort();
					return;
				}
				else if(m_fatal_error_received)
				{
					if((rowdata.flg & 1) > 0)
						processError(null);
					return;
				}

				// apply each result set as delete, insert or upsert

				int i = 0;	// initialize this to zero
				FDSObject snap = null;
				try
				{
					for(i=0; i < rowdata.numrslts; ++i)
					{
						// The last snapshot used is cached across result sets and calls. A purge
						// happens only when switching to a snapshot, so repeated purge flags on
						// one snapshot in a row purge it once.
						if(m_last_saccess != null && m_last_saccess.m_snap_id == rowdata.rsltsets[i].snapid)
							snap = m_last_saccess.m_table;
						else
						{
							// get the snapshot table
							m_last_saccess = m_refgrp.getSnaplistElement(rowdata.rsltsets[i].snapid);
							snap = m_last_saccess.m_table;
							// purge if flags say so
							if(((rowdata.rsltsets[i].flags & 0x200) > 0))
							{
								new RepAPITest(m_repapi).executeEvent(12);
								if(m_abort_received)
								{
									if((rowdata.flg & 1) > 0)
										processAbort();
									return;
								}
								snap.purge();
							}
						}
						
						ResultSet rs = rowdata.rsltsets[i];
	
						// check for abort
						new RepAPITest(m_repapi).executeEvent(13);
						if(m_abort_received)
						{
							if((rowdata.flg & 1) > 0)
								processAbort();
							return;
						}

						// slam the data into the dang db
						if((rs.flags & 2) > 0)
							snap.delete(rs);
						else if((rs.flags & 4) > 0)
						{
							if((rs.flags & 0x40) == 0)
								snap.insert(rs);
							else
							{
								// With bit 0x40 set, an insert that fails on the primary key is
								// skipped and the remaining result sets still run. Any other
								// failure still ends the loop.
								try	{
									snap.insert(rs);
								}
								catch(PKException e){	}
							}
						}
						else if((rs.flags & 8) > 0)
							snap.upsert(rs);

						// do the lob data if there is data
						if((rs.flags & 1) > 0)
						{
							int nlob_columns = 0;
							long[] length = new long[snap.m_tmd.numcols];
							short[] column_nums = new short[snap.m_tmd.numcols];
							short ncols = (short)snap.m_tmd.numcols;
							int[] positions = ResultSetFactory.decodeLengths(rs, ncols);
							// For each lob-typed column n (1-based), finds the slot c where
							// rs.cold.pos[c] equals n and takes the decoded length from that slot.
							// With pos {1,3,5} and lobs at columns 3 and 5, column_nums becomes
							// {3,5} and length becomes {positions[1], positions[2]}. A result set may
							// carry fewer columns than the table.
							for(short n = 1; n <=ncols;++n)
								if( (snap.m_tmd.cols[n-1].dty == 113) || (snap.m_tmd.cols[n-1].dty == 112) )	// either blob or clob
									for(short c=0; c < rs.cold.pos.length; ++c)
										if (rs.cold.pos[c] == n)
										{
											length[nlob_columns] = positions[c];
											column_nums[nlob_columns] = n;
											nlob_columns++;
											break;
										}
							// A new LobInfo is built for every result set that carries lob data,
							// so only the last such result set of the call is seen by the lob
							// requests that follow. Its tracker stays null until the first chunk
							// arrives.
							m_Local_lob_info = new LobInfo(snap, nlob_columns, rs.cold.lobflg, rs.cold.pos, column_nums, rs.cold.lob_offset, length, (rs.flags & 0x2000) != 0);
						}
					}
				}
				catch(Throwable ioe)
				{
					if(m_repapi.m_debug_switch)
					{
						System.out.println("REFRESH");
						ioe.printStackTrace();
					}

					// make up an error
					ErrorResult err = new ErrorResult(new String[]{"C", RepAPIException.msg(315, null, new String[]{ioe.getMessage()})}, rowdata.groupid, rowdata.rsltsets[i].snapid, 0, (short)m_refgrp.getRSN(), (byte)4);
					if(m_remote != null)
						if((rowdata.flg & 1) > 0)
							m_remote.ack((short)m_refgrp.getRSN(), err);
						else
							m_remote.error(err);
					if((rowdata.flg & 1) > 0)
						processError(err);
					else
						recordErrorAndClear(err);
					return;
				}

				if((rowdata.flg & 1) > 0)
				{
					i = 0;
					try
					{
						// use the group seqno sent with the call if there is one,
						//		otherwise increment
						if(rowdata.seqno != 0)
							m_refgrp.setRSN(rowdata.seqno);
						else
							m_refgrp.setRSN(m_refgrp.getRSN()+1);
						int[] intarray = new int[]{m_refgrp.m_rgid};
						short[] pos = new short[]{1, 3};
						ResultSet RefRS = ResultSetFactory.createSingleRow(pos, new Object[]{intarray, m_repapi.m_master_name}, m_repapi.m_diffchset);
						RSTracker rst = new RSTracker();
						ResultSet refRS = m_local.m_refgrp_tab.fetch(new short[]{1, 2, 3, 4, 5}, RefRS, null, rst);
						// The refresh group row ends with two integer columns: the transaction
						// number goes eight bytes from the end and the group sequence number four
						// bytes from the end. For a 60-byte buffer these are offsets 52 and 56.
						ResultSetFactory.setIntegerColumn(refRS.buf, refRS.buf.length-8, m_last_transaction);
						ResultSetFactory.setIntegerColumn(refRS.buf, refRS.buf.length-4, m_refgrp.getRSN());
						new RepAPITest(m_repapi).executeEvent(14);
						if(m_abort_received)
						{
							if((rowdata.flg & 1) > 0)
								processAbort();
							return;
						}
						m_local.m_refgrp_tab.update(refRS);
						pos			= new short[]{1, 1, 3};
						intarray = new int[3];
						intarray[1] = m_last_transaction;
						ResultSet RepQRS = ResultSetFactory.createSingleRow(pos, new Object[]{intarray}, m_repapi.m_diffchset, RefRS, RefRS.cold);
						snap = null;
						for(i=0; i < m_refgrp.getSnaplistSize(); ++i)
						{
							SnapAccess snapa = m_refgrp.getSnaplistElementAt(i);
							ResultSetFactory.setIntegerColumn(RepQRS.buf, 8, snapa.m_snap_id);
							rst = new RSTracker();
							ResultSet RepQdRS = m_local.m_repQ_tab.fetch(RQPK, RepQRS, null, rst);
							if(RepQdRS != null)
							{
								new RepAPITest(m_repapi).executeEvent(15);
								if(m_abort_received)
								{
									if((rowdata.flg & 1) > 0)
										processAbort();
									return;
								}
								// The delete must use the key columns, so the fetched row's
								// positions are replaced with RQPK.
								RepQdRS.cold.pos = RQPK;
								m_local.m_repQ_tab.delete(RepQdRS);
								while(rst.m_RSmore)
								{
									RepQdRS = m_local.m_repQ_tab.fetch(RQPK, RepQRS, null, rst);
									new RepAPITest(m_repapi).executeEvent(16);
									if(m_abort_received)
									{
										if((rowdata.flg & 1) > 0)
											processAbort();
										return;
									}
									RepQdRS.cold.pos = RQPK;
									m_local.m_repQ_tab.delete(RepQdRS);
								}
							}
						}
						new RepAPITest(m_repapi).executeEvent(17);
						if(m_abort_received)
						{
							if((rowdata.flg & 1) > 0)
								processAbort();
							return;
						}
						// hammer the tables ... try to anyway, whine about not being able if it come to that
						m_local.m_fdsa.commit();
					}
					catch(Throwable ioe)
					{
						if(m_repapi.m_debug_switch)
						{
							System.out.println("REFRESH_COMMIT");
							ioe.printStackTrace();
						}
						// make up an error
						ErrorResult err = new ErrorResult(new String[]{"C", RepAPIException.msg(301, null, new String[]{ioe.getMessage()})}, rowdata.groupid, 0, 0, (short)m_refgrp.getRSN(), (byte)4);
						if(m_remote != null)
							if((rowdata.flg & 1) > 0)
								m_remote.ack((short)m_refgrp.getRSN(), err);
							else
								m_remote.error(err);
						if((rowdata.flg & 1) > 0)
							processError(err);
						else
							recordErrorAndClear(err);
						return;
					}
				
					// send an asynch ack and continue
					if(m_remote != null)
						m_remote.ack((short)m_refgrp.getRSN(), NULERRES);	// transaction on, so no error

					// Setting m_ack_sent is what lets waitTilDone return after a successful
					// commit.
					m_ack_sent = true;
					wakeAll();
				}
		}
		catch(Throwable ioe)
		{
		    if(m_repapi.m_debug_switch)
		    {
		    	System.out.println("REFRESH");
		    	ioe.printStackTrace();
		    }
		    // make up an error
		    ErrorResult err = new ErrorResult(new String[]{"C", RepAPIException.msg(315, null, new String[]{ioe.getMessage()})}, rowdata.groupid, 0, 0, (short)m_refgrp.getRSN(), (byte)4);
		    if(m_remote != null)
		    	m_remote.error(err);
		    if((rowdata.flg & 1) > 0)
				processError(err);
			else
				recordErrorAndClear(err);
		    return;
		}
	}

	/**
	 * Updates or inserts the row of the result set, returns the operation done
	 *		or 69 on abort or error
	 */
	public byte refresh_req_result(ResultSet rowdata)
	{
		FDSObject snap = null;
		if(m_repapi.m_debug_switch)
		{
			System.out.println("refresh_req_result");
			if(m_remote != null)
				System.out.println("result set - " + rowdata.toString());
		}

		try
		{
				// switch to the snapshot of this result set if it changed
				if(m_last_saccess.m_snap_id != rowdata.snapid)
					m_last_saccess = m_refgrp.getSnaplistElement(rowdata.snapid);
				snap = m_last_saccess.m_table;
				// The row starts with no lob columns. send_lob_req_c must supply the column
				// delineator before the chunks of this row are applied.
				m_Local_lob_info = new LobInfo(snap, (rowdata.flags & 0x2000) != 0);

				// check for abort
				new RepAPITest(m_repapi).executeEvent(18);
				if(m_abort_received)
				{
					processAbort();
					return 69;
				}
				else if(m_fatal_error_received)
				{
					processError(null);
					return 69;
				}

				// update the row, or insert it if the insert flag is set
				if((rowdata.flags & 0x40) == 0)
						snap.update(rowdata);
				else
						snap.insert(rowdata);
		}
		catch(Throwable ioe)
		{
			// A key failure on update falls back to an insert and reports it as an insert. A key
			// failure on a requested insert returns 78 without raising an error.
			if(ioe instanceof PKException)
			{
				if((rowdata.flags & 0x40) == 0)
				{
					try	{
						// update failed on the primary key, try an insert
						new RepAPITest(m_repapi).executeEvent(19);
						if(m_abort_received)
						{
							processAbort();
							return 69;
						}
						snap.insert(rowdata);
						return 73;
					}
					catch(IOException idoe)	{
						if(m_repapi.m_debug_switch)
							idoe.printStackTrace();
						ErrorResult err = new ErrorResult(new String[]{"C", RepAPIException.msg(303, new String[]{(snap.m_schema.equals("") ? "" : snap.m_schema + ".") + snap.m_name}, new String[]{idoe.getMessage()})}, m_refgrp.m_rgid, rowdata.snapid, 0, (short)m_refgrp.getRSN(), (byte)4);
						if(m_remote != null)
							m_remote.error(err);
						processError(err);
						return 69;
					}
				}
				return 78;
			}

			// make up an error
			ErrorResult err = new ErrorResult(new String[]{"C", RepAPIException.msg((((rowdata.flags & 0x40) == 0) ? 302 : 303), new String[]{(snap.m_schema.equals("") ? "" : snap.m_schema + ".") + snap.m_name}, new String[]{ioe.getMessage()})}, m_refgrp.m_rgid, rowdata.snapid, 0, (short)m_refgrp.getRSN(), (byte)4);
			if(m_remote != null)
				m_remote.error(err);
			processError(err);
			return 69;
		}

		// The return value reports the operation done: 85 after an update and 73 after an insert.
		// 69 is returned on abort or error.
		if((rowdata.flags & 0x40) == 0)
			return 85;
		else
			return 73;
	}

	/**
	 * Rolls back the local data store and puts this object back on the idle stack
	 */
	void rollback() throws RepAPIException
	{
			// clear the local stuff
		this.clearAccessMembers();
		// Must run while m_repapi is still set, since it removes this object from m_repapi.m_FDSi.
		this.clearCompletionStatus();
		try
		{
				new RepAPITest(m_repapi).executeEvent(20);
				m_local.m_fdsa.rollback();
		}
		catch(Throwable ioe)
		{
				if(m_repapi.m_debug_switch)
					ioe.printStackTrace();
				// The object goes back on the idle stack even when the rollback fails, before the
				// exception is thrown.
				m_repapi.m_FDSs.push(this);
				m_repapi = null;
				throw new RepAPIException(608, null, new String[]{ioe.getMessage()});
		}
		// put me back on the idle stack and clear our repapi pointer
		m_repapi.m_FDSs.push(this);
		m_repapi = null;
	}

	/**
	 * Inserts a chunk of lob data into the current lob of the current row
	 */
	public void send_lob_req(byte[] big_buf, int requestNumber)
	{
		try
		{
				// present debug info if debug switch is on
				if(m_repapi.m_debug_switch)
				{
					System.out.println("send_lob_req");
					System.out.println("big buf - " + big_buf);
					System.out.println("request number - " + requestNumber);
				}

				new RepAPITest(m_repapi).executeEvent(21);	// slip an abort before the lob push
				if((m_abort_received) || (m_fatal_error_received))
					// an error here should have been detected elsewhere
					return;

				// The tracker is created on the first chunk of a row and dropped after the last
				// lob, so the next row's first chunk builds a new one.
				if(m_Local_lob_info.m_current_LOBTracker == null)
				{
					m_Local_lob_info.m_current_LOBTracker = new LOBTracker();
					m_Local_lob_info.m_current_LOBTracker.m_LOB_current_offset = 0;
					m_Local_lob_info.m_current_LOBTracker.m_LOB_beginning_offset = m_Local_lob_info.m_lob_offset[m_Local_lob_info.m_current_lob_number];
				}

				// Null and empty lobs before the current one take no chunks, so they are written
				// before this chunk is applied.
				insertNullEmptyLob();
				if(m_Local_lob_info.m_current_lob_number < m_Local_lob_info.m_nlob_columns)
				{
					short pos = m_Local_lob_info.m_column_nums[m_Local_lob_info.m_current_lob_number];

					// put the chunk data into the lob tracker everything else unchanged
					m_Local_lob_info.m_current_LOBTracker.m_LOBchunksize = big_buf.length;
					m_Local_lob_info.m_current_LOBTracker.m_LOBsize = m_Local_lob_info.m_length[m_Local_lob_info.m_current_lob_number];

					// now make the FDSObject do it
					insertLob(pos, big_buf, m_Local_lob_info.m_current_LOBTracker);
					
					// update the lob tracker
					m_Local_lob_info.m_current_LOBTracker.m_LOB_current_offset += m_Local_lob_info.m_current_LOBTracker.m_LOBchunksize;
					// The lob ends once the bytes written since its beginning offset reach its
					// size. The current offset counts them from 0 whatever the beginning offset,
					// so with a size of 250 it ends after chunks of 100, 100 and 50.
					m_Local_lob_info.m_current_LOBTracker.m_end_of_LOB = 
							m_Local_lob_info.m_current_LOBTracker.m_LOB_current_offset >=
							m_Local_lob_info.m_current_LOBTracker.m_LOBsize;

					if(m_Local_lob_info.m_current_LOBTracker.m_end_of_LOB)
					{
						// bump to next lob and reset the LOB tracker
						m_Local_lob_info.m_current_lob_number++;
						if(m_Local_lob_info.m_current_lob_number < m_Local_lob_info.m_nlob_columns)
						{
							m_Local_lob_info.m_current_LOBTracker.m_LOB_current_offset = 0;
							m_Local_lob_info.m_current_LOBTracker.m_LOB_beginning_offset = m_Local_lob_info.m_lob_offset[m_Local_lob_info.m_current_lob_number];
							// Any null or empty lobs after the finished one are written now,
							// because no chunk will arrive for them.
							insertNullEmptyLob();	// this will check for anything left of this lob on this changed record
						}
						else
							m_Local_lob_info.m_current_LOBTracker = null;
					}
				}
				return;
		}
		catch(Throwable ioe)
		{
		    if(m_repapi.m_debug_switch)
		    {
		    	System.out.println("SEND_LOB");
		    	ioe.printStackTrace();
		    }
		    ErrorResult err = new ErrorResult(new String[]{"C", RepAPIException.msg(305, null, new String[]{ioe.getMessage()})}, 0, 0, 0, (short)m_refgrp.getRSN(), (byte)4);
		    if(m_remote != null)
		    	m_remote.error(err);
			recordErrorAndClear(err);
		    return;
		}
	}

	/**
	 * Sets up the lob info from the column delineator if given, then inserts the chunk
	 */
	public void send_lob_req_c(byte[] big_buf, ColumnDelineator cold, int requestNumber)
	{
		try
		{
			// present debug info if debug switch is on
			if(m_repapi.m_debug_switch)
			{
				System.out.println("send_lob_req_c");
				System.out.println("big buf - " + big_buf);
				System.out.println("Column Delineator - " + cold.toString());
				System.out.println("request number - " + requestNumber);
			}
			new RepAPITest(m_repapi).executeEvent(22);	// outflank the lob push
			if((m_abort_received) || (m_fatal_error_received))
			// an error here should have been detected elsewhere
				return;
			if(cold != null)
			{
				int nlob_columns = cold.pos.length;
				long[] length = new long[nlob_columns];
				int[] positions = null;
				
				try
				{
						new RepAPITest(m_repapi).executeEvent(23);	// outflank the lob push for the first time
						// Lengths are decoded according to the normalized flag taken from bit
						// 0x2000 of the row's flags.
						positions	= ResultSetFactory.decodeLengths(nlob_columns, cold.len, m_Local_lob_info.m_normalized);
				}
				catch(Throwable ioe)
				{
					if(m_repapi.m_debug_switch)
					{
						System.out.println("send_lob_req_c");
						ioe.printStackTrace();
					}
					// put remote message
					ErrorResult err = new ErrorResult(new String[]{"C", RepAPIException.msg(321, null, new String[]{ioe.getMessage()})}, 0, 0, 0, (short)m_refgrp.getRSN(), (byte)4);
					if(m_remote != null)
						m_remote.error(err);
					recordErrorAndClear(err);
					return;
				}
				for(short n = 0; n < nlob_columns; ++n)
						length[n] = positions[n];
				// Both the positions and the column numbers come from cold.pos. The lob number is
				// not reset here, so it relies on the fresh LobInfo from refresh_req_result, whose
				// lob number starts at 0.
				m_Local_lob_info.setValues(nlob_columns, cold.lobflg, cold.pos, cold.pos, cold.lob_offset, length);
				m_Local_lob_info.m_current_LOBTracker = new LOBTracker();
				m_Local_lob_info.m_current_LOBTracker.m_LOB_current_offset = 0;
				m_Local_lob_info.m_current_LOBTracker.m_LOB_beginning_offset = m_Local_lob_info.m_lob_offset[m_Local_lob_info.m_current_lob_number];
			}
	
			send_lob_req(big_buf, requestNumber);
			return;
		}
		catch(Throwable ioe)
		{
		    if(m_repapi.m_debug_switch)
		    {
		    	System.out.println("SEND_LOB");
		    	ioe.printStackTrace();
		    }
		    ErrorResult err = new ErrorResult(new String[]{"C", RepAPIException.msg(305, null, new String[]{ioe.getMessage()})}, 0, 0, 0, (short)m_refgrp.getRSN(), (byte)4);
		    if(m_remote != null)
		    	m_remote.error(err);
			recordErrorAndClear(err);
		    return;
		}
	}

	/**
	 * Used to wait in the commit or instantiate case
	 */
	protected synchronized void waitTilDone()
	{
			while(!m_abort_processed && !m_fatal_error_processed && !m_ack_sent)
			{
				// The 10-second timeout rechecks the flags even if a wake-up is missed. Interrupts
				// are ignored, so only abort processed, error processed or ack sent ends the wait.
				try{	this.wait(10000);	}
				catch(InterruptedException e)	{				}
			}
	}

	/**
	 * Used to wait in processes that allow error processing without losing a transaction
	 */
	protected synchronized void waitTilPushDone() throws RepAPIException
	{
			while(!m_abort_received && !m_fatal_error_received && !m_ack_received)
			{
					try		{	this.wait(10000);	}
					catch(InterruptedException e)	{	}
					// After each wake-up or timeout, any stacked non-fatal errors are handed to
					// errorTransaction.
					if(!m_errt.empty())
						m_repapi.errorTransaction(this);
			}
	}

	/**
	 * Wakes all threads waiting on this object
	 */
	protected synchronized void wakeAll()
	{
		this.notifyAll();
	}

}

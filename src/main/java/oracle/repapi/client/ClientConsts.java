package oracle.repapi.client;

import oracle.repapi.joint.ColMetadata;
import oracle.repapi.joint.ErrorResult;

/**
 * Layouts of the client's system tables and the column positions used to read and write them.
 * Positions start at 1.
 */
public interface ClientConsts
{
	// REPAPI$: master (key), URL, ssl (one byte, 1 = ssl), last pushed transaction
	TableMetadata	REPAPI_METADATA		= new TableMetadata("REPAPI$", "", (short)4, new ColMetadata[]{
											new ColMetadata("MASTER", 1), new ColMetadata("URL", 1),
											new ColMetadata("SSL", 23), new ColMetadata("LAST_PUSHED", 3)},
											(short)1, new short[]{1});
	// RSESSION$: master (key), start of the session, port of the session's socket
	TableMetadata	RSESSION_METADATA	= new TableMetadata("RSESSION$", "", (short)3, new ColMetadata[]{
											new ColMetadata("MASTER", 1), new ColMetadata("STARTED", 12),
											new ColMetadata("PORT", 3)},
											(short)1, new short[]{1});
	// REFGROUP$: group id, name, master, transaction at the last refresh, refresh sequence number; key {1, 3}
	TableMetadata	REFGRP_METADATA		= new TableMetadata("REFGROUP$", "", (short)5, new ColMetadata[]{
											new ColMetadata("GROUP_ID", 3), new ColMetadata("NAME", 1),
											new ColMetadata("MASTER", 1), new ColMetadata("LAST_REFRESH", 3),
											new ColMetadata("REFRESH_SEQUENCE", 3)},
											(short)2, new short[]{1, 3});
	// SNAPSHOT$: snapshot id, name, schema, flag, group id, master; key {1, 6}
	TableMetadata	SNAPSHOT_METADATA	= new TableMetadata("SNAPSHOT$", "", (short)6, new ColMetadata[]{
											new ColMetadata("SNAPSHOT_ID", 3), new ColMetadata("NAME", 1),
											new ColMetadata("SCHEMA", 1), new ColMetadata("FLAG", 23),
											new ColMetadata("GROUP_ID", 3), new ColMetadata("MASTER", 1)},
											(short)2, new short[]{1, 6});
	// RSITE$: master (key), site name, site id (-1 until the master gives one)
	TableMetadata	RSITE_METADATA		= new TableMetadata("RSITE$", "", (short)3, new ColMetadata[]{
											new ColMetadata("MASTER", 1), new ColMetadata("SITE_NAME", 1),
											new ColMetadata("SITE_ID", 3)},
											(short)1, new short[]{1});
	// LOB$_master: the LOB values of queued rows
	ColMetadata[]	LOB_CD				= {new ColMetadata("TRANID", 3), new ColMetadata("SEQNO", 3),
											new ColMetadata("SNAPSHOT_ID", 3), new ColMetadata("COLUMN_NO", 3),
											new ColMetadata("LOB_FLAG", 23), new ColMetadata("DATA", 113)};
	// REPAPI_QUEUE$_master: transaction, sequence number, snapshot id, DML type ('I', 'U' or 'D'),
	// key image, time of change, new-values image, old-values image
	ColMetadata[]	REPQ_CD				= {new ColMetadata("TRANID", 3), new ColMetadata("SEQNO", 3),
											new ColMetadata("SNAPSHOT_ID", 3), new ColMetadata("DML", 23),
											new ColMetadata("KEY_IMAGE", 23), new ColMetadata("CHANGED", 12),
											new ColMetadata("NEW_IMAGE", 23), new ColMetadata("OLD_IMAGE", 23)};

	short[]	SNAP_SNF				= {1, 2, 3, 4};		// SNAPSHOT$: id, name, schema, flag
	short[]	ALLC					= {1, 2, 3, 4, 5};	// every REFGROUP$ column
	short[]	SALLC					= {1, 2, 3, 4, 5, 6};	// every SNAPSHOT$ column
	short[]	RG						= {2};				// REFGROUP$ name
	short[]	MRG						= {2};				// REFGROUP$ name, fetched and sorted
	short[]	REFGROUP_MASTER_COLUMN	= {3};				// REFGROUP$ master
	short[]	COLUMN1					= {1};				// REPAPI$ master
	short[]	COLUMN2					= {2};				// REPAPI$ URL
	short[]	REPAPI_URL_SSL			= {2, 3};			// REPAPI$ URL and ssl
	short[]	SPK						= {5};				// queue key image
	short[]	RQPK					= {1, 2};			// queue key: transaction, sequence number

	ErrorResult	NULERRES		= new ErrorResult(new String[0], 0, 0, 0, (short)0, (byte)0);
	byte[]		NULLINBYTES		= null;
	byte[]		ZEROINBYTES		= {0, 0, 0, 0};
	byte[]		ONEBYTE			= {1};
	byte[]		ZEROBYTE		= {0};
}

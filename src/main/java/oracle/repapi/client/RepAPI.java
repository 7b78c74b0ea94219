/*
 * Drives the client side of replication between local stores reached through FDSAccess objects and
 * one named master. The constructor opens each access, locates its metadata tables, records a
 * session row whose listening port lets a later instance detect a live one, resolves the site and
 * the master URL and, when asked, logs each access into its own remote session. Accesses are
 * pooled as AllA objects in m_FDSs: operations pop one with getAccess and push it back, and
 * abortOrRemote turns abort or error flags into exceptions. Push reads queued transactions and
 * sends them, with LOB chunks, to the master; close releases everything.
 */
package oracle.repapi.client;

import com.visigenic.vbroker.orb.ORB;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Stack;
import java.util.Vector;

import javax.naming.CommunicationException;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import oracle.aurora.AuroraServices.LoginServer;
import oracle.aurora.client.Login;
import oracle.aurora.jndi.orb_dep.Orb;
import oracle.aurora.jndi.sess_iiop.ServiceCtx;
import oracle.aurora.jndi.sess_iiop.SessionCtx;
import oracle.repapi.joint.ErrorResult;
import oracle.repapi.joint.GroupResultSet;
import oracle.repapi.joint.RefreshGroup;
import oracle.repapi.joint.RepAPIConditionals;
import oracle.repapi.joint.RepAPIContext;
import oracle.repapi.joint.RepAPIException;
import oracle.repapi.joint.RepAPIVersion;
import oracle.repapi.joint.ResultSet;
import oracle.repapi.joint.ResultSetFactory;
import oracle.repapi.joint.string_bufHolder;
import oracle.repapi.serverstub.RS;

import org.omg.CORBA.BOA;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;

/**
 * One instance serves one canonical master name, which keys its session row, its site row and its
 * REPAPI$ row and names its queue and LOB tables. The static fields below are shared by every
 * instance in the process, so each new instance overwrites them.
 */
public final class RepAPI implements ClientConsts, RepAPIConditionals {

/**
 * Site name read from RSITE$ for this master, or generated as "REPSITE_" plus the current
 * milliseconds when no row exists; sent to the master in every set_context call.
 */
private String m_site_name;
/**
 * Holds -1 when the site row was just created; after the first set_context the master's id
 * replaces it and store_site_id writes it back to RSITE$.
 */
private int m_site_id;
/**
 * Canonical master name from canonicalize; it is also the key column of the REPAPI$, RSESSION$ and
 * RSITE$ rows this instance reads and writes.
 */
protected String m_master_name;
/**
 * Either given to the constructor or read from REPAPI$; null is allowed until a connection is
 * requested.
 */
private String m_master_URL;
private boolean m_master_ssl;
/**
 * Service part of the URL up to the slash that follows "//"; set only when the constructor
 * connects and reused by later logins.
 */
private String m_master_service;
/**
 * Object name after that slash, activated inside the remote session.
 */
private String m_master_obj;
/**
 * Master credentials kept for logging extra accesses in and for the re-login done by
 * abortOrRemote.
 */
private String m_master_uid;
private String m_master_pwd;
private static String s_local_dbid;
/**
 * Character-set id read from the first access, sent to the master in set_context;
 * offlineInstantiate also replaces it.
 */
private static short s_chset = 0; 
/**
 * True when the master reports a different character set; passed to ResultSetFactory when building
 * or decoding rows so strings are converted.
 */
protected boolean m_diffchset = false;
private static String s_local_uid;
private static String s_local_pwd;
/**
 * ORB and BOA are created only when the constructor connects; the BOA registers each AllA so the
 * master can call back into it.
 */
ORB m_orb;
BOA m_boa;
/**
 * True while a push holds the lock; changed only under this object's monitor by testSetPushLock
 * and clearPushLock.
 */
private boolean m_push_lock= false;
/**
 * Pool of idle accesses. getAccess pops one and marks it as owned; the code that took it pushes it
 * back, including abortOrRemote on its error paths.
 */
protected Stack m_FDSs = new Stack(); 
/**
 * Accesses used by createRefreshGroup and offlineInstantiate are pushed here so abortProcess and
 * close can reach them while they work.
 */
protected Stack m_FDSi = new Stack(); 
/**
 * Registry of RefGrp objects, one per group id, filled by createRefreshGroup and getRefreshGroup
 * and trimmed by a successful dropRefreshGroup.
 */
private Stack m_refgroups = new Stack(); 
/**
 * Thresholds handed to each store through setThresholds and to the master through set_context.
 */
private int m_refresh_threshold;
private int m_lob_threshold;
private int m_trace_vector;
/**
 * Becomes true only after the first access's set_context succeeds; it gates every remote call in
 * the drop, abort and list methods.
 */
private boolean m_is_connected = false;
protected boolean m_debug_switch = false;
/**
 * Metadata for the per-master LOB and queue tables; built from the master name so locate can
 * create or find them by that name.
 */
protected TableMetadata m_lob_metadata = null;
protected TableMetadata m_repQ_metadata = null;
/**
 * The first access, which holds the site metadata; close uses it to commit the session-row delete.
 */
private FDSAccess m_fdsa = null;
/**
 * Set to null when another live instance owns the session row, so close does not delete that
 * instance's row.
 */
private FDSObject m_rsession_tab = null;
/**
 * Volatile because the socket thread polls it; close sets it once, so its body runs only once and
 * the thread leaves its accept loop.
 */
volatile boolean m_close_run = false;
/**
 * Zero means no server socket was opened; close then skips the wake-up connection.
 */
private int m_server_port = 0;
private ServerSocket m_serversocket= null;

/**
** Constructor.  It is not connected to the master and uses the default 
** thresholds of 4096.
** {@link #RepAPI(FDSAccess[], String, String, String, String, String, String, String,
**               int, int, boolean, boolean, int, boolean)}
*/
public RepAPI(FDSAccess[] fdsa, String dbid, String luid, String lupw,
                   String master, String muid) throws RepAPIException {
   
                          // Passes connect false and a null master password, so no login happens;
                          // with a null URL the master URL is looked up in REPAPI$, and a
                          // placeholder row is inserted when the master is missing.
                          this(fdsa, dbid,
                               luid, lupw,
                               muid, null,
                               master, null,
                               4096, 4096,
                               false, false,
			       0, false);
}

/**
** Constructor.  It connects to the master and uses the default 
** thresholds of 4096.
** {@link #RepAPI(FDSAccess[], String, String, String, String, String, String, String,
**               int, int, boolean, boolean, int, boolean)}
*/
public RepAPI(FDSAccess[] fdsa, String dbid, String luid, String lupw,
                   String muid, String mupw, String master) throws RepAPIException {
   
                          // Asks for a connection with a null URL, so the URL must already be
                          // stored in REPAPI$ for this master, or the constructor fails with 106.
                          this(fdsa, dbid,
                               luid, lupw,
                               muid, mupw,
                               master, null,
                               4096, 4096,
                               true, false,
			       0, false);
}

/**
** Constructor without tracing and client side debugging.
** {@link #RepAPI(FDSAccess[], String, String, String, String, String, String, String,
**               int, int, boolean, boolean, int, boolean)}
*/
public RepAPI(FDSAccess[] fdsa, String dbid, String luid, String lupw,
                   String muid, String mupw, String master, String url,
                   int rthresh, int lthresh, boolean connect, boolean ssl) 
		   throws RepAPIException {
		   
                          // Fixes the trace flags at zero and turns client debugging off.
                          this(fdsa, dbid,
                               luid, lupw,
                               muid, mupw,
                               master, url,
                               rthresh, lthresh,
                               connect, ssl,
			       0, false);
}

/**
** Constructor.
**
** @param fdsa array of fdsaccess's; the first one holds the site metadata
** @param dbid local database name
** @param luid local user id
** @param lupw local user password
** @param muid master user id
** @param mupw master password
** @param master name of master database
** @param url url of the master
** @param rthresh rs push threshold
** @param lthresh LOB push threshold
** @param connect true if client is to connect to master
** @param ssl true if ssl
** @param trace tracing flags
** @param debug_on client side debugging mode
*/
public RepAPI(FDSAccess[] fdsa, String dbid, String luid, String lupw,
                   String muid, String mupw, String master, String url, 
                   int rthresh, int lthresh, boolean connect, boolean ssl,
		   int trace, boolean debug_on) throws RepAPIException {
   
			  
	// These argument checks run before the try block, so a failure here opens nothing and does not
	// call close.
	if ((fdsa == null) || (fdsa.length == 0))
		throw new RepAPIException(116, null, null);
    	if (master == null) throw new RepAPIException(104, null, null);
	if (muid == null) throw new RepAPIException(105, null, null);
	
	AllA tmp_alla;
	// Unquoted names are upper-cased and quoted ones keep their case: "m1" gives "M1" while
	// "\"m1\"" gives "m1"; the per-master table names below use the result.
	m_master_name = canonicalize(master);
	m_lob_metadata = new TableMetadata("LOB$_"+m_master_name, "",
	                   (short)6, LOB_CD, (short)0, null);
	m_repQ_metadata = new TableMetadata("REPAPI_QUEUE$_"+m_master_name, "",
	                   (short)8, REPQ_CD, (short)0, null);
	m_master_URL = url;
        m_master_ssl = ssl;
	// Static, so every new instance overwrites the local database name and credentials for all
	// instances.
	s_local_dbid = dbid;
	s_local_uid = luid;
	s_local_pwd = lupw;
	m_master_uid = muid;
	m_master_pwd = mupw;
	m_refresh_threshold = rthresh;
	m_lob_threshold = lthresh;
        m_debug_switch = debug_on;
	m_trace_vector = trace;
	// The first access is pooled at once but still used through tmp_alla; everything up to the
	// first commit, session and site rows included, goes through it.
	m_fdsa = fdsa[0];
	tmp_alla = (AllA)m_FDSs.push(new AllA(fdsa[0])); 
	tmp_alla.m_repapi = this; 
	FDSObject site_table;
	RS rs = null;
	try {

	    // The store must be opened before thresholds are set or tables are located.
	    tmp_alla.m_local.m_fdsa.open(luid, lupw, dbid);			    
	    
	    tmp_alla.m_local.m_fdsa.setThresholds(rthresh, lthresh);
	    
	    // first external entity is the master.  needed for site creation
	    
	    tmp_alla.m_local.m_repapi_tab = tmp_alla.m_local.m_fdsa.locate("REPAPI$", "",
	                     REPAPI_METADATA);
	    // Only the first access locates RSESSION$; the extra accesses in the loop below never
	    // touch it.
	    m_rsession_tab = tmp_alla.m_local.m_fdsa.locate("RSESSION$", "",
	                     RSESSION_METADATA);
	    tmp_alla.m_local.m_refgrp_tab = tmp_alla.m_local.m_fdsa.locate("REFGROUP$", "", 
	                     REFGRP_METADATA);
	    tmp_alla.m_local.m_snap_tab = tmp_alla.m_local.m_fdsa.locate("SNAPSHOT$", "", 
	                     SNAPSHOT_METADATA);
	    tmp_alla.m_local.m_repQ_tab = 
	                   tmp_alla.m_local.m_fdsa.locate("REPAPI_QUEUE$_"+m_master_name, "",
			     m_repQ_metadata);
	    tmp_alla.m_local.m_lob_tab = tmp_alla.m_local.m_fdsa.locate("LOB$_"+m_master_name, "",
	                     m_lob_metadata);
			     
						     
            // Port 0 lets the system pick a free port; the port is stored in the session row so
            // another instance for the same master can probe it.
            m_serversocket = new ServerSocket(0);
	    m_server_port = m_serversocket.getLocalPort();    
	    // Session row: column 1 the master name, column 2 the creation time, column 3 the
	    // listening port.
	    ResultSet rsession_row = ResultSetFactory.createSingleRow(new short[]
	                {1, 2, 3}, new Object[] {m_master_name,
			  new GregorianCalendar(), new int[]{m_server_port}});
            // A primary-key failure means a session row for this master already exists.
            try {
		     m_rsession_tab.insert(rsession_row);
	    }  catch (PKException p) {
	  	 // a session row exists already; it is stale only if its port does not answer
	  	 boolean caught = false;
		 ResultSet rsession_row2 = ResultSetFactory.createSingleRow(new short[]
						 			{1}, new Object[] {m_master_name});
		 // Reads back the port stored in the existing row.
		 ResultSet portrs = m_rsession_tab.fetch(new short[]{3}, rsession_row2,
		               null, new RSTracker());
		 Socket clientsocket = null;
                 try {
		 new RepAPITest(this).executeEvent(34);
	         // If the stored port accepts a connection another instance is alive, so this one
	         // gives up with 115; an IOException means the row is stale and is overwritten with
	         // this instance's port.
	         clientsocket = new Socket(InetAddress.getLocalHost(), 
		         ResultSetFactory.getIntegerColumn(portrs.buf, 0));
		 }  catch (IOException e) {
		   	m_rsession_tab.update(rsession_row);
			caught = true;
		 }
		 if (!caught) {
		  	m_serversocket.close();
			clientsocket.close();
			// Clearing the table reference keeps the close run by the outer catch from deleting
			// the live instance's session row.
			m_rsession_tab = null;
			throw new RepAPIException(115, null, new String[]{p.toString()});
		 }
          }
	 			     			
            // The session row is committed before the socket thread starts answering probes.
            tmp_alla.m_local.m_fdsa.commit();
	    // The thread answers probes on the server socket until close sets m_close_run and connects
	    // once to wake it.
	    SocketThread socket_thread = new SocketThread(this);
	    socket_thread.start();
	    
	    site_table = tmp_alla.m_local.m_fdsa.locate("RSITE$", "", 
	    	  	   RSITE_METADATA);
		  
	    // Sets m_site_name and m_site_id, inserting a new RSITE$ row with id -1 when none exists
	    // for this master.
	    getSiteIdandName(site_table, tmp_alla);
	    
	    if (m_master_URL == null) { // when the URL is not given
		ResultSet masterRS = ResultSetFactory.createSingleRow(COLUMN1,
		                                            new Object[] {m_master_name});
                ResultSet urlRS = tmp_alla.m_local.m_repapi_tab.fetch(REPAPI_URL_SSL, 
		                                                masterRS, null, new RSTracker()); 
		if ((urlRS == null) || (urlRS.numrows == 0)) {    // when no such master
			ResultSet repapiRow = ResultSetFactory.createSingleRow(new short[]
			        {1, 2, 3, 4}, new Object[] {m_master_name, NULLINBYTES,
					ZEROINBYTES, ZEROINBYTES });
			tmp_alla.m_local.m_repapi_tab.insert(repapiRow);  	
		}
		else if ((urlRS != null) && (urlRS.numrows == 1) && (urlRS.buf != null)) {
			m_master_URL = new String(urlRS.buf, 0, urlRS.buf.length - 1);
			if (urlRS.buf[urlRS.buf.length - 1] == (byte) 1)
			    m_master_ssl = true;
			else m_master_ssl = false;
		}
	    }
	    else {  // when the URL is given
		// With a URL, REPAPI$ is searched by URL. More than one matching row, or more rows
		// pending, fails with 107, as does a single row that belongs to another master.
		ResultSet urlRS = ResultSetFactory.createSingleRow(COLUMN2, 
		                                          new Object[] {m_master_URL});
		RSTracker rst = new RSTracker();
		ResultSet masterRS = tmp_alla.m_local.m_repapi_tab.fetch(COLUMN1, urlRS, 
		                                                      null, rst);
		if ((masterRS != null) && ((masterRS.numrows > 1) || (rst.m_RSmore))) {
			tmp_alla.rollback();
		   	throw new RepAPIException(107,new String[] {m_master_URL}, null);
		}   
		if ((masterRS != null) && (masterRS.numrows == 1)) {   // url exists in REPAPI$
			if (!m_master_name.equals(new String(masterRS.buf))) {
                        	tmp_alla.rollback();
		        	throw new RepAPIException(107,new String[] {m_master_URL}, null);   
			}
		}
		else {            // url does not exist in REPAPI$
			// The URL is not stored yet, so the master's own row is fetched by name.
			masterRS = ResultSetFactory.createSingleRow(COLUMN1, 
			                                       new Object[] {m_master_name});		
			ResultSet repapiRS = tmp_alla.m_local.m_repapi_tab.fetch(new short[]
			        {1, 2, 3, 4}, masterRS, null, new RSTracker());
			
			if ((repapiRS == null) || (repapiRS.numrows == 0)) { // master not in REPAPI$
				// New row: master name, URL, the ssl flag as one byte and a zero column 4.
				repapiRS = ResultSetFactory.createSingleRow(new short[] 
				        {1, 2, 3, 4}, new Object[] {
					   m_master_name,
					   m_master_URL,
					   (m_master_ssl ? ONEBYTE : ZEROBYTE),
					   ZEROINBYTES});					   
				tmp_alla.m_local.m_repapi_tab.insert(repapiRS);
			}
			else {           // master found with another URL; store the given URL
					 // and ssl flag in its row
				ResultSetFactory.updateSingleRow(repapiRS, 2, m_master_URL);
				ResultSetFactory.updateSingleRow(repapiRS, 3, new byte[]
				                  {m_master_ssl ? (byte)1 : (byte)0});
				tmp_alla.m_local.m_repapi_tab.update(repapiRS);
			}			
		}
	    }
	    // connect to the master
	    if (connect) {
	    
	    	// A connection needs a URL of the form service/object; a missing or malformed URL
	    	// rolls back and fails with 106.
	    	if (m_master_URL == null) {
			tmp_alla.rollback();
			throw new RepAPIException(106, new String[] {"\'\'"}, null);
		}
	    	int protocolIndex = m_master_URL.indexOf("//");        
	    	if (protocolIndex < 0) {
			tmp_alla.rollback();
			throw new RepAPIException(106, new String[] {m_master_URL}, null);
		}
	    
	    	int serviceIndex = m_master_URL.indexOf("/", protocolIndex + 2);
	    	if (serviceIndex < 0) {
			tmp_alla.rollback();
			throw new RepAPIException(106, new String[] {m_master_URL}, null);
		}       
	    
	    	m_master_service = m_master_URL.substring(0, serviceIndex);
	    	m_master_obj = m_master_URL.substring(serviceIndex + 1, m_master_URL.length());
	     
	    	if ((m_master_obj == null) || (m_master_service == null)) {
			tmp_alla.rollback();
			throw new RepAPIException(106,new String[]{m_master_URL}, null);
	    	}
	      
	    	//Connect to the server.  
	    	try {
	    		// The master login runs with the given credentials; both naming failures roll back
	    		// and map to 106 with the URL.
	    		tmp_alla.m_remote = rs = loginToRemoteSession(m_master_service,
	    		                                  m_master_obj, m_master_ssl, 
							  muid, mupw, null);
	    	} catch (CommunicationException e) {
	    		tmp_alla.rollback();
			throw new RepAPIException(106, new String[] {m_master_URL}, null);
	    	} catch (NamingException e) {
	    		tmp_alla.rollback();
			throw new RepAPIException(106, new String[] {m_master_URL}, null);
	    	}
		
	    	// One ORB and BOA serve the instance; registering the access makes it callable by the
	    	// master.
	    	Properties props = new Properties();
		
	    	props.put("ORBservices", "oracle.aurora.client");
	    	m_orb = Orb.init();
	    	m_boa = m_orb.BOA_init("TSession", props);
	    	m_boa.obj_is_ready(tmp_alla);
		
		// now set the context.
		
	    	BooleanHolder CS_diff = new BooleanHolder(false);
		// The holder carries the local site id in and the master's id out.
		IntHolder svr_site_id = new IntHolder(m_site_id);
		Boolean[] pdiff = new Boolean[1];
		pdiff[0] = null;
		// getChset fills pdiff[0] with the stored charset-difference flag, or leaves it null when
		// the store has none.
		s_chset = tmp_alla.m_local.m_fdsa.getChset(pdiff);
		int scint = tmp_alla.m_remote.set_context(m_site_name, svr_site_id,
	              	                                  s_chset, tmp_alla,
		                                          RepAPIVersion.CODE_VERSION,
			                                  trace, m_refresh_threshold, 
			                    			  m_lob_threshold, CS_diff);	       		        
	    	// A zero result from set_context counts as failure and rolls back the local changes.
	    	if (scint == 0) {
			tmp_alla.rollback();				
			throw new RepAPIException(103, null,
			                          new String[]{String.valueOf(scint)});
	    	}
		// A site id of -1 means the site row was just created, so the master's id is written back.
		if (m_site_id == -1) store_site_id(svr_site_id.value, site_table);
		m_diffchset = CS_diff.value;
		// With no stored flag the master's answer is used; a stored flag that contradicts the
		// master fails with 103.
		if (pdiff[0] == null) pdiff[0] = new Boolean(m_diffchset);
		else if (pdiff[0].booleanValue() != m_diffchset) {
			tmp_alla.rollback();
			throw new RepAPIException(103, null,
			                          new String[] {pdiff[0].toString(), 
				 	                        String.valueOf(m_diffchset)});
		}
	    	// The instance counts as connected only once the first access has its context.
	    	m_is_connected = connect;    
		
	    }
	new RepAPITest(this).executeEvent(35);	    
	// Abort or error flags set by master callbacks during setup are raised here; abortOrRemote
	// always throws.
	if (tmp_alla.m_abort_received || tmp_alla.m_fatal_error_received) 
	                                         abortOrRemote(tmp_alla);
	// Commits the first access's REPAPI$ and RSITE$ changes before any extra access is opened.
	tmp_alla.m_local.m_fdsa.commit(); 
	    
        // Each extra access opens the same store and locates the same tables except RSESSION$.
        // When connecting, each gets its own remote session and context, using the site id already
        // settled by the first access.
        for (int i = 1; i < fdsa.length; i++) {  	
	    tmp_alla = (AllA)m_FDSs.push(new AllA(fdsa[i])); 
	    tmp_alla.m_repapi = this; 
	    tmp_alla.m_local.m_fdsa.open(luid, lupw, dbid);			    
	    tmp_alla.m_local.m_repapi_tab = tmp_alla.m_local.m_fdsa.locate("REPAPI$", "", 
	                     REPAPI_METADATA);
	    tmp_alla.m_local.m_refgrp_tab = tmp_alla.m_local.m_fdsa.locate("REFGROUP$", "", 
	                     REFGRP_METADATA);
	    tmp_alla.m_local.m_snap_tab = tmp_alla.m_local.m_fdsa.locate("SNAPSHOT$", "", 
	                     SNAPSHOT_METADATA);
	    tmp_alla.m_local.m_repQ_tab = 
	                   tmp_alla.m_local.m_fdsa.locate("REPAPI_QUEUE$_"+m_master_name, "",
			   				  m_repQ_metadata);
	    tmp_alla.m_local.m_lob_tab = tmp_alla.m_local.m_fdsa.locate("LOB$_"+m_master_name, "",
	                     m_lob_metadata);
								      
	    if (connect) {    		

		// Connect to the server.  	
	    	try {
	    		rs = loginToRemoteSession(m_master_service,
	        		                  m_master_obj, m_master_ssl, 
						  m_master_uid, m_master_pwd, null);
	    	} catch (CommunicationException e) {
	    		tmp_alla.rollback();
			throw new RepAPIException(106, new String[] {m_master_URL}, null);
	    	} catch (NamingException e) {
	    		tmp_alla.rollback();
			throw new RepAPIException(106, new String[] {m_master_URL}, null);
	    	}
		
		tmp_alla.m_remote = rs;
	    	// Each extra access is registered as a separate callback object.
	    	m_boa.obj_is_ready(tmp_alla);	
		
		// now set the context.
		
	    	BooleanHolder CS_diff = new BooleanHolder(false);
		IntHolder svr_site_id = new IntHolder(m_site_id);
		int scint = tmp_alla.m_remote.set_context(m_site_name, svr_site_id,
	              	                                  s_chset, tmp_alla,
		                                          RepAPIVersion.CODE_VERSION,
			                                  trace, m_refresh_threshold, 
			                    			  m_lob_threshold, CS_diff);	       		        
	    	if (scint == 0) {
			tmp_alla.rollback();				
			throw new RepAPIException(103, null,
			                          new String[]{String.valueOf(scint)});
	    	}
	    }
	}
	// After the loop tmp_alla is the last access created, the first one when only one was given,
	// so only that access gets the charset-difference flag here.
	if (m_is_connected) tmp_alla.m_local.m_fdsa.setChsetDiff(m_diffchset, m_diffchset);
	new RepAPITest(this).executeEvent(36);
	if (tmp_alla.m_abort_received || tmp_alla.m_fatal_error_received)
	                                 abortOrRemote(tmp_alla);
        }	    
	catch (Throwable ioe) {
	        close();
		if (ioe instanceof RepAPIException)
			throw (RepAPIException)ioe;
		if (m_debug_switch) ioe.printStackTrace();
		throw new RepAPIException(103, null, 
				      new String[] {ioe.getMessage()});
	}			
}

/**
 * Connects with a given URL and ssl flag, using 4096 for both thresholds and no tracing or
 * debugging.
 */
public RepAPI(FDSAccess[] fdsa, String dbid, String luid, String lupw,
                   String muid, String mupw, String master, String url, boolean ssl)
		   throws RepAPIException {

                          this(fdsa, dbid,
                               luid, lupw,
                               muid, mupw,
                               master, url,
                               4096, 4096,
                               true, ssl,
			       0, false);
}

/**
 * Converts an abort or fatal error recorded on an access into an exception; each path ends by
 * throwing. On the usual paths the local store is rolled back, the access is detached and pushed
 * back to m_FDSs first.
 */
protected void abortOrRemote(AllA FDS) throws RepAPIException {

	if (m_debug_switch) System.out.println("Entered abortOrRemote");
	// The group's link to the access is cut before the access returns to the pool.
	if (FDS.m_refgrp != null) FDS.m_refgrp.setFDSAccess(null); // the access goes back to the pool
	FDS.m_refgrp = null; // not tested after an error
	
	// When an error occurs, the errres contains the error message and the operation id.
	
	if (FDS.m_fatal_error_received) {
		RepAPIException repex;
		// Strings reported with the error: index 0 holds the error kind, index 1 the main message
		// and any later entries extra lines.
		String[] error_strings = FDS.m_errres.stk;
	        FDS.m_fatal_error_received = false;
		
		// the error kind is in error_strings[0].  C (Client) carries its message in
		// error_strings[1];  F means the remote session has to be opened again.
		
		if (error_strings[0].equals("C")) {
			FDS.clearCompletionStatus();
			try {
				new RepAPITest(this).executeEvent(37);
				if (FDS.m_local.m_repapi_tab != null) FDS.m_local.m_fdsa.rollback();
			}
			catch (Throwable ioe) {
				error_strings[0] = "C";
				error_strings[1] = 
				     RepAPIException.msg(608, null, new String[]{ioe.getMessage()});	    
			} 
			FDS.m_repapi = null;
			m_FDSs.push(FDS); 
			
			throw new RepAPIException(error_strings[1]);
		}
		// Kind "F" rebuilds the access and logs into a fresh remote session with the stored
		// credentials, then falls through to build the exception from the operation id like the
		// other kinds.
		if (error_strings[0].equals("F")) {
			FDS.reInit();
			RS rs = null;			
			try {				
				rs = loginToRemoteSession(m_master_service,
	        			                  m_master_obj, m_master_ssl, 
							  m_master_uid, m_master_pwd, null);
                
		    	} catch (CommunicationException e) {
                			throw new RepAPIException(106, new String[] {m_master_URL}, null);
		    	} catch (NamingException e) {
				throw new RepAPIException(106, new String[] {m_master_URL}, null);
		    	}
			FDS.m_remote = rs;
			BooleanHolder CS_diff = new BooleanHolder(false);
			IntHolder svr_site_id = new IntHolder(m_site_id);
	    		FDS.m_remote.set_context(m_site_name, svr_site_id, s_chset,
	                	                 FDS, RepAPIVersion.CODE_VERSION, m_trace_vector,
			     	                 m_refresh_threshold, m_lob_threshold, CS_diff);									
		}
                // Operation id 1 maps to 208, 2 to 207, 4 to 317, 8 to 318 and any other to 609.
                // Every case first joins entries 2 and up onto entry 1 with newlines, so
                // {"X","a","b"} leaves entry 1 as "a\nb".
                int id = FDS.m_errres.opid;  // set up error message
		FDS.clearCompletionStatus();
		try {
			new RepAPITest(this).executeEvent(38);
			if (FDS.m_local.m_repapi_tab != null) FDS.m_local.m_fdsa.rollback();
		}
		catch (Throwable ioe) {
			// If the rollback fails, the message is entry 0 without its first character followed
			// by the rollback error: "Fxy" gives "xy" plus that message.
			throw new RepAPIException(608, null, 
				    new String[]{new StringBuffer(error_strings[0].
				       substring(1, error_strings[0].length())).append(ioe.getMessage()).
				          toString()});
	    	}
		  
		FDS.m_repapi = null; // not tested after an error
		m_FDSs.push(FDS);
		switch(id) {
			
			//  error_strings[1] contains the default error message first,
			//  error_strings[i] (i>=2) contains those added later;
			//  they are all appended to error_strings[1]

			case 1:
				for (int i = 2; i < error_strings.length; i++) 
				    error_strings[1] = 
				      error_strings[1].concat(new StringBuffer("\n").
								 append(error_strings[i]).toString());
				repex = new RepAPIException(208, null, 
				                   new String[] {error_strings[1]});  
				break;		
			case 2:
                        	for (int i = 2; i < error_strings.length; i++)
                        	    error_strings[1] =
                        	      error_strings[1].concat(new StringBuffer("\n").
								 append(error_strings[i]).toString());					 
			    	repex = new RepAPIException(207,
			                            null, new String[] {error_strings[1]});  
			    	break;		
			case 4:
				for (int i = 2; i < error_strings.length; i++)
				    error_strings[1] =
				      error_strings[1].concat(new StringBuffer("\n").
								append(error_strings[i]).toString());
			    	repex = new RepAPIException(317, null,
			                                    error_strings);  
			    	break;		
			case 8:
				for (int i = 2; i < error_strings.length; i++)
				    error_strings[1] =
				      error_strings[1].concat(new StringBuffer("\n").
								    append(error_strings[i]).toString());					
				repex = new RepAPIException(318, null, 
		                                    error_strings);
				break;		
			default:
				for (int i = 2; i < error_strings.length; i++)
				    error_strings[1] =
				      error_strings[1].concat(new StringBuffer("\n").
								append(error_strings[i]).toString());
				repex = new RepAPIException(609, null, new String[] 
				                        {error_strings[1]});
				break;			
		}			
		throw repex;
	}
	// Reached only for a plain abort: roll back, return the access and throw 113.
	FDS.clearCompletionStatus();
	try {
		new RepAPITest(this).executeEvent(39);
		if (FDS.m_local.m_repapi_tab != null) FDS.m_local.m_fdsa.rollback();
	}
	catch (Throwable ioe) {	              
		throw new RepAPIException(608, null, 
		         new String[] {"ABORT!\n" + ioe.getMessage()});
	}
	FDS.m_repapi = null; // not tested after an error  
	m_FDSs.push(FDS);
	throw new RepAPIException(113, null, null);
}

/**
 * Asks every busy operation to stop: each locked group with an attached access, then each access
 * in m_FDSi. The master is told only while connected; each access gets its abort flag, and group
 * accesses also have waiters woken.
 */
public void abortProcess() {

	// Abort every locked refresh group and every push or callback operation
	// in progress.  When connected, the master is told to abort as well.
	  
	AllA alla;
	RefGrp rg;
	if (m_debug_switch) System.out.println("abortProcess");
	
	// abort all refresh groups
	
	for (int i = 0; i < m_refgroups.size(); i++) {
		rg = (RefGrp)(m_refgroups.elementAt(i));
		if (rg.isLocked()) {
			alla = rg.getFDSAccess();
			if (alla != null) {
				if (m_is_connected)
					alla.m_remote.abort(alla.m_refgrp.m_rgid, (byte)0);    
				alla.m_abort_received = true;
				alla.wakeAll();
			}
		}
    	}
		  
	// abort push or callback operations
		
	for (int i = 0; i < m_FDSi.size(); i++) {
		 alla = (AllA)m_FDSi.elementAt(i);
		 if (m_is_connected) alla.m_remote.abort(0, (byte)0);
		 alla.m_abort_received = true;
	 } 
}
		 		 

/**
 * Only the first group with this name is aborted when it has an access attached. Otherwise m_FDSi
 * is searched by group name, and only the first match gets the abort flag, without waking waiters.
 */
public void abortProcess(String rgname) {

	// abort refresh group rg 
	
	rgname = canonicalize(rgname);
	if (m_debug_switch) {
		System.out.println("abortProcess");
		System.out.println("refresh group - " + rgname);
	}
	AllA alla;
	RefGrp rg;
	for (int i = 0; i < m_refgroups.size(); i++) {
		rg = (RefGrp)(m_refgroups.elementAt(i));
		if (rg.m_refresh_group_name.equals(rgname)) {
			alla = rg.getFDSAccess();
			if (alla != null) {
				if (m_is_connected) alla.m_remote.abort(0, (byte)0);   
				alla.m_abort_received = true;
				alla.wakeAll();
				return;
			}
			else break;
		}
	}
				
	// abort push or callback operation
	
	for (int j = 0; j < m_FDSi.size(); j++) {
		alla = (AllA)m_FDSi.elementAt(j);		
		if (alla.m_refgrp_name.equals(rgname)) {
		   	if (m_is_connected) 
			        alla.m_remote.abort(0, (byte)0); 
		   	alla.m_abort_received = true;
			return;
		}
	}
}

/**
 * Upper-casing uses the default locale, so the result for unquoted names can depend on the
 * platform.
 */
String canonicalize(String name) {

	if (name == null) return null;
	if (name.startsWith("\"") && (name.endsWith("\"")))
		return name.substring(1, name.length() - 1);
	else return name.toUpperCase(Locale.getDefault());
}

/**
 * For each access, the metadata of every master listed in REPAPI$ is dropped first, while REPAPI$
 * and RSITE$ still exist, and then the shared tables are dropped and committed. The first failure
 * closes the open access and stops the loop, so later accesses stay untouched.
 */
public static void cleanup(FDSAccess[] fdsa, String dbid,
                           String luid, String lupw) throws RepAPIException {

	/*find and drop all master specific metadata and then drop metadata common 
	to all client repapi instantiations. */
        String[] masterNames = null;
	boolean openFlag = false;
	
	if ((fdsa == null) || (fdsa.length == 0))
		throw new RepAPIException(116, null, null);
		
	for (int i = 0; i < fdsa.length; i++) {
			
		try {
			
			// returns the master names from the REPAPI$ table
			
			masterNames = getMasterNames(fdsa[i], dbid, luid, lupw);
			
			// calling dropMasterMetadata on each to remove non-system objects
			// (REPAPI_QUEUE$_*, LOB$_*)
			
			if (masterNames != null) {
			   for (int j = 0; j < masterNames.length; j++) {
			      dropMasterMetadata(fdsa[i], dbid, luid, lupw, 
			                         masterNames[j]);     
			   }
			}
			// open this fdsaccess for writing
							
			fdsa[i].open(luid, lupw, dbid);
			openFlag = true;
			
			// remove the system objects common to all masters
			
			fdsa[i].drop("REPAPI$");
			fdsa[i].drop("REFGROUP$");
			fdsa[i].drop("SNAPSHOT$");
			fdsa[i].drop("RSESSION$");
			fdsa[i].drop("RSITE$");
			fdsa[i].cleanup();
			fdsa[i].commit();
			fdsa[i].close();
			openFlag = false; 
		} catch (IOException e) {
			if (openFlag) {
				try {
					fdsa[i].close();
				} catch (Exception ex) { }
				openFlag = false; 
			}
			throw new RepAPIException(213, null, new String[]
			                     {e.toString()});
		} catch (RepAPIException ex) {
			if (openFlag) {
				try {
					fdsa[i].close();
				} catch (Exception e) { }
				openFlag = false;
			}
			throw ex;
		}								  								
	}
}

/**
 * Drops only one master's metadata on every access; the name is canonicalized by the RepAPI that
 * dropMasterMetadata builds.
 */
public static void cleanup(FDSAccess[] fdsa, String dbid,
                           String luid, String lupw, String master)
			   throws RepAPIException {
	
	// drop local objects created by a master
			      
	if ((fdsa == null) || (fdsa.length == 0))
		throw new RepAPIException(116, null, null);
		
	if (master == null) throw new RepAPIException(104, null, null);
        for (int i = 0; i < fdsa.length; i++) 
		dropMasterMetadata(fdsa[i], dbid, luid, lupw,
	                           master);
}				    

/**
 * Releases the push lock and wakes threads waiting in testSetPushLock.
 */
protected synchronized void clearPushLock() {
	m_push_lock = false;
	notifyAll();
}

/**
** Closes resources held by the client repapi (all FDSAccess-es, RS and network
** connection).  The object cannot be used further
*/

public void close() {	
	
	try {
		if (m_debug_switch) {
			System.out.println("close");
		}
        	RepAPITest test = new RepAPITest(this);
		test.executeEvent(41);
		// The flag makes a second close, or one racing from another thread, skip the body.
		if (!m_close_run) {
			m_close_run = true;
			// A throwaway connection makes the blocked accept return so the socket thread sees
			// m_close_run and exits.
			if (m_server_port != 0) {
				// wake up the socket thread so it can see m_close_run
				try {
					test.executeEvent(42);
				    Socket clientsocket = new Socket(InetAddress.getLocalHost(), m_server_port);
				    clientsocket.close(); 
				}  catch (Throwable e) { }
		    }
			// Deletes this master's session row and commits on the first access so a later
			// instance is not refused.
			if (m_rsession_tab != null) {
                                        ResultSet rsession_row = ResultSetFactory.createSingleRow(new short[]{1}, 
					                          new Object[] {m_master_name}, m_diffchset);
				    m_rsession_tab.delete(rsession_row);
				    if (m_fdsa != null) m_fdsa.commit();
			}
		   	// Closes the pooled stores, then stores held by locked groups, then those in m_FDSi,
		   	// since a busy access is not in the pool.
		   	for (int i = 0; i < m_FDSs.size(); i++) 
			   	((AllA)m_FDSs.elementAt(i)).m_local.m_fdsa.close();
		   	for (int i = 0; i < m_refgroups.size(); i++) {
			   	RefGrp rg = (RefGrp)m_refgroups.elementAt(i); 
			   	if (rg.isLocked()) {
				   	AllA alla = rg.getFDSAccess();
				   	if (alla != null) {
					   	if (alla.m_local != null) {
						   	if (alla.m_local.m_fdsa != null)
							   	alla.m_local.m_fdsa.close();
						}
				   	}
			   	}
		   	}
		   	for (int i = 0; i < m_FDSi.size(); i++) {
			   	AllA alla = (AllA)m_FDSi.elementAt(i);
			   	alla.m_local.m_fdsa.close();
		   	}
		   	m_orb = null;
		   	// Disconnects through one pooled access, if any is left; any failure in close is
		   	// swallowed and printed only in debug mode.
		   	if (m_is_connected) {
			   	AllA alla = getAccess();
			   	if (alla != null) alla.m_remote.disconnect();
			   	m_is_connected = false;
		   	}
	   	}
	} catch( Throwable t) {
	        if (m_debug_switch) {
			t.printStackTrace();
		}
	} 
}

/**
** Create a refresh group with name refgroup_name at the master.
**
** Returns: RefGrp for created group
**
** @param refgroup_name refresh group name
*/
public RefGrp createRefreshGroup(String refgroup_name) throws RepAPIException {
 
	if (m_debug_switch) {
		System.out.println("CreateRefreshGroup");
		System.out.println("refresh group - " + refgroup_name);
	}			
	// Creating a group needs a live master connection.
	if (!m_is_connected)  throw new RepAPIException(114, null, null);
	refgroup_name = canonicalize(refgroup_name);
	AllA tmp_alla = null;
	tmp_alla = getAccess();
	// An empty pool means every access is busy; 101 is thrown instead of waiting.
	if (tmp_alla == null) throw new RepAPIException(101, null, null);
	// Kept in m_FDSi so abortProcess can reach the access while the master works.
	tmp_alla = (AllA)m_FDSi.push(tmp_alla);
	RS rs = tmp_alla.m_remote;
	RefGrp rg = null;
	
	// Create a refresh group on the remote side
	
	rs.create_refresh_group(refgroup_name);
	// Blocks until the master's callback completes; the new group is then read from
	// tmp_alla.m_refgrp.
	tmp_alla.waitTilDone();
	new RepAPITest(this).executeEvent(40);
	if (tmp_alla.m_abort_received || tmp_alla.m_fatal_error_received) 	
	                                     abortOrRemote(tmp_alla);
	
	rg = tmp_alla.m_refgrp;
	m_refgroups.push(rg); // registered, as getRefreshGroup registers the groups it finds
	// The access is reset and returned to the pool before the group is handed out.
	tmp_alla.clearAccessMembers();
	tmp_alla.m_refgrp = null; 
	tmp_alla.clearCompletionStatus();
        tmp_alla.m_repapi = null;
	m_FDSs.push(tmp_alla);
	return rg;
}

/**
** drop all registered refresh groups handled by RepAPI
** Returns: the total number of errors from drops 
*/
public int dropAll() throws RepAPIException {
        
	// Offline drops are refused here: force is false.
	return dropAll(false);	    	
}

/**
** drop all registered groups managed by RepAPI instance
** 
** Returns: the total number of errors from drops 
**
** @param force force drop of local groups (deleting local state) even if connect has not 
**              been called (offline drop)
*/
public int dropAll(boolean force) throws RepAPIException {
	
	if (m_debug_switch) {
		System.out.println("dropALL");
	}
	// Without a connection only a forced drop is allowed, and it removes local state only.
	if ((!m_is_connected) && (!force))  throw new RepAPIException(114, null, null);
	int errno = 0;
	AllA alla = getAccess();
	if (alla == null) throw new RepAPIException(101, null, null);
	AllA.LocalA loca = alla.m_local;
	try {
		// Key row: column 3 of REFGROUP$ holds the master name.
		ResultSet RefRS = ResultSetFactory.createSingleRow(new short[]{3}, 
	                                                   new Object[] {m_master_name},
					                            m_diffchset);
		RSTracker rst = new RSTracker();
		
		// get all local groups of the master
		
		new RepAPITest(this).executeEvent(43);
		if (alla.m_abort_received || alla.m_fatal_error_received) 
		                              abortOrRemote(alla);
		Stack tmpstack = new Stack();
		// Batches are fetched while the tracker reports more rows; each batch is kept for
		// decoding.
		do {
		 	RefRS = loca.m_refgrp_tab.fetch(RG, RefRS, null, rst);
			tmpstack.push(RefRS);
		} while (rst.m_RSmore); 
		// The access is returned before the drops because dropRefreshGroup takes its own access
		// from the pool.
		alla.m_repapi = null;
		m_FDSs.push(alla);
		// A null final batch means this master has no groups; dropMasterMetadata treats this 212,
		// chained under 206, as nothing to drop.
		if (RefRS == null) throw new RepAPIException(212, null, null); 
		String tmpstring;
		int buff_offset;
		while (!tmpstack.empty()) {
			// Batches are handled oldest first. Each batch's buffer holds the group names back to
			// back: lengths [3, 5] over "RG1GROUP" give "RG1" and "GROUP". Each drop's error count
			// is added to errno.
			RefRS = (ResultSet)tmpstack.elementAt(0);
		        buff_offset = 0;
			int[] colLengths = ResultSetFactory.decodeLengths(RefRS,
                                        RefRS.numrows * RefRS.cold.pos.length);
			for (int i = 0; i < colLengths.length; i++) {
			        tmpstring = ResultSetFactory.getStringColumn(RefRS.buf, 
			                      buff_offset, colLengths[i], m_diffchset);
				errno += dropRefreshGroup(tmpstring, force);
				buff_offset += colLengths[i];
			}
			tmpstack.removeElementAt(0);
		}
		

	}  catch (Throwable ioe) { 
	
		if (m_debug_switch) ioe.printStackTrace();
		RepAPIException e = new RepAPIException(206, null, new String[]{ioe.getMessage()});
		if (ioe instanceof RepAPIException)
			e.setNextException((RepAPIException)ioe);
		throw e;
	}
	
	return errno;
}

/**
 * Builds a short-lived unconnected RepAPI on one access. Its constructor creates the per-master
 * tables if missing; then all groups are dropped offline, the master's REPAPI$ and RSITE$ rows are
 * deleted and the queue and LOB tables are dropped in one commit.
 */
private static void dropMasterMetadata(FDSAccess fdsa, String dbid, String luid, String lupw, 
                                    String master) throws RepAPIException {
	
	// remove all metadata specific to a master
	
	RepAPI repAPI = null;
	RepAPIException ex = null;
	
	try {
               repAPI = new RepAPI(new FDSAccess[]{fdsa}, dbid, luid, lupw, master, "");
	       // The single access is put back in the pool while still referenced, since dropAll takes
	       // it again and this method keeps using it afterwards.
	       AllA tmpAllA = repAPI.getAccess();
	       if (tmpAllA == null) throw new RepAPIException(101, null, null);
	       tmpAllA.m_repapi = null; // not to be examined after an error  
	       tmpAllA =  (AllA)repAPI.m_FDSs.push(tmpAllA);
	       try {
	           repAPI.dropAll(true);
	       } catch (RepAPIException re) {
	            // 212 means there were no groups to drop
	            RepAPIException nextEx = re.getNextException();
		    // Error 212 means the master had no groups, so cleanup goes on; any other failure
		    // closes the instance and is rethrown.
		    if ((nextEx != null)&&(nextEx.getErrorNum() == 212)) {
		        tmpAllA.m_repapi = null; 
	    		tmpAllA = (AllA)repAPI.m_FDSs.push(tmpAllA);
	    	    }	    
		    else {
	             	repAPI.close(); 
			throw re;
		    }
		}
	        // REPAPI$ and RSITE$ both key on the master name in column 1, so one key row serves
	        // both deletes.
	        ResultSet master_row = ResultSetFactory.createSingleRow(new short[]{1}, 
					                  new Object[] {repAPI.m_master_name}, repAPI.m_diffchset);
	        tmpAllA.m_local.m_repapi_tab.delete(master_row);
		FDSObject site_table = tmpAllA.m_local.m_fdsa.locate("RSITE$", "", RSITE_METADATA);
		site_table.delete(master_row);
		tmpAllA.m_local.m_fdsa.drop("REPAPI_QUEUE$_"+repAPI.m_master_name);
		tmpAllA.m_local.m_fdsa.drop("LOB$_"+repAPI.m_master_name);
	        tmpAllA.m_local.m_fdsa.commit();
	        // Setting repAPI to null after closing stops the final check from closing it again.
	        repAPI.close();
		repAPI = null;
	} catch (IOException e) {
	    ex = new RepAPIException(213, null, new String[] {e.toString()});
	} catch (RepAPIException e) {
	    ex = e;
	}
	if (repAPI != null) repAPI.close();
	if (ex != null) throw ex;
}

/**
** drop registered refresh group with name refgroup_name
** 
** Returns: 0 if drop is successful, otherwise the error returned by the master
**
** @param refgroup_name refresh group's name
*/
public int dropRefreshGroup(String refgroup_name) throws RepAPIException {

        // A drop without force requires a live connection.
        return dropRefreshGroup(refgroup_name, false);	
}

/**
** allows for offline dropping of a refresh group
** Returns: 0 if drop is successful, otherwise the error returned by the master
**
** @param refgroup_name refresh group's name
** @param force allow user to drop while not connected (only the local information is being dropped)
*/
public int dropRefreshGroup(String refgroup_name, boolean force) throws RepAPIException {

	if ((!m_is_connected) && (!force))  throw new RepAPIException(114, null, null);
	int i;
	refgroup_name = canonicalize(refgroup_name);
	if (m_debug_switch) {
	      	System.out.println("dropRefreshGroup");	
		System.out.println("Refresh Group - " + refgroup_name);
	}			
	int error = 0;
	AllA alla = getAccess();
	if (alla == null) throw new RepAPIException(101, null, null);
        // The queue table stays locked for the whole drop. Failures inside the try reach the
        // catch, which unlocks it, and the success path unlocks it before returning.
        alla.m_local.m_repQ_tab.lock();
	ResultSet RefRS = null;
	RSTracker rst = null;
	try {
               	ResultSet RepRS, Rep2RS;
							
		// Peek into the master_rep_Q$. 
		// and find max transaction id for site_name  eg)N
		// find rt(a refresh transaction for the group) that has the rt_id_no >=N 
		
               	short[] pos2 = {1};
               	RepRS = ResultSetFactory.createSingleRow(pos2, new Object[]{m_master_name}, m_diffchset);
               	rst = new RSTracker();		    
               	new RepAPITest(this).executeEvent(44);
               	if (alla.m_abort_received || alla.m_fatal_error_received) {
        		alla.notifyAndClear(null);	    
			abortOrRemote(alla);
		}
               	// Column 4 of the master's REPAPI$ row holds the last pushed transaction id, so
               	// unpushed ids start one above it (41 gives 42) or at 0 when no row exists.
               	Rep2RS = alla.m_local.m_repapi_tab.fetch(new short[]{4}, RepRS, null, rst);
               	int notpushed = (Rep2RS == null)? 0 : (ResultSetFactory.getIntegerColumn(Rep2RS.buf, 0)+1);
		// Column 1 given twice forms the range from notpushed up to Integer.MAX_VALUE over the
		// queue's transaction ids.
		int[] tranids = new int[]{notpushed, Integer.MAX_VALUE}; 
                RepRS = ResultSetFactory.createSingleRow(new short[]{1, 1}, 
		                     new Object[] {tranids}, m_diffchset,
							   RepRS, RepRS.cold);
               	short[] tmpftch = {1};
               	rst = new RSTracker();
               	new RepAPITest(this).executeEvent(45);
               	if (alla.m_abort_received || alla.m_fatal_error_received) {
        		alla.notifyAndClear(null);	    
			abortOrRemote(alla);
		}
	       	Rep2RS = alla.m_local.m_repQ_tab.fetch(tmpftch, RepRS, null, rst);

               	//if above finds rt, then drop_group fails
		
               	if (Rep2RS != null) {
			ErrorResult err = new ErrorResult(new String[] 
			                  {"C", RepAPIException.msg(207, null, null)}, 0, 0, 0, (short)0, (byte)4);
                	alla.notifyAndClear(err);  
                	abortOrRemote(alla);
               	}

		// drop refresh group 

		alla.m_refgrp = 
		        getRefreshGroup(refgroup_name, alla);
		if (!(alla.m_refgrp.lock())) {
			ErrorResult err = new ErrorResult(new String[] 
			    {"C", RepAPIException.msg(319,null,null)}, 0, 0, 0, (short)0, (byte)4);
			alla.notifyAndClear(err);
			abortOrRemote(alla);
		}
		// Each snapshot is dropped from the group, its SNAPSHOT$ row is deleted by snapshot id and
		// master, and its queue rows by snapshot id in column 3. The two key rows are reused by
		// overwriting their first integer.
		int p = alla.m_refgrp.getSnaplistSize();		
		tranids = new int[1];
		RefRS = ResultSetFactory.createSingleRow(new short[]{1, 6}, 
		                    new Object[] {tranids, m_master_name},
							       m_diffchset,
			                                       RepRS, RepRS.cold);
		ResultSet Ref2RS = ResultSetFactory.createSingleRow(new short[]{3}, 
		                                                new Object[] {tranids},
							        m_diffchset);
                	
		// first drop all snapshots in this group

		for (i = 0; i < p; i++) {
			SnapAccess tmpsnap = alla.m_refgrp.getSnaplistElementAt(i);
			alla.m_refgrp.dropSnapshot(tmpsnap.m_snapname);
			ResultSetFactory.setIntegerColumn((RefRS.buf), 0, tmpsnap.m_snap_id);
			ResultSetFactory.setIntegerColumn(Ref2RS.buf, 0, tmpsnap.m_snap_id);

			// snapshot$ delete tuple

			alla.m_local.m_snap_tab.delete(RefRS);

               		// Delete the snapshot's records from the local queue of the master.

			alla.m_local.m_repQ_tab.delete(Ref2RS);	
		}
		
                // refresh group$ delete tuple
	
		tranids[0] = alla.m_refgrp.m_rgid;
		RefRS = ResultSetFactory.createSingleRow(new short[]{1, 3}, 
                                       new Object[] {tranids, m_master_name},
	                               m_diffchset, RepRS, RepRS.cold);
		new RepAPITest(this).executeEvent(46);
		if (alla.m_abort_received || alla.m_fatal_error_received) {
        		alla.m_local.m_repQ_tab.unlock();	    
			alla.m_refgrp.unlock();
			alla.notifyAndClear(null);	    
			abortOrRemote(alla);
		}
		alla.m_local.m_refgrp_tab.delete(RefRS);				
		
		// remote drop refresh group call.  If the remote drop does not succeed,
		// nothing will be dropped here.
		
		if (m_is_connected)
		      error = alla.m_remote.drop_refresh_group(alla.m_refgrp.m_rgid);
		if ((error != 0) && (force)) error = 0; // always succeed when forced
		if (error == 0) {                          // success 
			alla.m_local.m_fdsa.commit();
			// Only a committed drop removes the group from the registry.
			m_refgroups.removeElement(alla.m_refgrp);
		}		
        	else {                                  // failure
			alla.m_local.m_fdsa.rollback();
			alla.m_refgrp.unlock();
		}
		alla.m_local.m_repQ_tab.unlock();
		// The group releases the access, which is reset and returned to the pool.
		alla.m_refgrp.setFDSAccess(null);
		alla.notifyAndClear(null);
		alla.clearCompletionStatus();
		alla.m_repapi = null;
		m_FDSs.push(alla);
		return error;
	} catch ( Throwable ioe) {
		if (alla.m_refgrp != null) alla.m_refgrp.unlock();
		alla.m_local.m_repQ_tab.unlock();
		if (ioe instanceof RepAPIException)
			throw (RepAPIException)ioe;
		if (m_debug_switch) ioe.printStackTrace();
		ErrorResult err = new ErrorResult(new String[] {"C",
		           RepAPIException.msg(209, null, new String[] {ioe.getMessage()})}, 0, 0, 0, 
	               (short)0, (byte)2);
		alla.notifyAndClear(err);
               	abortOrRemote(alla);
	}
	return error;
}

/**
 * Re-sends the transactions listed in m_errt with type flag 2048, where a normal push uses 1024.
 * The head is removed only after a successful send, so a failure leaves the failing id first in
 * the queue.
 */
protected void errorTransaction(AllA alla) throws RepAPIException {
	
	// push again the transactions the master reported as failed;
	// their ids are queued in m_errt.
	
	int size = alla.m_errt.size();
	if (m_debug_switch) {
		System.out.println("errorTransaction");
		System.out.println("number of error transactions -" + size);
	}
	int tranid = 0;
	try {
		for (int i = 0; i < size; i++) {
			tranid = ((Integer)alla.m_errt.elementAt(0)).intValue();
			new RepAPITest(this).executeEvent(47);
			pushTransaction(alla, tranid, 2048);
			alla.m_errt.removeElementAt(0);
		}
	}
	catch (Throwable ioe) {
		// A non-RepAPI failure is reported to the master as 314 with the group's RSN, and the
		// group and push lock are released before abortOrRemote throws.
		if (ioe instanceof RepAPIException)
			throw (RepAPIException)ioe;
	
		if (m_debug_switch) ioe.printStackTrace();			
		ErrorResult err = new ErrorResult(new String[] 
		   {"C", RepAPIException.msg(314, new String[]{String.valueOf(tranid)}, 
		    new String[] {ioe.getMessage()})}, 0, 0, 0, 
			   (short)alla.m_refgrp.getRSN(), (byte)8);
		alla.m_remote.error(err);
		alla.m_refgrp.unlock();
                alla.notifyAndClear(err);
		clearPushLock();
               	abortOrRemote(alla);
	}
}

/**
 * Column 1 of the pushed rows is the snapshot id, used to find the snapshot table and its column
 * types. Columns with type code 112 or 113 are collected in order: lengths and column numbers go
 * into a LobInfo, and bit 4 of their LOB flag is set for inserts and for some updates.
 */
private void fillPushLobinfo(AllA alla, ResultSet Push2RS) throws IOException {
	
	// when there are lob columns, this function fills the lobinfo for push
	
	if (m_debug_switch) {
		System.out.println("fillPushLobinfo");
		System.out.println("Result Set - " + Push2RS.toString());
	}
	int n, nlob_columns = 0;
	boolean posnew;
	short prevpos;
        int snapid = ResultSetFactory.getIntegerColumn(Push2RS.buf, 0);
        SnapAccess snapa = alla.m_refgrp.getSnaplistElement(snapid);
        FDSObject snap = alla.m_local.m_fdsa.locate(snapa.m_snapname, snapa.m_schemaname, null); 
	                                                                                        
        posnew = false;
	long[] length = new long[Push2RS.cold.lobflg.length];
	short[] column_nums = new short[Push2RS.cold.lobflg.length];
	// Bit 1 is set on the result set's flags before the LOB info is built.
	Push2RS.flags |= 1;

	prevpos = 0;
					
	// dml type of the last row: 73 ('I') is an insert, 85 ('U') an update
	byte dmltype = Push2RS.buf[(Push2RS.buf.length - Push2RS.rowlen[Push2RS.numrows-1]) + 4];
	// The DML byte sits at offset 4 of the last row, which begins rowlen[numrows-1] bytes before
	// the end of the buffer.
	int[] colLengths = ResultSetFactory.decodeLengths(Push2RS, Push2RS.cold.pos.length);
	    	for (n = 0; n < colLengths.length; n ++) {
		       if ((Push2RS.cold.pos[n] > 0) && 
		       ((snap.m_tmd.cols[Push2RS.cold.pos[n]-1].dty == 113) ||
		              (snap.m_tmd.cols[Push2RS.cold.pos[n]-1].dty == 112))
		       )  {
	    		     if (dmltype == 73) {
			    	Push2RS.cold.lobflg[nlob_columns] |= 4;
		             }
			     else if (dmltype == 85) {
        		            // In an update, bit 4 is set when a LOB column's position is lower
        		            // than that of the previous LOB column: positions 3, 5, 3 flag only
        		            // the third. prevpos changes only in this branch.
        		            if (Push2RS.cold.pos[n] < prevpos)  posnew = true;
			            prevpos = Push2RS.cold.pos[n];			    	
		    		    if (posnew) {
				    	Push2RS.cold.lobflg[nlob_columns] |= 4;
				    }
		             }
			    length[nlob_columns] = colLengths[n];
			    column_nums[nlob_columns] = Push2RS.cold.pos[n];			    	
			    posnew = false;
			    nlob_columns += 1;
		    }
	    }

	    // Bit 0x2000 of the result-set flags is passed on as the final LobInfo argument.
	    alla.m_Local_lob_info = alla.new LobInfo(null, nlob_columns,
	            			Push2RS.cold.lobflg, Push2RS.cold.pos, column_nums,
				        Push2RS.cold.lob_offset, length, 
					((Push2RS.flags & 0x2000) != 0)); 
}
	       
/**
 * Synchronized so two threads never pop the same access; returns null when the pool is empty, and
 * every caller checks for that and throws 101.
 */
protected synchronized AllA getAccess() {
	
	AllA tmp_alla = null;
	if (!(m_FDSs.empty())) {
	    tmp_alla = (AllA)m_FDSs.pop();
	    
	    // mark the access as owned by this instance
	    
	    tmp_alla.m_repapi = this;
	}
	return tmp_alla;
}

/**
 * Opens the access, reads column 1 of REPAPI$ with no key in batches and takes the first value of
 * each batch as a master name. The access is closed again on success and on an IOException, which
 * becomes 213.
 */
private static String[] getMasterNames(FDSAccess fdsa, String dbid, String luid, 
                                         String lupw) throws RepAPIException {

        // get all names of all masters on the local site (fdsa)
				      
        FDSObject fdso;
        ResultSet refRS= null;
        ResultSet repRS= null;
        String[] masterNames = null;
	boolean openFlag = false;
	
	try {
	        fdsa.open(luid, lupw, dbid);
		openFlag = true;
	        fdso = fdsa.locate("REPAPI$", "", REPAPI_METADATA);
	        RSTracker rst = new RSTracker();
	        Vector rstvec = new Vector();
	        do {
		          refRS = fdso.fetch(new short[]{1}, null, null, rst);
		          rstvec.addElement(refRS);
		} while (rst.m_RSmore == true);
		// When the last fetch returns null the whole result is null, which cleanup treats as no
		// masters.
		if (refRS != null) {
		   	masterNames = new String[rstvec.size()];
		   	for (int i = 0; i < rstvec.size(); i++) {
		     		repRS = (ResultSet)rstvec.elementAt(i);
		     		if (repRS != null) {
				         int[] collen = ResultSetFactory.decodeLengths(repRS, 1);
					 masterNames[i] = ResultSetFactory.getStringColumn(repRS.buf, 0, 
					                                      collen[0], false);			     
				}
		     		else masterNames[i] = null;
		     	}
		}
		else masterNames = null;
                fdsa.close();
	        openFlag = false;
	        return masterNames;
	} catch (IOException e) {
		if (openFlag) {
			try {
				fdsa.close();
			} catch (Exception ex) { }
			openFlag = false;
		}
		throw new RepAPIException(213, null, new String[]
			               {e.toString()});
	}								  								
}					  					       
						       									
public RefGrp getRefreshGroup(String refgroup_name) 
                                      throws RepAPIException { 

	// find and return RefGrp object for named group
	   
        refgroup_name = canonicalize(refgroup_name);
        // The null access makes the lookup take one from the pool; it stays attached to the
        // returned group instead of being pushed back.
        return getRefreshGroup(refgroup_name, null);
}								

protected RefGrp getRefreshGroup(String refgroup_name, AllA tmp_alla)
                                            throws RepAPIException {
        if (m_debug_switch) {
               System.out.println("getRefreshGroup");
               System.out.println("Refresh Group - " + refgroup_name);

       }
       int i, rsz1, rsz2;
       boolean refgroup_exists = false;
       RSTracker rst;
       RefGrp rg= null;
       RefGrp rg2= null;
       if (tmp_alla == null) tmp_alla = getAccess();
       ResultSet RefRS = null;
       if (tmp_alla == null) throw new RepAPIException(101, null, null);
       // Key columns 3 and 2 of REFGROUP$ are the master and the group name; column 1 fetched is
       // the group id.
       short[] pos1 = {3, 2}; 
       rst = new RSTracker();

       // look up the group id

       try { 
           RefRS = ResultSetFactory.createSingleRow(pos1, new Object[]{m_master_name, refgroup_name},
                                                                    m_diffchset);
           new RepAPITest(this).executeEvent(48);
           if (tmp_alla.m_abort_received || tmp_alla.m_fatal_error_received) {
               tmp_alla.notifyAndClear(null);
               abortOrRemote(tmp_alla);
	   }
	   RefRS = tmp_alla.m_local.m_refgrp_tab.fetch(new short[]{1}, RefRS, null, rst);
   	}  
   	catch (Throwable ioe) { 
		if (ioe instanceof RepAPIException)
			throw (RepAPIException)ioe;
	        if (m_debug_switch) ioe.printStackTrace();
		ErrorResult err = new ErrorResult(new String[] {"C",
			   RepAPIException.msg(507, new String[] {ioe.getMessage()}, null)}, 0,
			      0, 0, (short)0, (byte)4);
               	tmp_alla.notifyAndClear(err);
		abortOrRemote(tmp_alla);
     	}
	// An unknown group is reported as 508 through abortOrRemote, which throws.
	if (RefRS == null) {
		ErrorResult err = new ErrorResult(new String[] {"C",
			RepAPIException.msg(508, new String[] {refgroup_name}, null)}, 0,
			    0, 0, (short)0, (byte)4);
		tmp_alla.notifyAndClear(err);
		abortOrRemote(tmp_alla);
	}			
	int gid =  ResultSetFactory.getIntegerColumn(RefRS.buf, 0);
	
        // find reference to refresh group in local array

					       
	rsz1 = m_refgroups.size();
	for (i = 0; i < rsz1; i++) {
		rg = (RefGrp)m_refgroups.elementAt(i);
		if (rg.m_rgid == gid) break;	
	}	
	// A new entry is pushed and the list is scanned from the old end; the first entry with this id
	// wins and later ones are removed. If another thread pushed the same id first, the list ends
	// [X, ours], so rg becomes X and ours is removed.
	if (i == rsz1) {
	
		// create reference to a refresh group in the local array;
		// keep only one entry if another thread added the same group meanwhile
		
		rg = (RefGrp)m_refgroups.push(new RefGrp(this, refgroup_name, gid));
		rsz2 = m_refgroups.size();
		for ( ; i < rsz2; i++) {
			rg2 = (RefGrp)m_refgroups.elementAt(i);
			if (rg2.m_rgid == gid) {
				if (refgroup_exists == false) {
					if (rg2 == rg) break;
					else rg = rg2;
					refgroup_exists = true;
				}
				else m_refgroups.removeElementAt(i);
			}
		}
	}
	// The access and group reference each other, and the snapshot list is refreshed from the
	// store.
	rg.setFDSAccess(tmp_alla);
	tmp_alla.m_refgrp = rg;
	rg.fillSnaplist();
	return rg;
}    	

/**
 * RSITE$ holds column 1 master, column 2 site name and column 3 site id; more than one row for the
 * master fails with 601.
 */
void getSiteIdandName(FDSObject site_table, AllA client)
	     throws IOException, RepAPIException {
			  
       // find the site name and id
	 
       RSTracker rst = new RSTracker();			     
       ResultSet masterRS = ResultSetFactory.createSingleRow(new short[]{1}, 
                                              new Object[] {m_master_name});
       ResultSet siteRS = site_table.fetch(new short[]{2, 3}, masterRS,
		 			       			    						null, rst);
       if ((siteRS != null) && ((siteRS.numrows > 1) || (rst.m_RSmore)))
       	     throw new RepAPIException(601, null, null);
       if (siteRS != null) {
	        int[] collen = ResultSetFactory.decodeLengths(siteRS, 2);
	        m_site_name = ResultSetFactory.getStringColumn(siteRS.buf, 0, collen[0], false);
		// The integer id follows the name's bytes directly, so it starts at offset collen[0].
		m_site_id = ResultSetFactory.getIntegerColumn(siteRS.buf, collen[0]);
			    
       }
       else { 
			    
          // didn't find site in db
			    
          m_site_name = new StringBuffer("REPSITE_").append(System.
					   currentTimeMillis()).toString();
          // The -1 placeholder tells the constructor to store the id the master assigns.
          m_site_id = -1;
         
	  // insert a new site row
		
	  ResultSet rsite_row = ResultSetFactory.createSingleRow(new short[]
		  	                        {1, 2, 3}, new Object[] {m_master_name,
			                          m_site_name, new int[]{m_site_id}});	
          site_table.insert(rsite_row);
       }
}									       
							       
public boolean isConnected() {
	return m_is_connected;
}

/**
 * Looks up the service through JNDI with the given package prefix and creates a session subcontext
 * named ":repapi" plus the current milliseconds. With ssl the credentials go in the environment
 * with SecureCredential authentication; without it, the session's "etc/login" object is activated
 * and authenticated explicitly. The object at objectName is returned as RS.
 */
private RS loginToRemoteSession(String serviceURL, String objectName, boolean ssl, String userName,
                                   String userPass, String userRole) throws NamingException {
							     
	Hashtable environment = new Hashtable();
	environment.put("java.naming.factory.url.pkgs", "oracle.aurora.jndi");
	if (ssl) {
	        environment.put("java.naming.security.principal", userName);
		environment.put("java.naming.security.credentials", userPass);
		environment.put("java.naming.security.authentication", "SecureCredential");
	}
	Context ic = new InitialContext(environment);
	ServiceCtx service = (ServiceCtx)ic.lookup(serviceURL);
	SessionCtx session = (SessionCtx)service.createSubcontext(new StringBuffer(":repapi").
			    append(System.currentTimeMillis()).toString());
	if (!ssl) {
		LoginServer login_server = (LoginServer)session.activate("etc/login");
		Login login = new Login(login_server);
		login.authenticate(userName, userPass, userRole);
	}
	return (RS)session.activate(objectName);
}	 

/**
 * Replays a serialized instantiation file into the local store without a master connection, which
 * must not be open (403). The access sits in m_FDSi during the replay so abortProcess can reach
 * it.
 */
public void offlineInstantiate(String inst_file) throws RepAPIException {

	// has similar functionality to online instantiation.  
	
	if (m_debug_switch) System.out.println("offlineInstantiate");
	AllA tmp_alla = null;
	int IDLE = 0, INSTANTIATING = 1, INSTANTIATION_DONE = 2,
	    REFRESHING = 3, DONE = 4;
	int state = IDLE;
	if (m_is_connected) throw new RepAPIException(403, null, null);
	tmp_alla = getAccess();
	if (tmp_alla == null) throw new RepAPIException(101, null, null);
	tmp_alla = (AllA)m_FDSi.push(tmp_alla);
	FileInputStream fis = null;
	try {				
		fis = new FileInputStream(inst_file);
		ObjectInputStream ois = new ObjectInputStream(fis);
		
		// file contains serialized objects according to the following sequence:
		// RepAPIVersion, RepAPIContext, 
		// RefreshGroup (instantiate), GroupResultSet (refresh)
		// with byte[] (LOB chunk) between refreshes
		
		Object object = ois.readObject();
		// The file must start with a version object; an incompatible data version fails with 603,
		// giving the recommended code range in hex, when the data is newer, and with 602
		// otherwise.
		if (!(object instanceof RepAPIVersion)) {
		      tmp_alla.rollback();
		      throw new RepAPIException(604, new String[] {inst_file}, null);
	        }
		RepAPIVersion vers = (RepAPIVersion)object;
		if (!(RepAPIVersion.isCompatible())) {
		      if (RepAPIVersion.getDataVersion() > RepAPIVersion.CODE_VERSION) {
			    int[] range = vers.dataRecommendedCodeRange();
			    tmp_alla.rollback();
  			    throw new RepAPIException(603, new String[]{Integer.toHexString(range[0]),
		                              Integer.toHexString(range[1])}, null);
		      }
		      else {
			    tmp_alla.rollback();
			    throw new RepAPIException(602, new String[] 
			          {Integer.toHexString(RepAPIVersion.getDataVersion())}, null);
		      }
		}
		object = ois.readObject();
		if (!(object instanceof RepAPIContext)) {
		      tmp_alla.rollback();
		      throw new RepAPIException(604, new String[] {inst_file}, null);
		}
		RepAPIContext ctxt = (RepAPIContext)object;
		// A null master in the context is accepted; any other must equal this master's name (401),
		// and the file's user must equal the canonical master user (402).
		if ((ctxt.master != null) && (!(ctxt.master.equals(m_master_name)))) {
		      tmp_alla.rollback();
		      throw new RepAPIException(401, new String[] 
		          {m_master_name, ctxt.master}, null);
		}
		if (!(ctxt.userName.equals(canonicalize(m_master_uid)))) {
		      tmp_alla.rollback();
		      throw new RepAPIException(402, null, null);
		}
		// A URL in the file replaces the URL and ssl byte in the master's REPAPI$ row, which must
		// exist exactly once (601).
		if (ctxt.url != null) {
        		ResultSet masterRS = ResultSetFactory.createSingleRow(COLUMN1,  
		                                   new Object[] {m_master_name}, m_diffchset);
			ResultSet repapiRS = tmp_alla.m_local.m_repapi_tab.fetch(new short[]
			        {1, 2, 3, 4}, masterRS, null, new RSTracker());
			if ((repapiRS == null) || (repapiRS.numrows != 1)) {
			        tmp_alla.rollback();
				throw new RepAPIException(601, null, null);
			}
			ResultSetFactory.updateSingleRow(repapiRS, 2, ctxt.url, m_diffchset);
			ResultSetFactory.updateSingleRow(repapiRS, 3, new byte[]
						      {ctxt.ssl ? (byte)1 : (byte)0});
			tmp_alla.m_local.m_repapi_tab.update(repapiRS);
		}
		Boolean[] pdiff = new Boolean[1];
		pdiff[0] = null;
		// m_diffchset is set to true for the replay; the store's flag becomes whether the local
		// and file charsets differ, and a stored flag that disagrees fails with 103.
		s_chset = tmp_alla.m_local.m_fdsa.getChset(pdiff);
		m_diffchset = true;
		if (pdiff[0] == null) {
		       if (s_chset == ctxt.serverCharSet) pdiff[0] = new Boolean(false);
		       else pdiff[0] = new Boolean(true);
		}
		else if (pdiff[0].booleanValue() != (s_chset != ctxt.serverCharSet)) {
		       tmp_alla.rollback();
		       throw new RepAPIException(103, null,
		                                 new String[] {pdiff[0].toString(),
					               String.valueOf(s_chset == ctxt.serverCharSet)});
		}
		tmp_alla.m_local.m_fdsa.setChsetDiff(m_diffchset, pdiff[0]); 
		// Thresholds come from the file and replace the constructor's values.
		m_refresh_threshold = ctxt.ResultSetThreshold;
		m_lob_threshold = ctxt.LOBThreshold;
		tmp_alla.m_local.m_fdsa.setThresholds(m_refresh_threshold, m_lob_threshold);
	
		// State machine: group objects move IDLE to INSTANTIATING, and flag bit 1 marks the last
		// one (INSTANTIATION_DONE). Result sets move to REFRESHING and then DONE, with byte arrays
		// allowed only while REFRESHING. For example RG(0), RG(1), GRS(0), bytes, GRS(1) ends in
		// DONE; anything out of order fails with 604.
		for (;;) {
			new RepAPITest(this).executeEvent(49);
			if (tmp_alla.m_abort_received || tmp_alla.m_fatal_error_received) {
				tmp_alla.notifyAndClear(null);
				abortOrRemote(tmp_alla);
			}
			object = ois.readObject();
			if (object instanceof RefreshGroup) {	
				RefreshGroup rgobj = (RefreshGroup)object;				
				if (state == IDLE) {
					if ((rgobj.flg & 1) > 0) state = INSTANTIATION_DONE;
					else state = INSTANTIATING;
				}
				else if (state == INSTANTIATING) {
				        if ((rgobj.flg & 1) > 0) state = INSTANTIATION_DONE;
				}
				else {
				       tmp_alla.rollback();
				       throw new RepAPIException(604, new String[] {inst_file}, null);
				}	
				// Request number -1 is passed to the handlers for requests that come from the
				// file.
				tmp_alla.instantiate_req(rgobj, -1);
			} else if (object instanceof GroupResultSet) {
				GroupResultSet grsobj = (GroupResultSet)object;
				if (state == INSTANTIATION_DONE) {
					if ((grsobj.flg & 1) > 0) state = DONE;
					else state = REFRESHING;
				}
				else if (state == REFRESHING) {
				        if ((grsobj.flg & 1) > 0) state = DONE;
				}
				else {
				       tmp_alla.rollback();
				       throw new RepAPIException(604, new String[] {inst_file}, null);
				}	
				tmp_alla.refresh_req(grsobj, -1);
			} else if (object instanceof byte[]) {
				if (state == REFRESHING) tmp_alla.send_lob_req((byte[])object, -1);
				else {
				     tmp_alla.rollback();
				     throw new RepAPIException(604, new String[] {inst_file}, null);
				}
			} else {
				tmp_alla.rollback();
				throw new RepAPIException(604, new String[] {inst_file}, null);
			}	
		}
	} catch (EOFException e) {
		if (state != DONE) {
		   tmp_alla.rollback();
		   throw new RepAPIException(604, new String[] {inst_file}, null);	     			 
		}
		tmp_alla.clearAccessMembers(); // contents are not needed anymore
		if (tmp_alla.m_refgrp != null) tmp_alla.m_refgrp.setRepobj(null);
		tmp_alla.m_refgrp = null; // not tested after an error
		tmp_alla.clearCompletionStatus();
        	tmp_alla.m_repapi = null; // not tested after an error
		m_FDSs.push(tmp_alla);		
		for (int i = 0; i < m_FDSs.size(); i++) {
			AllA alla = (AllA)m_FDSs.elementAt(i);
			alla.m_repapi = null; //clear reference to this object
			alla.m_refgrp = null; // not tested after error
		}
	}
	catch (RepAPIException rex) {
		throw rex;
	} catch (Throwable exc) {
		if (m_debug_switch) exc.printStackTrace();
		tmp_alla.rollback();
		throw new RepAPIException(606, null, new String[] {exc.toString()});
	} finally {
		try {
			if (fis != null) fis.close();
		} catch (IOException e) { }
	}
}

/**
 * Expects alla.m_refgrp to be set and locked; the group is unlocked and the push lock released
 * before returning or before abortOrRemote throws. Returns true when nothing is queued or once the
 * master acknowledges the push.
 */
protected boolean push(AllA alla) throws RepAPIException {
	
	// Local site's initial actions
	
	if (m_debug_switch) System.out.println("Push");
	// Blocks until no other push or callback operation holds the lock.
	testSetPushLock();	
	boolean result = false;
	alla.m_push_only = true;
	ResultSet RepRS = null;
         	
	// Find max transaction id for site_name  eg)N.
	// If it doesn't exist, N=0.
	short[] pos2 = {1}; 
	RSTracker rst = new RSTracker();
	try {
	RepRS = ResultSetFactory.createSingleRow(pos2, new Object[]{m_master_name}, m_diffchset);
	// Column 4 holds the last pushed id, so m_notpushed is one above it (41 gives 42), or 0 when
	// the master has no row.
	RepRS = alla.m_local.m_repapi_tab.fetch(new short[]{4}, RepRS, null, rst);
	alla.m_notpushed = (RepRS == null)? 0 : (ResultSetFactory.getIntegerColumn(RepRS.buf, 0)+1);
	int[] tranids = new int[]{alla.m_notpushed, Integer.MAX_VALUE};
        RepRS = ResultSetFactory.createSingleRow(new short[]{1, 1}, 
		                           new Object[]{tranids}, m_diffchset,
			                   RepRS, RepRS.cold);
				
	// Peek into the master_rep_Q$. 
	// find rt(a refresh transaction for the group) that has the rt_id_no >=N 
		
	short[] sort1 = {1};
	short[] fetch1 = {1};
	new RepAPITest(this).executeEvent(50);
 	if (alla.m_abort_received || alla.m_fatal_error_received) {
 		alla.m_refgrp.unlock();
		alla.notifyAndClear(null);
		clearPushLock();	    
		abortOrRemote(alla);				    			    	
	}
    	ResultSet repQRS = null;
	// Queue ids from m_notpushed up are fetched sorted ascending in batches, and only the last
	// batch is kept.
	do {
		repQRS = alla.m_local.m_repQ_tab.fetch(fetch1, RepRS, sort1, rst);
		new RepAPITest(this).executeEvent(51);
		if (alla.m_abort_received || alla.m_fatal_error_received) {
			alla.m_refgrp.unlock();
        	        alla.notifyAndClear(null);
			clearPushLock();
			abortOrRemote(alla);					    			    	
	    	}
        } while(rst.m_RSmore);
		
		// repQRS is the list of rt_id_no sorted by rt_id_no
        	// max rt_id_no is the last row in repQRS
		// if None found, then no need for push to master_q$
                // In this case N is kept the same
		
        if (repQRS == null) {
        	alla.m_refgrp.unlock();
        	alla.notifyAndClear(null);
        	clearPushLock();
        	alla.m_refgrp.setFDSAccess(null); // the access goes back to the pool
        	alla.m_refgrp = null; // not tested after an error
        	alla.clearCompletionStatus();
                alla.m_repapi = null; // not tested after an error
        	m_FDSs.push(alla);
		return true;
        }
				
	// remember the max rt_id_no of candidates
		
	ByteArrayInputStream bis = new ByteArrayInputStream(repQRS.buf);
        DataInputStream dis = new DataInputStream(bis);
	dis.skipBytes(repQRS.buf.length - 4);
	alla.m_last_transaction = dis.readInt();
			
	} catch (Throwable ioe) {
		if (ioe instanceof RepAPIException)
			throw (RepAPIException)ioe;
		if (m_debug_switch) ioe.printStackTrace();
		ErrorResult err = new ErrorResult(new String[] 
		   {"C", RepAPIException.msg(312, null, new String[]{ioe.getMessage()})}, 0, 0, 0, 
	                           (short)0, (byte)8);
		alla.m_remote.error(err);
		alla.m_refgrp.unlock();
        	alla.notifyAndClear(err);
		clearPushLock();
               	abortOrRemote(alla);
	}
							
	// Type 1 makes pushToMaster open a remote refresh transaction first; the local commit runs
	// only after the master has acknowledged.
	if (pushToMaster(alla, (byte)1)) {
		try {
      			new RepAPITest(this).executeEvent(52);
			alla.m_local.m_fdsa.commit();
		}
		catch (Throwable ioe2) {
			if (m_debug_switch) ioe2.printStackTrace();
			ErrorResult err = new ErrorResult(new String[] 
			  {"C",RepAPIException.msg(313, null, 
		                                   new String[]{ioe2.getMessage()})}, 0, 0, 0, 
			             (short)0, (byte)8);
			alla.m_remote.error(err);
			alla.m_refgrp.unlock();
			alla.notifyAndClear(err);
               		clearPushLock();
			abortOrRemote(alla);
		}
       		alla.m_refgrp.unlock();
       		alla.notifyAndClear(null);
       		clearPushLock();
       		alla.m_refgrp.setFDSAccess(null); // the access goes back to the pool
       		alla.m_refgrp = null; // not tested after an error
       		alla.clearCompletionStatus();
               	alla.m_repapi = null; // not tested after an error
       		m_FDSs.push(alla);
		result = true;	    
	}
	else {
        	ErrorResult err = new ErrorResult(new String[] 
		  {"C", 
		   RepAPIException.msg(311, null, null)}, 0, 0, 0, (short)0, (byte)8);
        	alla.m_refgrp.unlock();
        	alla.notifyAndClear(err);
        	clearPushLock();
               	abortOrRemote(alla);
	}			
	return result;	
}

/**
 * For each LOB column, chunks are fetched by transaction id, row sequence number and column, and
 * sent with a new request number until the remaining length reaches zero or below. With a length
 * of 10000 and 4096-byte chunks, three are sent.
 */
private void pushLobs(AllA alla, ResultSet Push2RS, int lseqno)
                        throws IOException, RepAPIException {
	
	// break up lobs from push into chunks and push to the master
	
	if (m_debug_switch) {
	    System.out.println("pushLobs");	
	    System.out.println("Result Set -" + Push2RS.toString());
	}
	for (int q = 0; q < Push2RS.cold.lobflg.length; q++) {
		LOBTracker lobt = new LOBTracker();
		while (alla.m_Local_lob_info.m_length[q] > 0) {	
			// The flag is masked in place to bit 4 and its result picks byte 1 or 0 for the chunk
			// fetch.
			alla.m_remote.send_lob_req(alla.m_local.m_lob_tab.fetchLobChunk(Push2RS.tranid, lseqno,
                          alla.m_Local_lob_info.m_column_nums[q], 
			  (alla.m_Local_lob_info.m_lob_flags[q] &= 4) == 0 ? (byte)0 : (byte)1, lobt), 
		   				++alla.m_sentRequestNumber);
		   	alla.m_Local_lob_info.m_length[q] 
			       -= lobt.m_LOBchunksize;
		}
		
	}
}

/**
 * Sends every queued transaction between m_notpushed and m_last_transaction, then waits for the
 * master's acknowledgement; no acknowledgement ends in abortOrRemote.
 */
protected boolean pushToMaster(AllA alla, byte push_type) throws RepAPIException {

	// send the queued transactions to the master
	
	if (m_debug_switch) {
		System.out.println("pushToMaster");
		System.out.println("push_type - " + push_type);	
	}
	boolean result = false;
	RS rs = alla.m_remote;
	new RepAPITest(this).executeEvent(53);
	if (alla.m_abort_received || alla.m_fatal_error_received){		
		alla.m_refgrp.unlock();
                alla.notifyAndClear(null);
		clearPushLock();
		abortOrRemote(alla);	
	}
		
	// begin remote refresh transaction
		
	if (push_type == 1) {
		// Only push type 1 opens a refresh transaction for the group on the master.
		rs.refresh_initiate(alla.m_refgrp.m_rgid, (byte)0, (short)2, 0);
	}
	
	// send all information required to the remote master
		
	short[] pos1 = {1, 1}; 
	short[] sort1 = {1};
	int[] tranids = new int[]{alla.m_notpushed, alla.m_last_transaction}; 
	short[] fetch1 = {1};
	ResultSet PushRS = null;
	ResultSet RepQRS = null;
	RSTracker rst = new RSTracker();
	try {
		RepQRS = ResultSetFactory.createSingleRow(pos1, new Object[]{tranids});
		
		// send all update information requests to the remote master
	
		int tranid = 0, ptranid = 0;
		ByteArrayInputStream bis = null;
		DataInputStream dis = null;
		Stack pobj = new Stack();
		// Every batch is stacked; batches are then read oldest first as runs of 4-byte transaction
		// ids.
		do {	
			new RepAPITest(this).executeEvent(54);
			if (alla.m_abort_received || alla.m_fatal_error_received)  {
				alla.m_refgrp.unlock();
        	                alla.notifyAndClear(null);
				clearPushLock();	
				abortOrRemote(alla);
			} 
			PushRS = (ResultSet)pobj.push(alla.m_local.m_repQ_tab.fetch(
			                                       fetch1, RepQRS, sort1, rst));
		}  while (rst.m_RSmore);
		// A null final batch means nothing matched, so the stack is emptied and nothing is sent.
		if (PushRS == null) pobj = new Stack();
		while (pobj.size() > 0) {
		        byte[] tb = ((ResultSet)pobj.elementAt(0)).buf;
			int tbs = tb.length /4;		       		   
 			bis = new ByteArrayInputStream(tb);
			dis = new DataInputStream(bis);
			for (int l = 0; l < tbs; l++) {
  				tranid = dis.readInt();
				
			        // Filter only unique transaction IDs			    

				if ((ptranid == 0) || (tranid > ptranid)) {
					pushTransaction(alla, tranid, 1024);
					new RepAPITest(this).executeEvent(55);
					if (alla.m_abort_received || alla.m_fatal_error_received) {
						alla.m_refgrp.unlock();
                	        	        alla.notifyAndClear(null);
						clearPushLock();
						abortOrRemote(alla);		
	    				}
	    				// Transactions the master reported as failed during this push are re-sent
	    				// before the next one.
	    				if (!(alla.m_errt.empty())) errorTransaction(alla);
				}
				ptranid = tranid;			
			}
			pobj.removeElementAt(0);
 		}
		
	} 	catch (Throwable ioe2) {
		// RepAPIExceptions pass through; other failures are reported to the master as 311 with the
		// group's RSN before abortOrRemote throws.
		if (ioe2 instanceof RepAPIException)
			throw (RepAPIException)ioe2;				
		ErrorResult err = new ErrorResult(new String[] {"C",
		   RepAPIException.msg(311, null, new String[]{ioe2.getMessage()})},
		      0, 0, 0, (short)alla.m_refgrp.getRSN(), (byte)8);
		if (m_debug_switch) {
			ioe2.printStackTrace();
			System.out.println("DEFER_PUSH");
			System.out.println("err - " + err.toString());
		}
		alla.m_remote.error(err);
		alla.m_refgrp.unlock();
		alla.notifyAndClear(err);
		clearPushLock();
               	abortOrRemote(alla);
	}
	// Blocks until the master's push callback; m_ack_received then tells success from failure.
	alla.waitTilPushDone();
	if (!(alla.m_ack_received)) {	
		if (alla.m_refgrp != null) alla.m_refgrp.unlock();	    			    	
        	alla.notifyAndClear(null); 	    	
		clearPushLock();
		abortOrRemote(alla);
	}
	else result = true;
	return result;
}

/**
 * Sends one queued transaction to the master in one or more messages, each a single-result-set
 * GroupResultSet with a fresh request number, followed by its LOB chunks when the batch has LOB
 * columns.
 */
private void pushTransaction(AllA alla, int tranid, int trantype) 
                     throws RepAPIException, IOException {

	// send all rows of one queued transaction to the master,
	// together with their LOB data

	if (m_debug_switch){
		System.out.println("pushTransaction");
		System.out.println("tranid - " + tranid);
		System.out.println("trantype - " + trantype);
	}
	boolean multimsg = false;
	int lseqno = 0, numrows = 0;
	
	GroupResultSet grs = new GroupResultSet(alla.m_refgrp.m_rgid, (short)1, (short)0, 
	                                                 (short)0, new ResultSet[1]);
	Stack bobj = new Stack();
	ResultSet Push2RS = null;
	ResultSet temprs = null;
	new RepAPITest(this).executeEvent(56);
	RSTracker rst = new RSTracker();
	if (alla.m_abort_received || alla.m_fatal_error_received)  {
		alla.m_refgrp.unlock();
               	alla.notifyAndClear(null);
		clearPushLock();	
		abortOrRemote(alla);
	}
	short[] fetchseq = {2};
        short[] fetch2 = {3, 4, 5, 7};
	ResultSet RepQ2RS = ResultSetFactory.createSingleRow(new short[]{1}, 
	                                               new Object[] {new int[]{tranid}});
	
 	// collect the sequence numbers of the transaction's rows
				
	do {
		// First pass: the row sequence numbers, column 2, sorted, kept batch by batch so LOB
		// chunks can later be tied to the last row sent.
		temprs = alla.m_local.m_repQ_tab.fetch(fetchseq, RepQ2RS, fetchseq, rst);
		bobj.push(temprs.buf);
	} while (rst.m_RSmore == true);
							
	//find all records with the transaction id, getting all columns nec.
	do {
		 // Second pass fetches the row data with the same key and sort; numrows counts the rows
		 // sent so far in this transaction.
		 Push2RS = alla.m_local.m_repQ_tab.fetch(fetch2, RepQ2RS, fetchseq, rst);
	         	
                 // tag the rows with the transaction id and type;  0x10 marks a
                 // transaction sent in several messages, 0x20 its last message
		 
		 numrows += Push2RS.numrows;
	         Push2RS.tranid = tranid;
                 Push2RS.flags |= trantype;
                 if (rst.m_RSmore) {

		         // not the last one of the transaction
			 
                         Push2RS.flags |= 0x10;
                         multimsg = true;
                 }
                 else {
			 if (multimsg) Push2RS.flags |= 0x10;
		   	 Push2RS.flags |= 0x20; 

			 // the last one, and the last transaction to be pushed
			 
			 multimsg = false;
			 // Bit 1 of the group flags marks the final message of the last transaction in this
			 // push.
			 if (tranid == alla.m_last_transaction) grs.flg |= 1;
		 }
		 int tbssum = 0;		 
		 if (rst.m_lob_columns) fillPushLobinfo(alla, Push2RS);
				       
		 grs.rsltsets[0] = Push2RS;
		 new RepAPITest(this).executeEvent(57);
		 if (alla.m_abort_received || alla.m_fatal_error_received)  {
		 	alla.m_refgrp.unlock();
                 	alla.notifyAndClear(null);
			clearPushLock();
			abortOrRemote(alla);	
	    	 }

	    	// send the rows to the master
	    	
	    	alla.m_remote.push_req(grs, ++alla.m_sentRequestNumber);
	    	
	    	// check for lobs
	    	
	    	if (rst.m_lob_columns) {
			for (int i = 0; i < bobj.size(); i++) {
				byte[] tb = (byte[])bobj.elementAt(i);			
				int tbs = tb.length/4;
				tbssum = tbssum + tbs;
				// Finds the sequence number of the last row sent: batches of 4 and 4 with numrows
				// 6 stop in the second, where bufpos is 4 - (8 - 6) = 2, so one int is skipped and
				// the second is read.
				if (tbssum >= numrows) {
					ByteArrayInputStream bis = new ByteArrayInputStream(tb);
					DataInputStream dis = new DataInputStream(bis);
					int bufpos = tbs - (tbssum - numrows);
					for (int h = bufpos - 1; h > 0; h--)
						dis.skipBytes(4);
					lseqno = dis.readInt();
					break;
				}
			}			    
			pushLobs(alla, Push2RS, lseqno);  
		}
        } while (rst.m_RSmore);			
    }

/**
 * New thresholds go into the fields but reach only the one store taken from the pool.
 */
private void setClientThresholds(int rthresh, int lthresh) throws RepAPIException {

	AllA tmp_alla = getAccess();
	if (tmp_alla == null) throw new RepAPIException(101, null, null);
	m_refresh_threshold = rthresh;
	m_lob_threshold = lthresh;
	tmp_alla.m_local.m_fdsa.setThresholds(m_refresh_threshold, m_lob_threshold);
	tmp_alla.m_repapi = null;
	m_FDSs.push(tmp_alla);
}

public String[] showAvailableGroups() throws RepAPIException {

        // The list comes from the master, so a connection is required (506).
        if (!m_is_connected) throw new RepAPIException(506, new String[]
                                          {m_master_name}, null);     
	
	string_bufHolder tmpbuf = new string_bufHolder();
	AllA alla = getAccess();
	if (alla == null) throw new RepAPIException(101, null, null);
	alla.m_remote.list_groups(tmpbuf);
	alla.m_repapi = null; // not to be tested after an error			    
	m_FDSs.push(alla);
	return tmpbuf.value;
}

/**
 * Lists the MRG columns of every REFGROUP$ row, with no master key, flattened into one array in
 * row order. The read is committed; a null final batch returns null, and any failure rolls back
 * and becomes 505.
 */
public String[] showLocalGroups() throws RepAPIException {

	AllA alla = getAccess();
	if (alla == null) throw new RepAPIException(101, null, null);
	AllA.LocalA loca = alla.m_local;
	RSTracker rst = new RSTracker();
	ResultSet RefRS = null;
	String[] return_strings = null;
	try {
		new RepAPITest(this).executeEvent(58);
		if (alla.m_abort_received || alla.m_fatal_error_received) 
		                     abortOrRemote(alla);
		Stack tmpstack = new Stack();
                do {
			RefRS = loca.m_refgrp_tab.fetch(MRG, null, MRG, rst);
			tmpstack.push(RefRS);
		} while (rst.m_RSmore); 
		loca.m_fdsa.commit();
		if (RefRS == null) {
		        alla.m_repapi = null; // not tested after an error		    
			m_FDSs.push(alla);
			return null;
		}
		Stack tmpstack2 = new Stack();
		String tmpstring;
		while (!tmpstack.empty()) {
			RefRS = (ResultSet)tmpstack.elementAt(0);
		        int[] colLengths = ResultSetFactory.decodeLengths(RefRS,
		                                   RefRS.numrows * RefRS.cold.pos.length);
		        int offset = 0;
			for (int i = 0; i < colLengths.length; i++) {
		             tmpstring = ResultSetFactory.getStringColumn(RefRS.buf,
		                   offset, colLengths[i], m_diffchset);
			     tmpstack2.push(tmpstring);
			     offset += colLengths[i];
		        }
		        tmpstack.removeElementAt(0);
		}
		return_strings = new String[tmpstack2.size()];
		for (int i = 0; i < return_strings.length; i++)
		     return_strings[i] = (String)tmpstack2.elementAt(i);
	}
	catch (Throwable ioe) {
		if (m_debug_switch) ioe.printStackTrace();
		alla.rollback();
		throw new RepAPIException(505, null, null);
	}
	alla.m_repapi = null; // not to be tested after an error	
	m_FDSs.push(alla);
	return return_strings;
}

/**
 * Same decoding as showLocalGroups, restricted to rows whose master column holds this master;
 * failures become 504 with the master name.
 */
public String[] showLocalGroupsForMaster() throws RepAPIException {
	
	// list of local groups for the master specified on RepAPI instantiation
	
	AllA alla = getAccess();
	if (alla == null) throw new RepAPIException(101, null, null);
	AllA.LocalA loca = alla.m_local;
	ResultSet RefRS, tempRS;
	String[] return_strings = null;
	try {
	        RefRS = ResultSetFactory.createSingleRow(REFGROUP_MASTER_COLUMN,
			           new Object[]{m_master_name}, m_diffchset);
		tempRS = null;
		RSTracker rst = new RSTracker();
		new RepAPITest(this).executeEvent(59);
		if (alla.m_abort_received || alla.m_fatal_error_received) 
		                     abortOrRemote(alla);
		Stack tmpstack = new Stack();
		do {
			tempRS = loca.m_refgrp_tab.fetch(RG, RefRS, null, rst);
			tmpstack.push(tempRS);
		} while (rst.m_RSmore); 
		loca.m_fdsa.commit();
		if (tempRS == null) {
		        alla.m_repapi = null; // not tested after an error		    
			m_FDSs.push(alla);
			return null;
		}
		Stack tmpstack2 = new Stack();
		String tmpstring;
		while (!tmpstack.empty()) {
			RefRS = (ResultSet)tmpstack.elementAt(0);
		        int[] colLengths = ResultSetFactory.decodeLengths(RefRS,
		                                   RefRS.numrows * RefRS.cold.pos.length);
		        int offset = 0;
			for (int i = 0; i < colLengths.length; i++) {
		             tmpstring = ResultSetFactory.getStringColumn(RefRS.buf, 
		                    offset, colLengths[i], m_diffchset);
			     tmpstack2.push(tmpstring);
			     offset += colLengths[i];
		        }
		        tmpstack.removeElementAt(0);
		}
		return_strings = new String[tmpstack2.size()];
		for (int i = 0; i < return_strings.length; i++)
		     return_strings[i] = (String)tmpstack2.elementAt(i);
	}
	catch (Throwable ioe) {
		if (m_debug_switch) ioe.printStackTrace();
		alla.rollback();
		throw new RepAPIException(504, new String[] {m_master_name},
		                          new String[] {ioe.getMessage()});
	}
	alla.m_repapi = null; // not to be tested after an error		    
	m_FDSs.push(alla);
	return return_strings;
}

/**
 * Overwrites the whole site row with the master-assigned id; it runs only when the stored id was
 * -1.
 */
void store_site_id(int new_site_id, FDSObject site_table) throws IOException {
						
	m_site_id = new_site_id;
	ResultSet site_row = ResultSetFactory.createSingleRow(new short[] 
	                            {1, 2, 3}, new Object[] {m_master_name,
				    m_site_name, new int[]{m_site_id}});
	site_table.update(site_row);
}

/**
 * Waits in 10-second slices while another push or callback holds the lock, ignoring interrupts,
 * then takes the lock; clearPushLock releases it.
 */
protected synchronized void testSetPushLock() {
	
	// push operations and callback operation can not coexist

	while (m_push_lock) {
                try {
                   	wait(10000);
                }
                catch(InterruptedException e) {}
        }
	m_push_lock = true;
}

/**
 * Listener that proves this instance is alive to any later instance probing the port stored in its
 * session row.
 */
static class SocketThread extends Thread {

	private final RepAPI repapi;
	SocketThread(RepAPI repapi){
		this.repapi = repapi;
	}

	/**
	 * Each accepted connection gets the master name as one line and is closed when the writer
	 * closes. The loop checks m_close_run after each accept, so close's wake-up connection ends
	 * it, and the server socket is then closed; an IOException ends the thread silently.
	 */
	public void run() {
		Socket socket = null;
		try {
			while (!repapi.m_close_run) {
	            socket = repapi.m_serversocket.accept();
		    PrintWriter out = new PrintWriter(socket.getOutputStream());
		    out.println(repapi.m_master_name);
		    out.close();
			}
			repapi.m_serversocket.close();
		}  catch (IOException e) { 
		}
	}
}
}

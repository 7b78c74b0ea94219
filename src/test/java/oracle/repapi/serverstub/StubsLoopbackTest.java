/*
 * Connects the Master servant to one ORB and the Client servant to a second ORB, and calls the
 * master only through an _st_RS stub bound to the master's stringified reference. set_context
 * passes the client servant as an RC, and the master calls back through it, both inside that call
 * and later in create_refresh_group. Both servants append to the shared static calls vector, and
 * the test asserts on entries by index. The test covers inout holders, structs holding arrays, a
 * non-ASCII string, a callback nested inside a request, and the ordering of 200 oneway requests.
 */
package oracle.repapi.serverstub;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Properties;
import java.util.Vector;

import oracle.aurora.jndi.orb_dep.Orb;
import oracle.repapi.clientstub.RC;
import oracle.repapi.clientstub._RCImplBase;
import oracle.repapi.joint.ColMetadata;
import oracle.repapi.joint.ColumnDelineator;
import oracle.repapi.joint.ErrorResult;
import oracle.repapi.joint.GroupResultSet;
import oracle.repapi.joint.RefreshGroup;
import oracle.repapi.joint.RepAPIVersion;
import oracle.repapi.joint.ResultSet;
import oracle.repapi.joint.ResultSetFactory;
import oracle.repapi.joint.SnapMetadata;
import oracle.repapi.joint.string_bufHolder;

import org.junit.Test;
import org.omg.CORBA.BooleanHolder;
import org.omg.CORBA.IntHolder;
import org.omg.CORBA.ShortHolder;

/**
 * The real RS and RC stubs and skeletons between two ORBs on loopback: the master's servant is
 * called through _st_RS and calls the client's servant back through the _st_RC it received.
 */
public class StubsLoopbackTest {
    /**
     * Each index is asserted: 0 is the nested refresh, and 1 and 2 come from create_refresh_group.
     * The vector is cleared before the oneway loop.
     */
    static Vector calls = new Vector();

    public static class Master extends _RSImplBase {
	/**
	 * This field is set only by set_context, so create_refresh_group would throw
	 * NullPointerException if it were called first.
	 */
	RC client;
	public int set_context(String site, IntHolder site_id, short replag, RC rc, int proto, int trace,
			       int rthresh, int lthresh, BooleanHolder cs_diff) {
	    client = rc;
	    // This is an inout holder: -1 becomes 5 and any other value is echoed back. The test sends
	    // -1 and expects 5.
	    site_id.value = site_id.value == -1 ? 5 : site_id.value;
	    cs_diff.value = replag != 1;
	    ShortHolder rseqno = new ShortHolder();
	    // This calls the client back while the master is still serving set_context. The client
	    // returns 1 for ref_data true and sets rseqno to 9, which gives the entry "refresh 1 9".
	    calls.addElement("refresh " + rc.refresh(true, new GroupResultSet(1, (short) 0, (short) 0, (short) 0, new ResultSet[0]), rseqno) + " " + rseqno.value);
	    return proto == RepAPIVersion.CODE_VERSION ? 1 : 0;
	}
	/**
	 * The umlaut checks that non-ASCII characters survive the string marshalling in both
	 * directions.
	 */
	public void list_groups(string_bufHolder grp_list) { grp_list.value = new String[] {"G1", "Grüppe"}; }
	public int push(GroupResultSet rowdata, IntHolder tranid) {
	    // The test sends tranid 41 and one row, so this returns 1 and sets 42.
	    tranid.value = rowdata.rsltsets[0].tranid + 1;
	    return rowdata.rsltsets[0].numrows;
	}
	public void push_req(GroupResultSet rowdata, int reqno) { calls.addElement(new Integer(reqno)); }
	public void create_refresh_group(String name) {
	    RefreshGroup grp = new RefreshGroup();
	    grp.grpname = name;
	    grp.flg = 1;
	    SnapMetadata snap = new SnapMetadata();
	    snap.snapname = "EMP";
	    snap.schemaname = "";
	    // The client records snapcols[1].dty 112, pkcols[0] 1 and request 7, which gives "EMPGROUP
	    // 112 1 7".
	    snap.snapcols = new ColMetadata[] {new ColMetadata("ID", 3), new ColMetadata("DOC", 112)};
	    snap.pkcols = new short[] {1};
	    grp.snaps = new SnapMetadata[] {snap};
	    client.instantiate_req(grp, 7);
	    ColumnDelineator cold = new ColumnDelineator();
	    cold.pos = new short[] {2};
	    cold.lobflg = new short[] {4};
	    cold.lob_offset = new long[] {0};
	    // The client records the buffer length 3, pos 2, lobflg 4 and request 8 as "3 2 4 8".
	    client.send_lob_req_c(new byte[] {1, 2, 3}, cold, 8);
	}
	public void error(ErrorResult errdata) { calls.addElement(errdata.toString()); }
	public void abort(int group_id, byte op_id) {}
	public void ack(short seqno, ErrorResult errdata) {}
	public int datasize() { return 1; }
	public void datasize(int datasize) {}
	public void disconnect() {}
	public int drop_refresh_group(int group_id) { return 0; }
	public void refresh_initiate(int group_id, byte method, short push_data, int seq) {}
	public void send_lob_req(byte[] big_buf, int reqno) {}
    }

    public static class Client extends _RCImplBase {
	public int refresh(boolean ref_data, GroupResultSet rowdata, ShortHolder rseqno) {
	    rseqno.value = 9;
	    return ref_data ? 1 : 0;
	}
	public void instantiate_req(RefreshGroup grp, int requestNumber) {
	    calls.addElement(grp.grpname + " " + grp.snaps[0].snapcols[1].dty + " " + grp.snaps[0].pkcols[0] + " " + requestNumber);
	}
	public void send_lob_req_c(byte[] big_buf, ColumnDelineator cold, int requestNumber) {
	    calls.addElement(big_buf.length + " " + cold.pos[0] + " " + cold.lobflg[0] + " " + requestNumber);
	}
	public void refresh_req(GroupResultSet rowdata, int requestNumber) {}
	public byte refresh_req_result(ResultSet rowdata) { return 85; }
	public void send_lob_req(byte[] big_buf, int requestNumber) {}
	public void ack(int tranid, int suc_ind) {}
	public void error(ErrorResult errdata) {}
	public int instantiate(RefreshGroup grp_metadata) { return 1; }
	public void datasize(int datasize) {}
	public int datasize() { return 1; }
    }

    @Test
    public void callsCallbacksStructsAndHolders() throws Exception {
	Properties props = new Properties();
	// This binds the master ORB's object references to the loopback address.
	props.put("com.sun.corba.ee.ORBServerHost", "127.0.0.1");
	org.omg.CORBA.ORB masterOrb = org.omg.CORBA.ORB.init(new String[0], props);
	Master master = new Master();
	masterOrb.connect(master);
	org.omg.CORBA.ORB clientOrb = Orb.init().orb();
	_st_RS rs = new _st_RS();
	// The delegate comes from the reference as parsed by the client ORB, so calls through the stub
	// go out over the client ORB to the master.
	rs._set_delegate(((org.omg.CORBA.portable.ObjectImpl) clientOrb.string_to_object(masterOrb.object_to_string(master)))._get_delegate());
	Client client = new Client();
	// The client servant is readied through the wrapper's single adapter, whatever its name, so it
	// can travel as an RC reference.
	Orb.init().BOA_init("TSession", props).obj_is_ready(client);

	IntHolder site = new IntHolder(-1);
	BooleanHolder diff = new BooleanHolder(false);
	// The master returns 1 only because proto equals CODE_VERSION; replag 2 makes cs_diff true.
	assertEquals(1, rs.set_context("SITE", site, (short) 2, client, RepAPIVersion.CODE_VERSION, 0, 4096, 4096, diff));
	assertEquals(5, site.value);
	assertTrue(diff.value);
	assertEquals("refresh 1 9", calls.elementAt(0));

	string_bufHolder groups = new string_bufHolder();
	rs.list_groups(groups);
	assertArrayEquals(new String[] {"G1", "Grüppe"}, groups.value);

	rs.create_refresh_group("EMPGROUP");
	assertEquals("EMPGROUP 112 1 7", calls.elementAt(1));
	assertEquals("3 2 4 8", calls.elementAt(2));

	ResultSet rows = ResultSetFactory.createSingleRow(new short[] {1, 2}, new Object[] {new int[] {4}, "x"});
	rows.tranid = 41;
	IntHolder tranid = new IntHolder();
	assertEquals(1, rs.push(new GroupResultSet(3, (short) 1, (short) 0, (short) 1, new ResultSet[] {rows}), tranid));
	assertEquals(42, tranid.value);

	// oneway requests arrive in the order one thread sends them
	calls.removeAllElements();
	// Although push_req is oneway, the stub base sends every request two-way and waits for its
	// reply, so the 200 requests arrive in the order they were sent.
	for (int i = 0; i < 200; i++) {
	    rs.push_req(new GroupResultSet(3, (short) 1, (short) 0, (short) 0, new ResultSet[] {rows}), i);
	}
	for (int i = 0; i < 200; i++) {
	    assertEquals(new Integer(i), calls.elementAt(i));
	}
	rs.error(new ErrorResult(new String[] {"C", "failed"}, 3, 4, 0, (short) 1, (byte) 8));
	// lastElement is used because this entry follows the 200 integers. The expected text shows 3
	// as the group, 4 as the snapshot and (byte) 8 as the opid.
	assertEquals("ErrorResult[C failed] group 3 snapshot 4 transaction 0 opid 8", calls.lastElement());
    }
}

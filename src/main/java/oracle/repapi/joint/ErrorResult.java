package oracle.repapi.joint;

/**
 * Error record passed between client and master. stk[0] is the tag ("C" client, "E" non-fatal
 * transaction error, "F" or "N" fatal), stk[1] the message and stk[2..] further lines. opid names
 * the operation: 1 instantiate, 2 drop, 4 refresh, 8 push.
 */
public final class ErrorResult {
    public String[] stk;
    public int grpid;
    public int snapid;
    public int trid;
    public short seqno;
    public byte opid;

    public ErrorResult(String[] stk, int grpid, int snapid, int trid, short seqno, byte opid) {
	this.stk = stk;
	this.grpid = grpid;
	this.snapid = snapid;
	this.trid = trid;
	this.seqno = seqno;
	this.opid = opid;
    }
    public String toString() {
	StringBuffer buf = new StringBuffer("ErrorResult[");
	for (int i = 0; i < stk.length; i++) {
	    buf.append(i == 0 ? "" : " ").append(stk[i]);
	}
	return buf.append("] group ").append(grpid).append(" snapshot ").append(snapid)
	    .append(" transaction ").append(trid).append(" opid ").append(opid).toString();
    }
}

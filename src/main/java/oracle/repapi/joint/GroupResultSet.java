package oracle.repapi.joint;

/**
 * The result sets of one message for a refresh group. flg bit 1 marks the last message, on which
 * the receiver commits and acknowledges. seqno, when not 0, is the group's new refresh sequence
 * number.
 */
public final class GroupResultSet implements java.io.Serializable {
    public int groupid;
    public short numrslts;
    public short seqno;
    public short flg;
    public ResultSet[] rsltsets;

    public GroupResultSet(int groupid, short numrslts, short seqno, short flg, ResultSet[] rsltsets) {
	this.groupid = groupid;
	this.numrslts = numrslts;
	this.seqno = seqno;
	this.flg = flg;
	this.rsltsets = rsltsets;
    }
}

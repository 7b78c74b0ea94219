package oracle.repapi.joint;

/**
 * Metadata of a refresh group sent at instantiation. flg bit 1 marks the last call, on which the
 * client commits and acknowledges.
 */
public final class RefreshGroup implements java.io.Serializable {
    public short flg;
    public String grpname;
    public int grpid;
    public short numsnaps;
    public SnapMetadata[] snaps;
}

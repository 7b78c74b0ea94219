package oracle.repapi.joint;

/**
 * One snapshot of a RefreshGroup. flag bit 0 set marks a read-only snapshot. hididx holds the
 * positions of the key index (numidx of them), pkcols the primary key columns and snapcgrp the
 * column groups.
 */
public final class SnapMetadata implements java.io.Serializable {
    public int snapid;
    public String snapname;
    public String schemaname;
    public short flag;
    public short numcols;
    public ColMetadata[] snapcols;
    public short numidx;
    public short[] hididx;
    public short numcgrp;
    public short[] snapcgrp;
    public short[] pkcols;
}

package oracle.repapi.joint;

/**
 * Rows of values. buf holds the values of all rows, row after row, with no headers: ints 4 bytes
 * big-endian, shorts 2 bytes, strings their bytes, LOB values no bytes (their data travels in
 * chunks). rowlen[i] is the byte count of row i and cold describes each value.
 * <p>
 * flags: 0x1 carries LOBs, 0x2 delete, 0x4 insert, 0x8 upsert, 0x10 a transaction sent in several
 * messages, 0x20 its last message, 0x40 insert (ignoring a duplicate key in refresh_req), 0x200
 * purge the snapshot first, 1024 push, 2048 push again of an error transaction, 0x1000 queued rows
 * sent during a refresh, 0x2000 normalized lengths.
 */
public final class ResultSet implements java.io.Serializable {
    public byte[] buf;
    public int numrows;
    public ColumnDelineator cold;
    public int flags;
    public int snapid;
    public int tranid;
    public int[] rowlen;
}

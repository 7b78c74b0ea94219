package oracle.repapi.joint;

/**
 * Describes the values in a ResultSet buffer. pos holds the column position of each value, len
 * their encoded lengths (see ResultSetFactory.decodeLengths), and lobflg and lob_offset hold one
 * entry per LOB value: lobflg bit 2 marks a NULL LOB, bit 4 a LOB written afresh.
 */
public final class ColumnDelineator implements java.io.Serializable {
    public short[] pos;
    public byte[] len;
    public short[] lobflg = new short[0];
    public long[] lob_offset = new long[0];
}

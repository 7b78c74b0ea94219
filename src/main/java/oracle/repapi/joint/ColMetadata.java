package oracle.repapi.joint;

/**
 * One column of a table. dty is its data type: 1 characters, 3 a 4-byte integer, 12 a date
 * (8 bytes of milliseconds), 23 raw bytes, 112 CLOB, 113 BLOB.
 */
public final class ColMetadata implements java.io.Serializable {
    public String name;
    public short dty;

    public ColMetadata() {
    }
    public ColMetadata(String name, int dty) {
	this.name = name;
	this.dty = (short) dty;
    }
}

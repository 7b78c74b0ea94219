package oracle.repapi.joint;

/**
 * The context of an offline instantiation, written after the RepAPIVersion at the head of the file.
 */
public final class RepAPIContext implements java.io.Serializable {
    public String master;
    public String url;
    public boolean ssl;
    public int ResultSetThreshold;
    public int LOBThreshold;
    public boolean diffChset;
    public short serverCharSet;
    public String userName;

    public RepAPIContext(String master, String url, boolean ssl, int ResultSetThreshold,
			 int LOBThreshold, boolean diffChset, short serverCharSet, String userName) {
	this.master = master;
	this.url = url;
	this.ssl = ssl;
	this.ResultSetThreshold = ResultSetThreshold;
	this.LOBThreshold = LOBThreshold;
	this.diffChset = diffChset;
	this.serverCharSet = serverCharSet;
	this.userName = userName;
    }
}

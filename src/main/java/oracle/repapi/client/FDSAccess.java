package oracle.repapi.client;

import java.io.IOException;

/**
 * Access to the local data store, implemented by the caller. Each instance is one connection with
 * its own transaction.
 */
public interface FDSAccess
{
	void open(String luid, String lupw, String dbid) throws IOException;

	/**
	 * Sets the byte size under which a fetch keeps each batch, and the size of LOB chunks.
	 */
	void setThresholds(int rthresh, int lthresh);

	/**
	 * Opens the table, creating it from md when it is absent. With md null an absent table throws
	 * IOException.
	 */
	FDSObject locate(String name, String schema, TableMetadata md) throws IOException;

	void commit() throws IOException;

	void rollback() throws IOException;

	void close() throws IOException;

	void drop(String name) throws IOException;

	/**
	 * Removes what the store keeps beside the tables.
	 */
	void cleanup() throws IOException;

	/**
	 * Returns the local character set; pdiff[0] receives the stored flag saying whether it differs
	 * from the master's, or null when none is stored.
	 */
	short getChset(Boolean[] pdiff) throws IOException;

	void setChsetDiff(boolean diff, boolean stored) throws IOException;
}

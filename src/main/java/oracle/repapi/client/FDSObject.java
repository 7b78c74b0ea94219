package oracle.repapi.client;

import java.io.IOException;

import oracle.repapi.joint.ResultSet;

/**
 * A table of the local data store. Rows come and go as result sets whose cold.pos names the columns
 * of their values.
 */
public abstract class FDSObject
{
	public String			m_name;
	public String			m_schema;
	public TableMetadata	m_tmd;

	/**
	 * Returns the values at positions cols of the rows matching key (all rows when key is null),
	 * sorted ascending by the sort positions, or null when no row matches. Rows come in batches
	 * kept under the result set threshold; rst.m_RSmore is set while rows remain.
	 */
	public abstract ResultSet fetch(short[] cols, ResultSet key, short[] sort, RSTracker rst) throws IOException;

	/**
	 * Throws PKException when a row's key exists.
	 */
	public abstract void insert(ResultSet rs) throws IOException;

	/**
	 * Throws PKException when a row's key does not exist.
	 */
	public abstract void update(ResultSet rs) throws IOException;

	public abstract void upsert(ResultSet rs) throws IOException;

	public abstract void delete(ResultSet rs) throws IOException;

	public abstract void purge() throws IOException;

	public abstract void lock();

	public abstract void unlock();

	/**
	 * Writes a chunk into LOB column col of the row last written, at the tracker's offset. A null
	 * chunk makes the LOB NULL, an empty one makes it empty.
	 */
	public abstract void insertLobChunk(short col, byte[] chunk, LOBTracker lt) throws IOException;

	/**
	 * Returns the next chunk of a queued LOB value and sets lt.m_LOBchunksize to its size.
	 */
	public abstract byte[] fetchLobChunk(int tranid, int lseqno, short colnum, byte flag, LOBTracker lt) throws IOException;

	/**
	 * Removes the LOB values of the transactions up to tranid.
	 */
	public abstract void purgeUptoXaction(int tranid) throws IOException;
}

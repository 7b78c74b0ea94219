package oracle.repapi.client;

/**
 * Tracks a fetch that returns its rows in batches. m_RSmore is set while rows remain; once it is
 * false the tracker may start another query. m_lob_columns is set when the last batch carries LOB
 * values.
 */
public class RSTracker
{
	public boolean	m_RSmore		= false;
	public boolean	m_lob_columns	= false;
}

package oracle.repapi.client;

/**
 * Tracks the chunks of one LOB value: the offset of the next chunk, the offset the value begins at,
 * the size of the last chunk and of the whole value. The value ends when the bytes written since
 * its beginning reach its size.
 */
public class LOBTracker
{
	public long		m_LOB_current_offset	= 0;
	public long		m_LOB_beginning_offset	= 0;
	public long		m_LOBchunksize			= 0;
	public long		m_LOBsize				= 0;
	public boolean	m_end_of_LOB			= false;
}

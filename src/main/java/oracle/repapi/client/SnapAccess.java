package oracle.repapi.client;

/**
 * A snapshot of a refresh group with its local table. Bit 0 of m_snaptype marks a read-only
 * snapshot, whose refresh takes no queued rows.
 */
public class SnapAccess
{
	int			m_grpid;
	int			m_snap_id;
	String		m_snapname;
	String		m_schemaname;
	short		m_snaptype;
	FDSObject	m_table;

	public SnapAccess(int grpid, int snapid, String name, String schema, short flag)
	{
		this(grpid, snapid, name, schema, flag, null);
	}

	public SnapAccess(int grpid, int snapid, String name, String schema, short flag, FDSObject table)
	{
		m_grpid			= grpid;
		m_snap_id		= snapid;
		m_snapname		= name;
		m_schemaname	= schema;
		m_snaptype		= flag;
		m_table			= table;
	}

	public void ResetFDSObject(FDSObject table)
	{
		m_table = table;
	}
}

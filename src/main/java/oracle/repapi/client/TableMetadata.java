package oracle.repapi.client;

import oracle.repapi.joint.ColMetadata;

/**
 * The layout of a local table: its columns, the positions of its key index (m_hididx, numidx of
 * them) and, for a snapshot, its flag, id, column groups and primary key columns.
 */
public class TableMetadata
{
	public String			m_name;
	public String			m_schema;
	public int				numcols;
	public ColMetadata[]	cols;
	public short			numidx;
	public short[]			hididx;
	public short			flag;
	public short			snapid;
	public short			numcgrp;
	public short[]			snapcgrp;
	public short[]			pkcols;

	public TableMetadata(String name, String schema, short numcols, ColMetadata[] cols, short numidx, short[] hididx)
	{
		m_name		= name;
		m_schema	= schema;
		this.numcols	= numcols;
		this.cols		= cols;
		this.numidx		= numidx;
		this.hididx		= hididx;
	}

	public TableMetadata(String name, String schema, short numcols, ColMetadata[] cols, short numidx, short[] hididx,
							short flag, short snapid, short numcgrp, short[] snapcgrp, short[] pkcols)
	{
		this(name, schema, numcols, cols, numidx, hididx);
		this.flag		= flag;
		this.snapid		= snapid;
		this.numcgrp	= numcgrp;
		this.snapcgrp	= snapcgrp;
		this.pkcols		= pkcols;
	}
}

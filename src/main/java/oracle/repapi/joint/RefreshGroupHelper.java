/*
 * Moves a RefreshGroup across a CORBA stream in a fixed order: the group header, then a counted
 * sequence of snapshots. Each snapshot carries its names, flag, counted columns and three counted
 * short arrays. read and write walk the fields in the same order, and the short arrays go through
 * _read_shorts and _write_shorts, which put the element count first.
 */
package oracle.repapi.joint;

import org.omg.CORBA.portable.InputStream;
import org.omg.CORBA.portable.OutputStream;

/**
 * Marshals RefreshGroup with its snapshots and their columns, field by field in declaration order.
 * Null arrays travel as empty ones.
 */
public abstract class RefreshGroupHelper {

    public static RefreshGroup read(InputStream input) {
	RefreshGroup value = new RefreshGroup();
	value.flg = input.read_short();
	value.grpname = input.read_wstring();
	value.grpid = input.read_long();
	value.numsnaps = input.read_short();
	// The array is sized by the count on the wire, not by numsnaps. numsnaps, numcols, numidx and
	// numcgrp are only carried beside their arrays and size nothing.
	value.snaps = new SnapMetadata[input.read_long()];
	for (int i = 0; i < value.snaps.length; i++) {
	    SnapMetadata snap = value.snaps[i] = new SnapMetadata();
	    snap.snapid = input.read_long();
	    snap.snapname = input.read_wstring();
	    snap.schemaname = input.read_wstring();
	    snap.flag = input.read_short();
	    snap.numcols = input.read_short();
	    snap.snapcols = new ColMetadata[input.read_long()];
	    for (int j = 0; j < snap.snapcols.length; j++) {
		// Each column arrives as a wide-string name followed by its type code as a short, matching
		// the order of write.
		snap.snapcols[j] = new ColMetadata(input.read_wstring(),input.read_short());
	    }
	    snap.numidx = input.read_short();
	    snap.hididx = _read_shorts(input);
	    snap.numcgrp = input.read_short();
	    snap.snapcgrp = _read_shorts(input);
	    snap.pkcols = _read_shorts(input);
	}
	return value;
    }
    private static short[] _read_shorts(InputStream input) {
	short[] value = new short[input.read_long()];
	input.read_short_array(value,0,value.length);
	return value;
    }
    public static void write(OutputStream output, RefreshGroup value) {
	output.write_short(value.flg);
	output.write_wstring(value.grpname);
	output.write_long(value.grpid);
	output.write_short(value.numsnaps);
	// write reads snaps.length and each snapcols.length directly, so those arrays must be
	// non-null. Only the short arrays are replaced by empty ones.
	output.write_long(value.snaps.length);
	for (int i = 0; i < value.snaps.length; i++) {
	    SnapMetadata snap = value.snaps[i];
	    output.write_long(snap.snapid);
	    output.write_wstring(snap.snapname);
	    output.write_wstring(snap.schemaname);
	    output.write_short(snap.flag);
	    output.write_short(snap.numcols);
	    output.write_long(snap.snapcols.length);
	    for (int j = 0; j < snap.snapcols.length; j++) {
		output.write_wstring(snap.snapcols[j].name);
		output.write_short(snap.snapcols[j].dty);
	    }
	    output.write_short(snap.numidx);
	    _write_shorts(output,snap.hididx);
	    output.write_short(snap.numcgrp);
	    _write_shorts(output,snap.snapcgrp);
	    _write_shorts(output,snap.pkcols);
	}
    }
    private static void _write_shorts(OutputStream output, short[] value) {
	if (value == null) {
	    value = new short[0];
	}
	output.write_long(value.length);
	output.write_short_array(value,0,value.length);
    }
}

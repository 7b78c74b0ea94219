/*
 * Tests that objects written through RClientOffline to a temporary file read back with a plain
 * ObjectInputStream, in the order they were written, and that the read ends right after the last
 * one. It also tests that reading a RepAPIVersion object sets the static version state that
 * isCompatible and getDataVersion report, and that error records the master's message.
 */
package oracle.repapi.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.lang.reflect.Field;

import oracle.repapi.joint.ErrorResult;
import oracle.repapi.joint.GroupResultSet;
import oracle.repapi.joint.RefreshGroup;
import oracle.repapi.joint.RepAPIContext;
import oracle.repapi.joint.RepAPIVersion;
import oracle.repapi.joint.ResultSet;
import oracle.repapi.joint.ResultSetFactory;

import org.junit.Test;

public class RClientOfflineTest {

    // The stream RServer and the engine write through RClientOffline, read back in the order
    // RepAPI.offlineInstantiate reads it; a result set sent again after a change is written anew.
    @Test
    public void streamReadsBackInOrder() throws Exception {
	File file = File.createTempFile("offline", ".dat");
	RClientOffline oli = new RClientOffline(file.getPath(), 0);
	// The version object goes first and the context second, because the reader below casts each
	// object by its position.
	oli.SerializeIt(new RepAPIVersion());
	oli.SerializeIt(new RepAPIContext("M", null, false, 4096, 4096, false, (short) 1, "U"));
	RefreshGroup grp = new RefreshGroup();
	grp.flg = 1;
	grp.grpname = "G";
	oli.instantiate_req(grp, -1);
	ResultSet rs = ResultSetFactory.createSingleRow(new short[] {1}, new Object[] {new int[] {1}});
	oli.refresh_req(new GroupResultSet(1, (short) 1, (short) 0, (short) 0, new ResultSet[] {rs}), -1);
	oli.send_lob_req(new byte[] {1, 2}, -1);
	// This changes the buffer of the result set that was already written, from 1 to 2. If the
	// stream wrote a back-reference to the earlier object, first and last would share one buffer
	// and the check on first would read 2.
	ResultSetFactory.setIntegerColumn(rs.buf, 0, 2);
	oli.refresh_req(new GroupResultSet(1, (short) 1, (short) 0, (short) 1, new ResultSet[] {rs}), -1);
	assertFalse(oli.errorReceived);

	ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
	assertTrue(in.readObject() instanceof RepAPIVersion);
	// isCompatible is static and only becomes meaningful after the RepAPIVersion object has been
	// read from the stream.
	assertTrue(RepAPIVersion.isCompatible());
	assertEquals("U", ((RepAPIContext) in.readObject()).userName);
	assertEquals("G", ((RefreshGroup) in.readObject()).grpname);
	GroupResultSet first = (GroupResultSet) in.readObject();
	assertEquals(1, ResultSetFactory.getIntegerColumn(first.rsltsets[0].buf, 0));
	assertArrayEquals(new byte[] {1, 2}, (byte[]) in.readObject());
	GroupResultSet last = (GroupResultSet) in.readObject();
	// The fourth constructor argument, 0 for the first group result set and 1 for this one, is
	// what reads back as flg.
	assertEquals(1, last.flg);
	assertEquals(2, ResultSetFactory.getIntegerColumn(last.rsltsets[0].buf, 0));
	// Exactly six objects were written, so a seventh read must hit end of file.
	try {
	    in.readObject();
	    throw new AssertionError("data after the last result set");
	} catch (EOFException expected) {
	}
	in.close();
	file.delete();
    }

    // A file of a newer data version is refused by the version check, and a master's error is
    // recorded for RServer to throw.
    @Test
    public void versionCheckAndRecordedError() throws Exception {
	File file = File.createTempFile("offline", ".dat");
	RClientOffline oli = new RClientOffline(file.getPath(), 0);
	RepAPIVersion newer = new RepAPIVersion();
	// The public constructor gives the code's own version, as the first test shows, so reflection
	// is used to make a version one above CODE_VERSION.
	Field version = RepAPIVersion.class.getDeclaredField("dataVersion");
	version.setAccessible(true);
	version.setInt(newer, RepAPIVersion.CODE_VERSION + 1);
	oli.SerializeIt(newer);
	// The assertion below shows that errorMessage joins the second and third strings with a
	// newline and leaves out the first.
	oli.error(new ErrorResult(new String[] {"N", "no such group", "detail"}, 0, 0, 0, (short) 0, (byte) 1));
	assertTrue(oli.errorReceived);
	assertEquals("no such group\ndetail", oli.errorMessage);

	ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
	// The object must be read before isCompatible and getDataVersion are checked, since reading it
	// is what sets them.
	in.readObject();
	in.close();
	assertFalse(RepAPIVersion.isCompatible());
	assertEquals(RepAPIVersion.CODE_VERSION + 1, RepAPIVersion.getDataVersion());
	file.delete();
    }
}

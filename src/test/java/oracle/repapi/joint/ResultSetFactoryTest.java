package oracle.repapi.joint;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.GregorianCalendar;

import org.junit.Test;

public class ResultSetFactoryTest {

    // REFGROUP$ row as AllA inserts it (ALLC): RefGrp reads the last two ints at len-8 and len-4.
    @Test
    public void intArraysFillOnePositionPerElement() throws Exception {
	ResultSet rs = ResultSetFactory.createSingleRow(new short[] {1, 2, 3, 4, 5},
		new Object[] {new int[] {7}, "GROUP", "MASTER", new int[] {41, 3}}, false);
	assertEquals(4 + 5 + 6 + 8, rs.buf.length);
	assertEquals(rs.buf.length, rs.rowlen[0]);
	assertEquals(41, ResultSetFactory.getIntegerColumn(rs.buf, rs.buf.length - 8));
	assertEquals(3, ResultSetFactory.getIntegerColumn(rs.buf, rs.buf.length - 4));
	assertArrayEquals(new int[] {4, 5, 6, 4, 4}, ResultSetFactory.decodeLengths(rs, 5));
	// a caller asking more lengths than exist gets all of them
	assertEquals(5, ResultSetFactory.decodeLengths(rs, 25).length);
    }

    // A key {1,1,3,4} with int[3] and a byte: the snapshot id is the third int, at offset 8.
    @Test
    public void keyRangesAndTheThirdInt() throws Exception {
	ResultSet key = ResultSetFactory.createSingleRow(new short[] {1, 1, 3, 4},
		new Object[] {new int[] {0, 9, 0}, new byte[] {73}});
	ResultSetFactory.setIntegerColumn(key.buf, 8, 12);
	DataInputStream in = new DataInputStream(new ByteArrayInputStream(key.buf));
	assertEquals(0, in.readInt());
	assertEquals(9, in.readInt());
	assertEquals(12, in.readInt());
	assertEquals(73, in.readByte());
	assertArrayEquals(new int[] {4, 4, 4, 1}, ResultSetFactory.decodeLengths(key, 4));
    }

    // Long values take the long length form, NULL decodes as -1 and reads back as null, and a
    // SNAPSHOT$ row reads back through a DataInputStream as RefGrp.fillSnaplist reads it.
    @Test
    public void lengthsOfLongValuesAndNulls() throws Exception {
	StringBuffer longName = new StringBuffer();
	for (int i = 0; i < 300; i++) {
	    longName.append('x');
	}
	ResultSet rs = ResultSetFactory.createSingleRow(new short[] {1, 2, 3, 4, 5},
		new Object[] {new int[] {5}, longName.toString(), null, new short[] {1},
			      new GregorianCalendar()}, true);
	int[] lengths = ResultSetFactory.decodeLengths(rs, 5);
	assertArrayEquals(new int[] {4, 300, -1, 2, 8}, lengths);
	DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.buf));
	assertEquals(5, in.readInt());
	assertEquals(longName.toString(), ResultSetFactory.getStringColumn(in, lengths[1], true));
	assertNull(ResultSetFactory.getStringColumn(in, lengths[2], true));
	assertEquals(1, in.readShort());
	assertNull(ResultSetFactory.getStringColumn(rs.buf, 0, -1, false));
    }

    @Test
    public void normalizedLengths() throws Exception {
	byte[] len = ResultSetFactory.encodeLengths(new int[] {3, -1, 70000}, true);
	assertEquals(12, len.length);
	assertArrayEquals(new int[] {3, -1, 70000}, ResultSetFactory.decodeLengths(3, len, true));
	assertArrayEquals(new int[] {3, -1, 70000},
			  ResultSetFactory.decodeLengths(3, ResultSetFactory.encodeLengths(new int[] {3, -1, 70000}, false), false));
    }

    // RepAPI stores a new URL and ssl flag in the REPAPI$ row it fetched, then reads the URL as
    // buf[0..len-1) and the ssl flag as the last byte of a {2,3} fetch.
    @Test
    public void updateSingleRowReplacesOneValue() throws Exception {
	ResultSet row = ResultSetFactory.createSingleRow(new short[] {1, 2, 3, 4},
		new Object[] {"M", null, new byte[] {0, 0, 0, 0}, new byte[] {0, 0, 0, 4}});
	ResultSetFactory.updateSingleRow(row, 2, "sess_iiop://h:1:S/o");
	ResultSetFactory.updateSingleRow(row, 3, new byte[] {1});
	int[] lengths = ResultSetFactory.decodeLengths(row, 4);
	assertArrayEquals(new int[] {1, 19, 1, 4}, lengths);
	assertEquals("sess_iiop://h:1:S/o", ResultSetFactory.getStringColumn(row.buf, 1, 19, false));
	assertEquals(1, row.buf[20]);
	assertEquals(4, ResultSetFactory.getIntegerColumn(row.buf, row.buf.length - 4));
	assertEquals(row.buf.length, row.rowlen[0]);
	// the reusing form overwrites the result set it is given
	ResultSet again = ResultSetFactory.createSingleRow(new short[] {1}, new Object[] {"N"}, false, row, row.cold);
	assertTrue(again == row);
	assertEquals(1, row.buf.length);
    }

    @Test
    public void exceptionMessagesTakeTheirArguments() {
	RepAPIException e = new RepAPIException(401, new String[] {"A", "B"}, new String[] {"cause"});
	assertEquals(401, e.getErrorNum());
	assertTrue(e.getMessage().indexOf("master B, not A") > 0);
	assertTrue(e.getMessage().endsWith("\ncause"));
	assertTrue(RepAPIException.msg(113, null, null).indexOf("113") >= 0);
    }
}

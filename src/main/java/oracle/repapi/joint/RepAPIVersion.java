package oracle.repapi.joint;

import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Version record at the head of an offline instantiation file. It carries the data version of the
 * writer and the range of code versions recommended for that data. The static methods report on
 * the last instance read.
 */
public final class RepAPIVersion implements java.io.Serializable {
    /**
     * The code and protocol version of this side, 8.1.7.
     */
    public static final int CODE_VERSION = 134285056;
    private static int s_dataVersion = CODE_VERSION;

    private int dataVersion = CODE_VERSION;
    private int[] codeRange = {CODE_VERSION, CODE_VERSION};

    public static boolean isCompatible() {
	return s_dataVersion == CODE_VERSION;
    }
    public static int getDataVersion() {
	return s_dataVersion;
    }
    public int[] dataRecommendedCodeRange() {
	return codeRange;
    }
    private void readObject(ObjectInputStream input) throws IOException, ClassNotFoundException {
	input.defaultReadObject();
	s_dataVersion = dataVersion;
    }
}

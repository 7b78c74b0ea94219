/*
 * Builds exception messages from a fixed table keyed by error number, and lets exceptions be
 * linked one after another. The text is assembled in msg before the superclass constructor runs,
 * so getMessage holds the number, the formatted pattern and any extra lines. Each exception keeps
 * a single successor, so a longer chain is walked from one exception to the next through
 * getNextException.
 */
package oracle.repapi.joint;

import java.text.MessageFormat;

/**
 * Exception of the RepAPI client. Each error number has a message whose {n} markers take the
 * arguments; the extra strings, such as the message of the underlying exception, follow it on lines
 * of their own.
 */
public class RepAPIException extends Exception {

    /**
     * Each entry pairs an Integer error number with a MessageFormat pattern. msg scans the whole
     * table without stopping at a match, so if a number were listed twice the later entry would
     * win.
     */
    private static final Object[][] s_messages = {
	{new Integer(101), "no free access to the local store"},
	{new Integer(103), "connecting to the master failed"},
	{new Integer(104), "no master name given"},
	{new Integer(105), "no master user given"},
	{new Integer(106), "invalid master URL {0}"},
	{new Integer(107), "the URL {0} belongs to another master"},
	{new Integer(113), "the operation was aborted"},
	{new Integer(114), "not connected to the master"},
	{new Integer(115), "a session with this master is already open"},
	{new Integer(116), "no local store given"},
	{new Integer(202), "the refresh group could not be recorded"},
	{new Integer(203), "the table {0} already exists"},
	{new Integer(204), "the snapshot could not be created"},
	{new Integer(205), "the snapshot {0} could not be dropped"},
	{new Integer(206), "dropping the refresh groups failed"},
	{new Integer(207), "the refresh group could not be dropped: unpushed transactions remain"},
	{new Integer(208), "the refresh group could not be instantiated"},
	{new Integer(209), "dropping the refresh group failed"},
	{new Integer(212), "there are no refresh groups to drop"},
	{new Integer(213), "cleaning up the local store failed"},
	{new Integer(301), "commit failed"},
	{new Integer(302), "updating a row of {0} failed"},
	{new Integer(303), "inserting a row into {0} failed"},
	{new Integer(305), "writing a LOB failed"},
	{new Integer(307), "reading the last pushed transaction failed"},
	{new Integer(308), "reading the queued rows of snapshot {0} failed"},
	{new Integer(309), "reading the refresh group failed"},
	{new Integer(311), "pushing the transactions failed"},
	{new Integer(312), "reading the queue failed"},
	{new Integer(313), "committing the push failed"},
	{new Integer(314), "pushing transaction {0} again failed"},
	{new Integer(315), "applying the refresh data failed"},
	{new Integer(316), "recording the pushed transactions failed"},
	{new Integer(317), "the refresh failed"},
	{new Integer(318), "the push failed"},
	{new Integer(319), "the refresh group is in use"},
	{new Integer(320), "removing pushed rows from the snapshots failed"},
	{new Integer(321), "reading the LOB lengths failed"},
	{new Integer(401), "the file is for master {1}, not {0}"},
	{new Integer(402), "the file is for another master user"},
	{new Integer(403), "offline instantiation needs a RepAPI that is not connected"},
	{new Integer(501), "reading the snapshots of refresh group {0} failed"},
	{new Integer(502), "the snapshot {0} was not found"},
	{new Integer(503), "reading the unpushed transactions failed"},
	{new Integer(504), "listing the refresh groups of master {0} failed"},
	{new Integer(505), "listing the refresh groups failed"},
	{new Integer(506), "not connected to master {0}"},
	{new Integer(507), "looking up the refresh group failed: {0}"},
	{new Integer(508), "the refresh group {0} does not exist"},
	{new Integer(601), "the site is not recorded once for this master"},
	{new Integer(602), "the file has data version {0}, which this code cannot read"},
	{new Integer(603), "the file needs code versions {0} to {1}"},
	{new Integer(604), "{0} is not a valid instantiation file"},
	{new Integer(606), "offline instantiation failed"},
	{new Integer(608), "rollback failed"},
	{new Integer(609), "the master reported an error"}
    };

    /**
     * Stays 0 when the exception is built from a plain message string.
     */
    private int m_errnum;
    /**
     * Stays null until setNextException is called.
     */
    private RepAPIException m_next;

    public RepAPIException(int errnum, String[] args, String[] extra) {
	super(msg(errnum,args,extra));
	m_errnum = errnum;
    }
    public RepAPIException(String msg) {
	super(msg);
    }
    /**
     * Produces, for example, "RepAPI-106: invalid master URL x" for error 106 with args {"x"}. A
     * number missing from the table gives "RepAPI-n: unknown error". Each extra string adds a
     * newline and then the string, and a null extra adds nothing.
     */
    public static String msg(int errnum, String[] args, String[] extra) {
	String text = "unknown error";
	for (int i = 0; i < s_messages.length; i++) {
	    if (((Integer) s_messages[i][0]).intValue() == errnum) {
		text = (String) s_messages[i][1];
	    }
	}
	StringBuffer buf = new StringBuffer("RepAPI-").append(errnum).append(": ");
	// With args null the pattern is kept as written, so markers such as {0} stay in the text.
	// Otherwise MessageFormat substitutes them by index, and any marker beyond the array is left
	// as written. For example, 401 with {"A","B"} reads "the file is for master B, not A".
	buf.append(args == null ? text : MessageFormat.format(text,(Object[]) args));
	for (int i = 0; extra != null && i < extra.length; i++) {
	    buf.append('\n').append(extra[i]);
	}
	return buf.toString();
    }
    public int getErrorNum() {
	return m_errnum;
    }
    public RepAPIException getNextException() {
	return m_next;
    }
    /**
     * Replaces any earlier successor instead of appending to the end of the chain.
     */
    public void setNextException(RepAPIException next) {
	m_next = next;
    }
}

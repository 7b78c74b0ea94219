package oracle.repapi.client;

import java.io.IOException;

/**
 * Thrown by the local store when a write breaks a table's key: an insert of a key that exists, or
 * an update of a key that does not.
 */
public class PKException extends IOException
{
	public PKException(String message)
	{
		super(message);
	}
}

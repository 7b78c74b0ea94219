package oracle.repapi.client;

/**
 * Fault injection at the numbered events of the RepAPI code. Nothing happens unless a test arms an
 * event in s_armed_event; when that event is reached, it is disarmed and the RepAPI aborts its
 * operations through abortProcess.
 */
public class RepAPITest
{
	static volatile int	s_armed_event	= 0;
	private RepAPI		m_repapi;

	public RepAPITest(RepAPI repapi)
	{
		m_repapi = repapi;
	}

	public void executeEvent(int event)
	{
		if (event == s_armed_event && m_repapi != null)
		{
			s_armed_event = 0;
			m_repapi.abortProcess();
		}
	}
}

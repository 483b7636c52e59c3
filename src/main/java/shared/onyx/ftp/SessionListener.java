package shared.onyx.ftp;

/**
 * Receives the events of a session by number.
 */
public interface SessionListener
{
	public void onEvent( int event );
}

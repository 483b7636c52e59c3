/*
 * Accepts FTP control connections on one port and runs each in its own FtpSession2 thread. serve
 * blocks: it opens the server socket, calls onReady, and fills in the config's self address from
 * the socket when none was given. It then loops on accept until running is cleared or accept
 * fails. start2 runs serve on a new thread through run, and stop2 clears running and closes the
 * socket so that the blocked accept ends.
 */
package shared.onyx.ftp;

import java.io.IOException;

public class FtpServer implements Runnable, FtpSession2.LogSink
{
	/**
	 * Volatile because stop2 clears it from a different thread than the one looping in serve.
	 */
	private volatile boolean running = false;
	private ServerConfig config = null;
	private javax.microedition.io.ServerSocketConnection serverSocket = null;
	private Thread thread = null;

	public void serve( ServerConfig config ) throws IOException
	{
    this.config = config;
		serverSocket = openServerSocket( config.getPort() );

		onReady(); // notify anyone interested

    // With no self address configured, the listening socket's local address is stored in the
    // config for later use.
    if ((config.getSelfAddress() == null) || (config.getSelfAddress().length() == 0)) {
      this.config.getLogger().logInfo("SetSelfAddress: " + getAddress());
      config.setSelfAddress(getAddress());
    }

		running = true;
		while( running )
		{
			final javax.microedition.io.SocketConnection incomeSocket;

			config.getLogger().logInfo( "Waiting on port " + config.getPort() + "..." );

			try
			{
				// wait for incoming socket
				incomeSocket = (javax.microedition.io.SocketConnection)serverSocket.acceptAndOpen();
			} 
			catch( Exception e ) 
			{
				this.config.getLogger().logWarning( "acceptAndOpen() - " +  e.getMessage() );
				// stop2 clears running before closing the socket, so the accept failure that this
				// close causes is only logged and not passed to onError.
				if( running )
					onError( e );
				break;
			}

			// A connection accepted just as stop2 runs is not handed to a session.
			if( !running )
				break;

			// Create new connectionstate and start it
			config.getLogger().logInfo( "Incoming Connection" );
			// Sessions are not tracked, so stop2 ends only the accept loop; open sessions keep
			// running in their own threads.
			FtpSession2 connection = new FtpSession2( config, incomeSocket );
			connection.setListener( this ); // To receive logger events.
			new Thread( connection ).start();
		}

		config.getLogger().logInfo( "Server exited." );
	}

	/**
	 * run calls serve with this config, so start2 must store it before the thread starts.
	 */
	public void start2( ServerConfig config )
	{
		this.config = config;
		thread = new Thread( this );
		thread.start();
	}

	public void stop2()
	{
		try
		{
			running = false;
			if( serverSocket != null )
			{
				serverSocket.close();
			}
		} 
		catch( Exception e ) 
		{
			config.getLogger().logWarning( "stop() " + e.getMessage() );
		}
	}

	/**
	 * Returns null until serve has opened the server socket.
	 */
	public String getAddress()
	{
		if( serverSocket != null )
			return serverSocket.getLocalAddress();
		else
			return null;
	}

  @Override
	public void run()
	{
		try
		{
			serve( config );
		} 
		catch( Exception e ) 
		{
			config.getLogger().logWarning( "run() - " + e.getMessage() );
		}
	}

	// Override this to capture logging events.
  @Override
	public void write( String s )
	{
	}

	// Called once the server socket has been opened; override as needed.
	public void onReady()
	{
	}

	// Called when accepting a connection fails while the server is running.
	public void onError( Exception e )
	{
	}

	/**
	 * Serves one folder, which the client sees as "/<folder name>":
	 * FtpServer <port> <folder> [<address sent in passive replies>].
	 */
	public static void main( String[] args ) throws IOException
	{
		// The folder path is made absolute and given a file scheme; the FileTask name and parent
		// taken from it become the only config entry.
		String folder = javax.microedition.io.file.FileConnection.withFileScheme( new java.io.File( args[1] ).getAbsolutePath() );
		// Arguments are the port, then an optional self address; the server name is fixed to ftp,
		// and info logging is switched on.
		ServerConfig config = new ServerConfig( Integer.parseInt( args[0] ), "ftp", args.length > 2 ? args[2] : null );
		config.infoEnabled = true;
		config.addEntry( shared.onyx.file.FileTask.getFileName( folder ), shared.onyx.file.FileTask.normalizedParent( folder ) );
		new FtpServer().serve( config );
	}

	public static javax.microedition.io.ServerSocketConnection openServerSocket( int port ) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "socket://" ).append( ':' ).append( port );
		return (javax.microedition.io.ServerSocketConnection)javax.microedition.io.Connector.open( sb.toString() );
	}

	public static javax.microedition.io.SocketConnection openClientSocket( String address, int port ) throws IOException
	{
		StringBuffer sb = new StringBuffer();
		sb.append( "socket://" ).append( address ).append( ':' ).append( port );
		return (javax.microedition.io.SocketConnection)javax.microedition.io.Connector.open( sb.toString() );
	}
}

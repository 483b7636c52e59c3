/*
 * Holds the data connection of one FTP session. listen closes any earlier sockets and opens a
 * server socket on a port taken from a shared counter that counts down from 60000, trying a fresh
 * port on each failure, up to 20 attempts. open then accepts one client on that socket, or
 * connects out to host when active is set. close releases both sockets.
 */
package shared.onyx.ftp;

class PassiveConnection
{
	/**
	 * Shared by all instances; allocatePort locks the class so that concurrent sessions never draw
	 * the same number.
	 */
	static private int nextPort = 60000;

	private ServerConfig config = null;
	private javax.microedition.io.SocketConnection socket = null;
	private javax.microedition.io.ServerSocketConnection serverSocket = null;
	private int port = 0;
	private String host = null;
	private int localPort = 0;
	private boolean active = false;
	private boolean passive = false;

	public PassiveConnection( ServerConfig config )
	{
		this.config = config;
	}

	public void closeConnections()
	{
		if( socket != null )
		{
			try
			{
				socket.close();
			} 
			catch( Exception e ) 
			{
				config.getLogger().logWarning( e );
			}

			socket = null;
		}

		if( serverSocket != null )
		{
			try
			{
				serverSocket.close();
			} 
			catch( Exception e ) 
			{
				config.getLogger().logWarning( e );
			}

			serverSocket = null;
		}
	}

	public boolean listen()
	{
		// should we check if something is connected ?
		closeConnections();
		boolean res = false;

		// Find a port
		try
		{

			for( int i = 0; i < 20; i++ ) 
			{
				try
				{
					// A port that worked before is kept and tried first on the next listen; only a
					// failed attempt resets it so a new one is drawn.
					if( port == 0 )
					{
						port = allocatePort();
            config.getLogger().logDebug( "SocketPort: " + port );
					}
          int p = port;

          config.getLogger().logDebug( "Before-CreatePassive Socket:" + p );
					serverSocket = FtpServer.openServerSocket( p );
					break;
				} 
				catch( Exception e ) 
				{
					// The 20th attempt (i == 19) rethrows, and the outer catch makes listen return
					// false with no server socket.
					if( i > 18 )
					{
						// last try
						throw e;
					}
					else
					{
						port = 0;
					}
				}
			}

			// The port actually bound, as reported by getPort.
			localPort = serverSocket.getLocalPort();
      config.getLogger().logInfo( "After-CreatePassive Socket:" + localPort );
			active = false;
			passive = true;
			res = true;
		} 
		catch( Exception e ) 
		{
			serverSocket = null;
			config.getLogger().logWarning( e );
		}

		return res;
	}

	public int getPort()
	{
		return localPort;
	}

	public javax.microedition.io.SocketConnection open()
	{
		try
		{
			if( active )
			{
				socket = FtpServer.openClientSocket( host, localPort );
			}
			else if( passive )
			{
        config.getLogger().logDebug( "Before Accept" );
				// Blocks until the client connects to the passive port.
				socket = (javax.microedition.io.SocketConnection)serverSocket.acceptAndOpen();
        config.getLogger().logDebug( "After Accept" );
			}
		} 
		catch( Exception e ) 
		{
			config.getLogger().logWarning( e );
			// Callers get null on any failure.
			socket = null;
		}

		return socket;
	}

	private int allocatePort()
	{
		synchronized( PassiveConnection.class )
		{
			final int ret = nextPort;
			nextPort--;
			return ret;
		}
	}

	public void close()
	{
		closeConnections();
	}
}

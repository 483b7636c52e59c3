/*
 * Runs one FTP control connection. run sends the 220 greeting, reads UTF-8 lines until end of
 * stream or until done is set, and passes each non-empty line as an FtpRequest to handleCommand,
 * which logs it and calls the subclass's dispatchCommand. A failing command gets a 500 reply; an
 * IOException is then rethrown and ends the session, while any other exception is only logged. On
 * exit the reader, writer and data connection are closed, but the control socket is not.
 */
package shared.onyx.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import shared.onyx.file.LineReader;

public abstract class FtpSession implements SessionListener, Runnable
{
	protected ServerConfig config = null;
	protected ReplyTable replies = null;
	protected PassiveConnection dataConnection = null;
	protected javax.microedition.io.SocketConnection socket = null;
	protected ReplyWriter writer = null;
	/**
	 * Subclasses set it while handling a command; the loop checks it only after that command
	 * returns.
	 */
	protected boolean done = false; // if true, close connection and exit
	private SessionHandler connection;

	public FtpSession( ServerConfig config, javax.microedition.io.SocketConnection socket )
	{
		this.config = config;
		this.replies = config.getReplyTable();
		this.socket = socket;
        // Each session gets its own SessionHandler built from the shared config.
        connection = config.newSessionHandler();
	}

	public void run()
	{
		LineReader reader = null;

		try
		{
			config.getLogger().logInfo( "Handling new request from " + socket.getAddress() );
			// One data connection object per session; it is closed in the finally block.
			dataConnection = new PassiveConnection( config );

			InputStream is = socket.openInputStream();
			reader = new LineReader( new InputStreamReader( is, "UTF-8" ) );
			writer = new ReplyWriter( socket, config );

			writer.write( replies.reply( 220, null, null ) );

			while( true )
			{
				String line = reader.readLine();

				if( line == null )
					break;

				// Blank lines are skipped without any reply.
				if( !line.equals( "" ) )
					handleCommand( new FtpRequest( line ), writer );

				if( done == true )
					break;
			}
		} 
		catch( Exception e ) 
		{
			config.getLogger().logWarning( e );
		}
		finally 
		{
			StreamUtil.close( reader );
			StreamUtil.close( writer );
			closeDataConnection();

			// We never close the socket.
		}
	}

	protected void closeDataConnection()
	{
		if( dataConnection != null )
			dataConnection.close();
	}

	protected abstract void dispatchCommand( String command, FtpRequest request, ReplyWriter writer ) throws Exception;

	protected SessionHandler getConnection()
	{
		return connection;
	}

    @Override
	public void onEvent( int event )
	{
		// Events are ignored.
	}

	public void handleCommand( FtpRequest request, ReplyWriter writer ) throws IOException
	{
		try
		{
			String command = request.getCommand();

			config.getLogger().logDebug( "FTP-Command received: " + request.getCommand() );
			dispatchCommand( command, request, writer );
		} 
		catch( Exception e ) 
		{
			// The 500 reply goes out before the rethrow, so the client hears of the failure even
			// when the session then ends.
			writer.write( replies.reply( 500, request, null ) );
			if( e instanceof IOException )
			{
				throw (IOException)e;
			}
			else
			{
				config.getLogger().logWarning(e);
			}
		}
	}
}

package shared.onyx.ftp;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Sends reply lines on the control connection as UTF-8. Each reply is flushed at once.
 */
public class ReplyWriter implements Closeable
{
	private ServerConfig config;
	private Writer out;

	public ReplyWriter( javax.microedition.io.SocketConnection socket, ServerConfig config ) throws IOException
	{
		this.config = config;
		this.out = new OutputStreamWriter( socket.openOutputStream(), "UTF-8" );
	}

	public void write( String reply ) throws IOException
	{
		config.getLogger().logDebug( "FTP-Reply: " + reply );
		out.write( reply );
		out.flush();
	}

	public void flush() throws IOException
	{
		out.flush();
	}

	public void close() throws IOException
	{
		out.close();
	}
}

package shared.onyx.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies an input stream to an output stream, up to its end or a set number of bytes. A failure
 * does not throw: it is reported by hasFailed. Both streams are closed afterwards unless
 * setCloseStreams(false) was called.
 */
public class StreamCopier
{
	private InputStream in;
	private OutputStream out;
	private int length = -1;
	private boolean closeStreams = true;
	private boolean failed = false;

	public StreamCopier( InputStream in, OutputStream out )
	{
		this.in = in;
		this.out = out;
	}

	// A negative length copies up to the end of the input.
	public void setLength( int length )
	{
		this.length = length;
	}

	public void setCloseStreams( boolean closeStreams )
	{
		this.closeStreams = closeStreams;
	}

	public void copy()
	{
		byte[] buffer = new byte[8192];
		int left = length;

		try
		{
			while( left != 0 )
			{
				int n = in.read( buffer, 0, (left < 0 || left > buffer.length) ? buffer.length : left );
				if( n == -1 )
				{
					// The input ended before the set length.
					failed = left > 0;
					break;
				}
				out.write( buffer, 0, n );
				if( left > 0 )
					left -= n;
			}
			out.flush();
		}
		catch( IOException e )
		{
			failed = true;
		}
		finally
		{
			if( closeStreams )
			{
				StreamUtil.close( in );
				StreamUtil.close( out );
			}
		}
	}

	public boolean hasFailed()
	{
		return failed;
	}
}

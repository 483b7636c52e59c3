package shared.onyx.ftp;

import java.io.Closeable;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;

public class StreamUtil
{
	// Null is skipped and a failure to close is ignored.
	public static void close( Closeable c )
	{
		if( c == null )
			return;

		try
		{
			c.close();
		}
		catch( IOException e )
		{
		}
	}

	/**
	 * Creates the file of fc, or if it exists the first free name with a number before the
	 * extension ("ftp.dat", "ftp1.dat", "ftp2.dat", ...). Returns the connection of the created
	 * file; fc is closed when another name was taken.
	 */
	public static FileConnection createUnique( FileConnection fc ) throws IOException
	{
		String url = fc.getFileUrl();
		int dot = url.lastIndexOf( '.' );
		if( dot < url.lastIndexOf( '/' ) )
			dot = url.length();

		FileConnection unique = fc;
		for( int i = 1; unique.exists(); i++ )
		{
			if( unique != fc )
				unique.close();
			unique = (FileConnection)Connector.open( url.substring( 0, dot ) + i + url.substring( dot ), Connector.READ_WRITE );
		}

		if( unique != fc )
			fc.close();

		try
		{
			unique.create();
		}
		catch( Exception e )
		{
			// create() throws its IOException unchecked
			if( unique != fc )
				unique.close();
			throw e;
		}
		return unique;
	}
}

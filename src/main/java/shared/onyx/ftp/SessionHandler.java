package shared.onyx.ftp;

import java.io.IOException;
import java.io.Writer;
import java.util.Date;
import java.util.Enumeration;

import javax.microedition.io.Connector;
import javax.microedition.io.file.FileConnection;
import shared.onyx.file.FileTask;
import shared.onyx.util.StringUtil;

/**
 * The files one session sees. FTP paths start with "/" and their first name is an entry of the
 * ServerConfig, whose value is the folder holding it: with the entry "tracks" =
 * "file:///sdcard/app" the path "/tracks/a.trk" is the file "file:///sdcard/app/tracks/a.trk".
 * The root "/" lists the entry names; nothing outside the entries is served.
 */
public class SessionHandler
{
	private String serverName;
	private ServerConfig config;
	private String currentDirectory = "/";

	public SessionHandler( String serverName, ServerConfig config )
	{
		this.serverName = serverName;
		this.config = config;
	}

	public String getCurrentDirectory()
	{
		return currentDirectory;
	}

	/**
	 * Makes path absolute against the current directory and removes ".", ".." and empty names,
	 * e.g. "../b/./c/" in "/a" gives "/b/c". ".." above the root stays at the root.
	 */
	public String resolvePath( String path )
	{
		String full = path.startsWith( "/" ) ? path : currentDirectory + "/" + path;
		StringBuffer sb = new StringBuffer();
		int start = 0;

		while( start <= full.length() )
		{
			int end = full.indexOf( '/', start );
			if( end == -1 )
				end = full.length();

			String name = full.substring( start, end );
			if( name.equals( ".." ) )
				sb.setLength( Math.max( sb.lastIndexOf( "/" ), 0 ) );
			else if( name.length() > 0 && !name.equals( "." ) )
				sb.append( '/' ).append( name );

			start = end + 1;
		}

		return sb.length() == 0 ? "/" : sb.toString();
	}

	// Null for the root and for names that are no entry.
	public String getAbsolutePath( String path )
	{
		int end = path.indexOf( '/', 1 );
		String folder = config.lookup( path.substring( 1, end == -1 ? path.length() : end ) );
		return folder == null ? null : FileTask.joinPath( folder, path );
	}

	// The inverse of getAbsolutePath; a path outside the entries is returned unchanged.
	public String getRelativePath( String absPath )
	{
		for( int i = absPath.indexOf( '/' ); i != -1; i = absPath.indexOf( '/', i + 1 ) )
		{
			String path = absPath.substring( i );
			String folder = path.length() > 1 ? getAbsolutePath( path ) : null;
			if( folder != null && StringUtil.stripTrailingSlash( folder ).equals( StringUtil.stripTrailingSlash( absPath ) ) )
				return path;
		}
		return absPath;
	}

	public boolean canRead( String path, boolean absolute )
	{
		return isServed( path, absolute );
	}

	public boolean canWrite( String path, boolean absolute )
	{
		return isServed( path, absolute );
	}

	public boolean canCreate( String path, boolean absolute )
	{
		return isServed( path, absolute );
	}

	private boolean isServed( String path, boolean absolute )
	{
		String absPath = absolute ? path : getAbsolutePath( resolvePath( path ) );
		return absPath != null && config.matchesPrefix( absPath );
	}

	public boolean changeDirectory( String path ) throws IOException
	{
		String dir = resolvePath( path );

		if( !dir.equals( "/" ) )
		{
			FileConnection fc = open( getAbsolutePath( dir ) );
			boolean found = fc != null && fc.exists() && fc.isDirectory();
			if( fc != null )
				fc.close();
			if( !found )
				return false;
		}

		currentDirectory = dir;
		return true;
	}

	// One "ls -l" line per entry; false if the path does not exist.
	public boolean writeList( String argument, Writer out ) throws IOException
	{
		return writeEntries( argument, out, true );
	}

	// One name per line; false if the path does not exist.
	public boolean writeNameList( String argument, Writer out ) throws IOException
	{
		return writeEntries( argument, out, false );
	}

	private boolean writeEntries( String argument, Writer out, boolean details ) throws IOException
	{
		// Options such as "-la" are no path: they list the current directory.
		String path = resolvePath( (argument == null || argument.startsWith( "-" )) ? "" : argument );

		if( path.equals( "/" ) )
		{
			String[] names = config.getNames();
			for( int i = 0; i < names.length; i++ )
				writeEntry( getAbsolutePath( "/" + names[i] ), names[i], out, details );
			return true;
		}

		String absPath = getAbsolutePath( path );
		FileConnection fc = open( absPath );
		if( fc == null || !fc.exists() || !canRead( absPath, true ) )
		{
			if( fc != null )
				fc.close();
			return false;
		}

		if( !fc.isDirectory() )
		{
			fc.close();
			writeEntry( absPath, FileTask.getFileName( path ), out, details );
			return true;
		}

		Enumeration<String> children = fc.list();
		fc.close();
		while( children.hasMoreElements() )
		{
			String name = FileTask.getFileName( children.nextElement() );
			writeEntry( FileTask.joinPath( absPath, name ), name, out, details );
		}
		return true;
	}

	private void writeEntry( String absPath, String name, Writer out, boolean details ) throws IOException
	{
		FileConnection fc = open( absPath );
		if( fc == null )
			return;

		try
		{
			if( fc.exists() )
			{
				if( details )
				{
					boolean dir = fc.isDirectory();
					out.write( (dir ? "drwxr-xr-x" : "-rw-r--r--") + " 1 " + serverName + " " + serverName + " "
							+ (dir ? 0 : fc.getFileSize()) + " " + DateFormatter.formatListing( new Date( fc.lastModified() ) ) + " " );
				}
				out.write( name + "\r\n" );
			}
		}
		finally
		{
			fc.close();
		}
	}

	private static FileConnection open( String absPath ) throws IOException
	{
		return absPath == null ? null : (FileConnection)Connector.open( absPath, Connector.READ );
	}
}

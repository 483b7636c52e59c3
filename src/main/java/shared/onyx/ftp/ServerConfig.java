/*
 * Holds settings that a server and all its sessions share: the port, the server name, the self
 * address, one ReplyTable and an ordered list of name/value entries. It also serves as the logger:
 * getLogger returns the config itself, whose log methods print to standard output when the
 * matching public flag is on. newSessionHandler builds a fresh SessionHandler on each call.
 */
package shared.onyx.ftp;

import shared.onyx.util.DynamicArray;

public class ServerConfig
{
	public static class NameValuePair
	{
		private String name;
		private String value;

		public NameValuePair( String n, String v )
		{
			name = n;
			value = v;
		}
	}

	private int port;
	private ReplyTable replyTable;
	private String serverName;
	private String selfAddress;

	/**
	 * Created on the first addEntry; while it is null, lookup, getNames and matchesPrefix behave
	 * as if the list were empty.
	 */
	private DynamicArray<NameValuePair> entries;

	public boolean warningsEnabled = true;
	public boolean infoEnabled = false;
	public boolean debugEnabled = false;

	public ServerConfig( int port, String serverName, String selfAddress )
	{
		this.port = port;
		this.serverName = serverName;
		this.selfAddress = selfAddress;
		this.replyTable = new ReplyTable();
	}

	public ServerConfig addEntry( String name, String value )
	{
		if( entries == null )
			entries = new DynamicArray<NameValuePair>();

		// Duplicate names are kept, and lookup returns the value of the first one added.
		entries.add( new NameValuePair( name, value ) );
		return this;
	}

	public ReplyTable getReplyTable()
	{
		return replyTable;
	}

	public SessionHandler newSessionHandler()
	{
		return new SessionHandler(serverName,this);
	}

	public String getSelfAddress()
	{
		return selfAddress;
	}

	public void setSelfAddress( String selfAddress )
	{
		this.selfAddress = selfAddress;
	}

	public String lookup( String key )
	{
		if( entries == null || entries.size() == 0 )
			return null;

		for( NameValuePair elm : entries )
		{
			if( elm.name.equals( key ) )
				return elm.value;
		}

		return null;
	}

	public String[] getNames()
	{
		String[] names = new String[entries == null ? 0 : entries.size()];
		for( int i = 0; i < names.length; i++ )
			names[i] = entries.elementAt( i ).name;
		return names;
	}

	public boolean matchesPrefix( String value )
	{
		if( entries == null || entries.size() == 0 )
			return false;

		for( NameValuePair elm : entries )
		{
			if( value.startsWith( elm.value ) )
				return true;
		}
		return false;
	}

	public int getPort()
	{
		return port;
	}

	public void logInfo( String s )
	{
		if( infoEnabled )
		{
			System.out.println( "info:" + s );
		}
	}

	public void logWarning( String s )
	{
		if( warningsEnabled )
		{
			System.out.println( "warning:" + s );
		}
	}

	public void logDebug( String s )
	{
		if( debugEnabled )
		{
			System.out.println( "debug:" + s );
		}
	}

	public void logWarning( Object o )
	{
		logWarning( o.toString() );
	}

	public ServerConfig getLogger()
	{
		return this;
	}
}

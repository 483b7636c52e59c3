/*
 * Maps keys to FTP reply texts and turns them into wire-format replies. reply looks up the
 * command-specific text, falls back to the plain code's text, and fills the {CMD}, {ARG} and {n}
 * placeholders. formatReply then adds the code and CRLF, using the dash-continued multi-line form
 * when the text has newlines.
 */
package shared.onyx.ftp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Hashtable;
import shared.onyx.file.LineReader;

/**
 * Being a Hashtable, texts can be added or replaced with put after construction, and getMessage
 * reads them as Strings.
 */
public class ReplyTable extends Hashtable
{
	public ReplyTable()
	{
		// Keys are FtpServer.status.<code> for the generic text and
		// FtpServer.status.<code>.<COMMAND> for a command-specific one, with COMMAND as FtpRequest
		// gives it: upper case and without a leading X.
		put( "FtpServer.status.110", "Restart marker reply" );
		put( "FtpServer.status.120", "Service ready in {0} minutes" );
		put( "FtpServer.status.125", "Data connection already open; transfer starting" );
		put( "FtpServer.status.150", "File status okay; about to open data connection" );
		put( "FtpServer.status.200", "Command {CMD} okay" );
		put( "FtpServer.status.200.CWD", "Directory changed to {0}" );
		put( "FtpServer.status.200.CDUP", "Directory changed to {0}" );
		put( "FtpServer.status.202", "Command {CMD} not implemented, superfluous at this site" );
		put( "FtpServer.status.211", "System status, or system help reply" );
		// The newlines make this a multi-line reply; {0}, {1} and {2} come from the params array.
		put( "FtpServer.status.211.STAT", "FtpServer\nConnected to {0}\nConnected from {1}\nLogged in as {2}\nEnd of status" );
		put( "FtpServer.status.212", "Directory status" );
		put( "FtpServer.status.213", "File status" );
		put( "FtpServer.status.213.SIZE", "{0}" );
		put( "FtpServer.status.213.MDTM", "{0}" );
		put( "FtpServer.status.214", "The following commands are implemented.\n" +
				"ABOR  APPE  CDUP  CWD   DELE  HELP  LIST  MDTM\n" +
				"MKD   MODE  NLST  NOOP  PASS  PASV  PORT  PWD\n" +
				"QUIT  REST  RETR  RMD   RNFR  RNTO  SITE  SIZE\n" +
				"STAT  STOR  STOU  STRU  SYST  TYPE  USER\n" +
				"End of help" );
		put( "FtpServer.status.214.ABOR", "Syntax: ABOR" );
		put( "FtpServer.status.214.APPE", "Syntax: APPE <sp> <pathname>" );
		put( "FtpServer.status.214.CDUP", "Syntax: CDUP" );
		put( "FtpServer.status.214.CWD", "Syntax: CWD <sp> <pathname>" );
		put( "FtpServer.status.214.DELE", "Syntax: DELE <sp> <pathname>" );
		put( "FtpServer.status.214.HELP", "Syntax: HELP [<sp> <string>]" );
		put( "FtpServer.status.214.LIST", "Syntax: LIST [<sp> <pathname>]" );
		put( "FtpServer.status.214.MDTM", "Syntax: MDTM <sp> <pathname>" );
		put( "FtpServer.status.214.MKD", "Syntax: MKD <sp> <pathname>" );
		put( "FtpServer.status.214.MODE", "Syntax: MODE <sp> <mode-code>" );
		put( "FtpServer.status.214.NLST", "Syntax: NLST [<sp> <pathname>]" );
		put( "FtpServer.status.214.NOOP", "Syntax: NOOP" );
		put( "FtpServer.status.214.PASS", "Syntax: PASS <sp> <password>" );
		put( "FtpServer.status.214.PASV", "Syntax: PASV" );
		put( "FtpServer.status.214.PORT", "Syntax: PORT <sp> <host-port>" );
		put( "FtpServer.status.214.PWD", "Syntax: PWD" );
		put( "FtpServer.status.214.QUIT", "Syntax: QUIT" );
		put( "FtpServer.status.214.REST", "Syntax: REST <sp> <marker>" );
		put( "FtpServer.status.214.RETR", "Syntax: RETR <sp> <pathname>" );
		put( "FtpServer.status.214.RMD", "Syntax: RMD <sp> <pathname>" );
		put( "FtpServer.status.214.RNFR", "Syntax: RNFR <sp> <pathname>" );
		put( "FtpServer.status.214.RNTO", "Syntax: RNTO <sp> <pathname>" );
		put( "FtpServer.status.214.SITE", "Syntax: SITE <sp> <string>" );
		put( "FtpServer.status.214.STOR", "Syntax: STOR <sp> <pathname|@temp.tar>" );
		put( "FtpServer.status.214.STOU", "Syntax: STOU" );
		put( "FtpServer.status.214.SYST", "Syntax: SYST" );
		put( "FtpServer.status.214.TYPE", "Syntax: TYPE <sp> <type-code>" );
		put( "FtpServer.status.214.USER", "Syntax: USER <sp> <username>" );
		put( "FtpServer.status.214.UNKNOWN", "Unknown command {0}" );
		put( "FtpServer.status.215", "UNIX Type: FtpServer" );
		put( "FtpServer.status.220", "Service ready for new user" );
		put( "FtpServer.status.221", "Service closing control connection" );
		put( "FtpServer.status.221.QUIT", "Goodbye" );
		put( "FtpServer.status.225", "Can't open data connection" );
		put( "FtpServer.status.226", "Closing data connection" );
		put( "FtpServer.status.227.PASV", "Entering Passive Mode ({0})" );
		put( "FtpServer.status.230", "User logged in, proceed" );
		put( "FtpServer.status.250", "Requested file action okay, completed" );
		put( "FtpServer.status.250.STOU", "Requested file action okay, completed. Generated file: {0}" );
		put( "FtpServer.status.257.MKD", "\"{0}\" created" );
		put( "FtpServer.status.257.PWD", "\"{0}\" is current directory" );
		put( "FtpServer.status.257.PWD", "\"{0}\" is current directory" );
		put( "FtpServer.status.257.RMD", "\"{0}\" deleted" );
		put( "FtpServer.status.331", "User name okay, need password for {ARG}" );
		put( "FtpServer.status.331.ANONYMOUS", "Guest login ok, send your complete e-mail address as password" );
		put( "FtpServer.status.332", "Need account for login" );
		put( "FtpServer.status.350", "Requested file action pending further information" );
		put( "FtpServer.status.350.REST", "Restarting at {ARG}. Send STORE or RETRIEVE to initiate transfer" );
		put( "FtpServer.status.421", "Service not available, closing control connection" );
		put( "FtpServer.status.425", "Can't open data connection" );
		put( "FtpServer.status.426", "Connection closed; transfer aborted" );
		put( "FtpServer.status.431.CWD", "No such directory" );
		put( "FtpServer.status.450", "Requested file action not taken" );
		put( "FtpServer.status.451", "Requested action aborted. Local error in processing" );
		put( "FtpServer.status.452", "Requested action not taken" );
		put( "FtpServer.status.500", "Syntax error, command {CMD} unrecognized" );
		put( "FtpServer.status.501", "Syntax error in parameters or arguments" );
		put( "FtpServer.status.501.REST", "\"{ARG}\" is not a valid argument" );
		put( "FtpServer.status.501.MLST", "\"{ARG}\" is not a valid pathname" );
		put( "FtpServer.status.501.MLSD", "\"{ARG}\" is not a valid directory" );
		put( "FtpServer.status.502", "Command {CMD} not implemented" );
		put( "FtpServer.status.503", "Bad sequence of commands" );
		put( "FtpServer.status.504", "Command {CMD} not implemented for that parameter" );
		put( "FtpServer.status.521.MKD", "\"{0}\" already exists" );
		put( "FtpServer.status.530", "Access denied" );
		put( "FtpServer.status.532", "Need account for storing files" );
		put( "FtpServer.status.550", "Requested action not taken" );
		put( "FtpServer.status.550.RETR", "File {ARG} unavailable" );
		put( "FtpServer.status.550.APPE", "File {ARG} unavailable" );
		put( "FtpServer.status.550.SIZE", "File {ARG} unavailable" );
		put( "FtpServer.status.550.MDTM", "File {ARG} unavailable" );
		put( "FtpServer.status.552", "Requested file action aborted" );
		put( "FtpServer.status.553", "Requested action not taken" );
	}

	public String formatReply( String msg, int num )
	{
		StringBuffer buf;

		// Single-line text only needs the code and a space in front, e.g. 200 for a NOOP request
		// gives "200 Command NOOP okay" plus CRLF.
		if( msg.indexOf( '\n' ) == -1 )
			return num + " " + msg + "\r\n";

		buf = new StringBuffer( 256 );
		try
		{
			// set up some context
			byte[] bytes = msg.getBytes();
			LineReader buffReader = new LineReader(
					new InputStreamReader(
							new ByteArrayInputStream( bytes ) ) );

			// first line
			buf.append( String.valueOf( num ) );
			buf.append( '-' );
			String crntLine = buffReader.readLine();
			String nextLine;

			// middle lines
			while( true )
			{
				// Reading one line ahead tells whether crntLine is the last one, which must be
				// held back for the closing code line.
				nextLine = buffReader.readLine();
				if( nextLine == null )
					break;
				buf.append( crntLine );
				buf.append( "\r\n" );
				crntLine = nextLine;
			}

			// last line
			buf.append( String.valueOf( num ) );
			buf.append( ' ' );
			buf.append( crntLine );
			buf.append( "\r\n" );

			buffReader.close();
		} 
		catch( IOException e ) 
		{
		}

		return buf.toString();
	}

	public String getMessage( String key )
	{
		// Returns null for an unknown key.
		return (String)get( key );
	}

	/**
	 * Produces the reply text without the code or line endings; formatReply adds those.
	 */
	private String buildMessage( int code, FtpRequest request, String[] params )
	{
		String basicKey, key;
		String basicMsg, msg;
		int pos, start, end;

		// Look up the command-specific message first and fall back to
		// the message for the plain status code.
		basicKey = "FtpServer.status." + code;
		// With no request only the plain code key is tried, so command-specific texts are never
		// used.
		key = request != null ? basicKey + "." + request.getCommand() : basicKey;
		msg = getMessage( key );
		basicMsg = getMessage( basicKey );
		msg = (msg == null) ? basicMsg : msg;
		// If neither key exists, the text is empty and the reply is just the code and a space,
		// e.g. 999 gives "999 " plus CRLF.
		msg = (msg == null) ? "" : msg;

		// now start replacing each {variable} with the corresponding value
		pos = msg.indexOf( '{', 0 );
		if( pos != -1 )
		{
			// The first } is searched from the start of the text, so a } before the first { leaves
			// the whole text unexpanded; "a}b{0}" stays as it is.
			end = msg.indexOf( '}', 0 );
			if( end != -1 && pos <= end )
			{
				StringBuffer buf = new StringBuffer();
				start = 0;

				while( true )
				{
					// append leading string
					buf.append( msg.substring( start, pos ) );

					// append param value
					String paramStr = msg.substring( pos + 1, end );
					// The text between the braces is the token name, e.g. CMD, ARG or a parameter
					// index.
					paramStr = expandToken( request, params, paramStr );
					buf.append( paramStr );

					// get start and end position
					start = end + 1;
					// Later searches start after the last }, so the {token} pairs are replaced one
					// by one from left to right.
					pos = msg.indexOf( '{', start );
					if( pos == -1 )
					{
						buf.append( msg.substring( start ) );
						break;
					}

					end = msg.indexOf( '}', start );
					// A { with no } after it ends the expansion, and the rest, brace included, is
					// copied unchanged.
					if( end == -1 || pos > end )
					{
						buf.append( msg.substring( start ) );
						break;
					}
				}
				msg = buf.toString();
			}
		}

		return msg;
	}

	private String expandToken( FtpRequest request, String[] params, String token )
	{
		// CMD and ARG are only known when there is a request; without one they fall through to the
		// numeric check and expand to empty.
		if( request != null )
		{
			if( token.equals( "CMD" ) )
			{
				return request.getCommand();
			}
			else if( token.equals( "ARG" ) )
			{
				// A request without an argument returns null here, which StringBuffer.append
				// writes as the text null.
				return request.getArgument();
			}
		}

		// Numeric tokens index params, e.g. {1} with params host and client gives client; no
		// params, a non-number or an index out of range gives empty.
		if( params == null ) return "";

		int idx;
		try
		{
			idx = Integer.parseInt( token );
		}
		catch( NumberFormatException e )
		{
			return "";
		}

		if( idx >= 0 && idx < params.length )
		{
			return params[idx];
		}
		else
		{
			return "";
		}
	}

	/**
	 * Example: code 257 with a PWD request and params holding /docs finds
	 * FtpServer.status.257.PWD, expands it to "/docs" is current directory, and prefixes 257 and a
	 * space, ending in CRLF.
	 */
	public String reply( int code, FtpRequest request, String[] params )
	{
		String msg = buildMessage( code, request, params );
		return formatReply( msg, code );
	}
}

/*
 * Splits one control-connection line, after trimming, at its first space into an upper-cased
 * command and the untouched rest as the argument, which is null when there is no space. A leading
 * X is removed from the command, so XMKD reads as MKD.
 */
package shared.onyx.ftp;

public class FtpRequest
{
	private String line = null;
	private String command = null;
	private String argument = null;

	public FtpRequest( String line )
	{
		this.line = line.trim();
		parse();
	}

	private void parse()
	{
		int idx = line.indexOf( ' ' );
		if( idx != -1 )
		{
			argument = line.substring( idx + 1 );
			command = line.substring( 0, idx ).toUpperCase();
		}
		else
		{
			command = line.toUpperCase();
		}

		if( (command.length() > 0) && (command.charAt( 0 ) == 'X') )
		{
			command = command.substring( 1 );
		}
	}

	public String getCommand()
	{
		return command;
	}

	public String getArgument()
	{
		return argument;
	}

	public boolean hasArgument()
	{
		return getArgument() != null;
	}
}

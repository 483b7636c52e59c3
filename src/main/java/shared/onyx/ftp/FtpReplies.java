package shared.onyx.ftp;

/**
 * Reply lines from the default ReplyTable, for callers that hold no table of their own.
 */
public class FtpReplies
{
	private static final ReplyTable table = new ReplyTable();

	public static String getReply( int code, FtpRequest request, String[] params )
	{
		return table.reply( code, request, params );
	}
}

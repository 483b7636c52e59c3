/*
 * Holds a root location with a trailing slash and cuts that root off other paths, after removing a
 * leading "file:" scheme and the slashes that follow it.
 */
package shared.onyx.util;

public class FileUrl
{
	private String path;
	private int charInRootStartingAfterSlash;

	public FileUrl(String root)
	{
		path = StringUtil.ensureTrailingSlash(root);
		charInRootStartingAfterSlash = stripFileScheme(path).length();
	}

	public String getPath()
	{
		return path;
	}

	public String relativePath(String path)
	{
		return stripFileScheme(path).substring(charInRootStartingAfterSlash);
	}
	
	public static String stripFileScheme(String path)
	{
		String prefix="file:";
		
		if(path.startsWith(prefix))
		{
			int length=path.length();
			
			int i=prefix.length();
			// oldI ends on the last character before the first non-slash after the prefix
			int oldI=i-1;
			for(;i<length&&path.charAt(i)=='/';i++)
				oldI=i;
			
			if(oldI>0)
			{
				oldI++;
				
				if(oldI<length)
					return path.substring(oldI);
				else
					return "";
			}
			else
				return path;
		}
		else
			return path;
	}

}

/*
 * Splits a download URL into scheme, path and query properties, and derives the remote and local
 * names of a download split into numbered parts. The query keys fileSize, filecount and https set
 * the expected size, the number of parts (at least 1), and whether applyScheme rewrites the scheme
 * to https or http. Part 1 uses the plain name and part N, for N of 2 or more, inserts "_N" before
 * the extension. getPartUrls and buildPartUrls both follow this rule, so index i in each array
 * refers to the same part.
 */
package shared.onyx.web;

import shared.onyx.file.FileTask;
import shared.onyx.util.Callback;
import shared.onyx.util.DynamicArray;
import shared.onyx.util.ParsedPropertyMap;
import shared.onyx.util.StringUtil;

public class ParsedUrl  {

	private Callback cacheEntry;
	private boolean secure;
	private boolean forced;
	private String url;
	private String scheme;
	private ParsedPropertyMap query;
	private int fileSize;
	private String path;
	private int fileCount;
	
	public ParsedUrl(String url) {
		this.url=url;
		scheme=StringUtil.substringBefore(url, ":", false);
		path=StringUtil.substringBefore(url, "?", false);
		String query2 = StringUtil.substringAfterLast(url, "?", false);
		// "&" separators become ";" before ParsedPropertyMap parses them; for example
		// "?fileSize=10&filecount=3" gives fileSize 10 and 3 parts.
		if(query2!=null)
			query = new ParsedPropertyMap(query2.replace("&", ";"));
		else
			query=new ParsedPropertyMap();
		fileSize=query.getInt("fileSize");
		fileCount=query.getInt("filecount");
		// A missing or zero filecount still counts as one part.
		if(fileCount<1)
			fileCount=1;
		secure = query.getBoolean("https");
	}
	
	public String getHost() {
		String substringAfter = StringUtil.substringAfter(url, ":", false);
		// Removes a leading "//" and then one more "/", keeping the path and query that follow the
		// host.
		if(substringAfter.startsWith("//"))
			substringAfter=substringAfter.substring(2);
		if(substringAfter.startsWith("/"))
			substringAfter=substringAfter.substring(1);
		return substringAfter;
	}
	
	public String getPath() {
		return path;
	}
	
	public ParsedPropertyMap getQuery() {
		return query;
	}
	
	public String getUrl() {
		return url;
	}
	
	public String getFileName() {
		return FileTask.getFileName(path);
	}
	
	public String getLocalUrl() {
		return applyScheme(path);
	}

	public String getNumberedUrl(int idx) {
		String ext = FileTask.getExtension(path);
		String ough=applyScheme(FileTask.removeExtension(path)+"_"+idx+ext);
		return ough;
	}

	public String getExtension() {
		return FileTask.getExtension(getPath());
	}

	public boolean isZip() {
		return ".zip".equals(getExtension());
	}

	public Callback getCacheEntry() {
		return cacheEntry;
	}

	public void setCacheEntry(Callback e) {
		cacheEntry=e;
	}

	private String toPartUrl(String parent,int index){
		String fn=FileTask.getFileName(path);
		String ext = FileTask.getExtension(fn);
		String basename = FileTask.removeExtension(fn);
		// Indices 0 and 1 both map to the name without a number, so part 1 is the plain file.
		if(index<2)
			return FileTask.joinPath(parent,fn);
		else
			return FileTask.joinPath(parent,basename+"_"+index+ext);
	}

	public String[] getAllPartUrls() {
		return getPartUrls(getFileCount());
	}

	/**
	 * @param upTo number of parts; 0 or less for all
	 */
	public String[] getPartUrls(int upTo) {
		// For example filecount 3 gives the local URL followed by the "_2" and "_3" URLs.
		if(upTo<=0)
			upTo=getFileCount();
		int l = upTo;
		DynamicArray<String> arl=new DynamicArray<String>();
		arl.add(getLocalUrl());
		for(int i=0;i<l-1;i++)
			arl.add(getNumberedUrl(i+2));
		return arl.toArray(new String[arl.size()]);
	}
	
	public String[] getPartUrlsFor(String localUrl) {
		return buildPartUrls( getFileCount(),localUrl);
	}
	
	public String[] buildPartUrls(int fileCount,String localUrl) {
		if(fileCount<=0)
			fileCount=getFileCount();
		int l=fileCount;
		DynamicArray<String> arl=new DynamicArray<String>();
		for(int i=0;i<l;i++){
			arl.add(toPartUrl(localUrl,i+1));
		}
		return arl.toArray(new String[arl.size()]);
	}

	public String getAmurlPath(String localUrl) {
		String name = FileTask.getFileName(path);
		String nb=FileTask.removeExtension(name);
		// For example the path ".../alps.zip" with localUrl "maps" gives "maps/alps.amurl".
		return FileTask.joinPath(localUrl,(nb+".amurl"));
	}
	
	public static String getAmurlName(String name) {
		// Both "alps.zip.temp" and "alps.zip" give "alps.amurl".
		if(name.endsWith(".temp"))
			name=FileTask.removeExtension(name);
		return FileTask.removeExtension(name)+".amurl";
	}
	
	public String getScheme() {
		return scheme;
	}
	
	public int getFileSize() {
		return fileSize;
	}
	
	public int getFileCount() {
		return fileCount;
	}
	
	public boolean isSecure() {
		return secure;
	}
	
	public static ParsedUrl fromLegacyName(String name) {
		return new ParsedUrl("apemap://legacyDownload?name="+name);
	}

	public void release() {
		// Runs the cache callback if one was set, and does nothing otherwise.
		if(cacheEntry!=null){
			cacheEntry.run();
		}
	}

	public boolean isForced() {
		return forced;
	}

	public ParsedUrl withForced(boolean forced) {
		this.forced=forced;
		return this;
	}
	
	private String applyScheme(String p){
		String oldScheme = getScheme();
		if(p.startsWith(oldScheme))
			return (isSecure()?"https":"http")+p.substring(oldScheme.length());
		else
			return p;
	}
}

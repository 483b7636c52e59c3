/*
 * Stores a download's source URL and optional display name as a small property file, so an
 * interrupted download can later be matched back to its URL. save writes the file and remembers
 * its path. load reads a file back into link and displayName. delete removes only the file written
 * by the last save on this instance.
 */
package shared.onyx.web;

import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;

import shared.onyx.file.FileTask;
import shared.onyx.util.PropertyMap;

public class DownloadRecord {

	private ParsedUrl link;
	private String displayName;
	final String originalUrlKey = "originalUrl";
	final String displayNameKey = "displayName";
	private String lastSavedUrl;


	public DownloadRecord(){
	}

	public DownloadRecord(ParsedUrl link) {
		this.link=link;
	}

	public ParsedUrl getLink() {
		return link;
	}

	public String getDisplayName() {
		return displayName;
	}

	public DownloadRecord setDisplayName(String displayName) {
		this.displayName = displayName;
		return this;
	}

	/**
	 * Requires link to be non-null, because its URL is the one entry always written.
	 */
	public DownloadRecord save(String name){
		lastSavedUrl =name;
		final PropertyMap map=new PropertyMap();
		map.put(originalUrlKey, link.getUrl());
		if(displayName!=null)
			map.put(displayNameKey, displayName);

		new FileTask(name,3){
			@Override
			protected void process(InputStream is, OutputStream out, Object arg) {
				try {
					map.printTo(new PrintStream(out,true,"ISO-8859-1"));
				} catch (Throwable e) {
					// Lets a checked exception, for example from the charset lookup, leave
					// process() as it is, even though process() declares no exceptions.
					throw rethrow(e);
				}
			}

			// rethrows checked exceptions without declaring them
			@SuppressWarnings("unchecked")
			private <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
				throw (T) thrown;
			}
		}.execute3();
		return this;
	}

	public DownloadRecord load(String url){
		final PropertyMap map=new PropertyMap();
		new FileTask(url){
			@Override
			protected void process(InputStream is, OutputStream out, Object arg) {
				map.load(is);
			}
		}.execute3();
		String orgUrl=map.get(originalUrlKey);
		// The stored URL is parsed again, so its fileSize, filecount and https query values come
		// back with it.
		this.link = new ParsedUrl(orgUrl);
		displayName=map.get(displayNameKey);
		return this;
	}

	public void delete(){
		// Works only after save was called on this same instance; a record created by load has no
		// saved path.
		if(lastSavedUrl==null)
			throw new RuntimeException("this.lastSavedUrl==null!");
		FileTask.delete(lastSavedUrl);
	}
}

/*
 * The common view of a download job used by listeners: source URL, size, resumability, file name,
 * tag and cancellation.
 */
package shared.onyx.web;

public interface Downloadable {

	Object getTag();

	ParsedUrl getUrl();
	
	int getSize();

	boolean isResumable();

	void cancel();

	String getFileName();
}

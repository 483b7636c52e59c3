/*
 * An IOException that carries a raw server detail string. The string is parsed as JSON only when
 * needed, so getUserMessage can show its "message" field instead of the exception message.
 */
package shared.onyx.web;

import java.io.IOException;

import shared.onyx.logging.Log2;
import shared.onyx.serial.JsonObject;

@SuppressWarnings("serial")
public class DownloadIOException extends IOException {

	private String rawDetails;
	private JsonObject details;

	public DownloadIOException(String message, String rawDetails) {
		super(message);
		this.rawDetails=rawDetails;
	}

	public String getDetailMessage() {
		return getDetails().getString("message");
	}

	/**
	 * Parsed on first use and cached. A rawDetails that is not valid JSON makes this throw.
	 */
	private JsonObject getDetails() {
		if(details==null)
			details=new JsonObject(rawDetails);
		return details;
	}
	
	@Override
	public String toString() {
		return super.toString()+"\n"+rawDetails;
	}
	
	public static String getUserMessage(Throwable t) {
		try {
			Log2.error(t.getMessage(), t);
			if(t instanceof DownloadIOException)
				return ((DownloadIOException)t).getDetailMessage();
			return t.getMessage();
		} catch (Exception e) {
			Log2.error(e.getMessage(), e);
			return t.getMessage();
		}
	}

}

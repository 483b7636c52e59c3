/*
 * A track store written as text, with a readable name, a more-data flag and a stream.
 */
package fendelor.gps;

import java.io.IOException;
import java.io.InputStream;

import fendelor.store.TextSink;

public interface TrackFile extends TextSink {
	public void close();

	public String readName() throws IOException;

	public boolean hasMore();
	
	public InputStream openStream();
}

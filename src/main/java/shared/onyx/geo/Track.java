/*
 * Contract for a named, indexed track that can be cleared and closed.
 */
package shared.onyx.geo;

public interface Track {
	int getIndex();
	void clear();
	String getName();
	void close();
}

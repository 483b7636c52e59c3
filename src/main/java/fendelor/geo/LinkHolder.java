package fendelor.geo;

/**
 * Holds the link to the compass stream that HeadingTracker switches on while standing still.
 * Nothing is linked until a compass source registers itself here.
 */
public class LinkHolder {

	/**
	 * A heading source that can be streamed: canRewind tells whether it can deliver now,
	 * setRewind starts or stops the stream.
	 */
	public interface Link {
		boolean canRewind();

		void setRewind(boolean on);
	}

	public static Link m_MasterLink = null;
}

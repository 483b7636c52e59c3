package shared.onyx.file;

/**
 * An input that can be moved to an absolute position. PkReader moves its archive parts through it.
 */
public interface AdvanceListener {

	/**
	 * @param position absolute byte offset from the start of the input
	 */
	public void onAdvance(long position);
}

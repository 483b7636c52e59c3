package onyx.microedition.lcdui;

/**
 * Matching mode for view hierarchy traversal.
 * @see ViewUtils#findView(View, Class, MatchMode)
 */
public enum MatchMode {
	/**
	 * Exact class and deriving classes accepted
	 */
	NOT_EXACT,
	/**
	 * Only exact type supported
	 */
	EXACT,
	/**
	 * 1st for exact match, 2nd for deriving classes
	 */
	PREFER_EXACT
}

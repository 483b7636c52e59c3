/*
 * Static checks that throw NullPointerException for a null object or RuntimeException for a false
 * condition, carrying the caller's message.
 */
package shared.onyx.util;

public final class Preconditions {
	public static void requireNonNull(Object object, String message) {
		if (object == null)
			throw new NullPointerException(message);
	}
	
	public static void require(boolean expression, String message) {
		if(!expression)
			throw new RuntimeException(message);
	}
}

package android.support.v4.d;

/**
 * Stand-in for the support library's consumer interface (android.support.v4 util Consumer, an
 * AAR-only library part), under the name the code uses. Only the member the code calls.
 */
public interface c<T> {
	void a(T value);
}

/*
 * Callback that receives a single float value from its caller.
 */
package shared.onyx.util;

public interface FloatCallback
{
	void accept(float value);
}

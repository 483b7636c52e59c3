/*
 * Declares scale, weight, accept and reject checks, and a frame-layout switch.
 */
package shared.onyx.microedition.lcdui;

public interface Layoutable
{
	float getScale();

	boolean accepts(Object selfAt);

	boolean rejects(Object at);

	float getWeight();

	void setFrameLayout(boolean value);
}

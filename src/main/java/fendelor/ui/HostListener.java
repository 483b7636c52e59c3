/*
 * Declares a reset hook and an event handler that receives a ViewHost and an active flag.
 */
package fendelor.ui;

public interface HostListener
{
	void reset();

	boolean handleEvent(ViewHost controller, boolean active);
}

/*
 * A single yes-or-no test a menu item uses for its checked state.
 */
package shared.onyx.menu;

public interface Checker {
	boolean check();
}

/*
 * Single-method callback handed a menu command and its result string.
 */
package fendelor.apps.common;

import shared.onyx.util.MenuCommand;

public interface Callback {

	void onResult(MenuCommand mode, String result);
}

package fendelor.apps.common;

import shared.onyx.microedition.lcdui.presenter.PresentCallback;
import shared.onyx.util.MenuEntry;

/**
 * A list of the given commands without a title, shown on its own; choosing one runs it.
 */
public class CommandListView extends MapSelectionView {

	/**
	 * @param closeOnSelect whether choosing a command also closes the list
	 */
	public CommandListView(MenuEntry[] entries, boolean closeOnSelect) {
		super(null);
		this.closeOnSelect = closeOnSelect;
		setItems(entries, null);
	}

	public void show() {
		show((PresentCallback) null);
	}
}

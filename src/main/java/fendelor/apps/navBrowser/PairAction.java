/*
 * Callback that acts on a source FileEntry and a second FileEntry together.
 */
package fendelor.apps.navBrowser;

import fendelor.store.FileEntry;

public interface PairAction {
	void apply(FileEntry src, FileEntry entry);
}

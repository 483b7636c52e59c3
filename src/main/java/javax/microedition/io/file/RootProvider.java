/*
 * Source of storage roots and of the writability test that FileRegistry delegates to.
 */
package javax.microedition.io.file;

import java.io.File;
import java.util.Enumeration;

import shared.onyx.file.ContentProvider;

public interface RootProvider {
    public Enumeration<ContentProvider> getRoots();

    public boolean isWritable(File file);
}

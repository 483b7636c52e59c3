/*
 * Holds the process-wide RootProvider, which starts as JavaRootProvider, and routes writability
 * and root queries to it; setRegistry swaps it for all later calls.
 */
package javax.microedition.io.file;

import java.io.File;
import java.util.Enumeration;

import shared.onyx.file.ContentProvider;

public class FileRegistry {
    private static RootProvider registry = new JavaRootProvider();

    public static void setRegistry(RootProvider r) {
        if (r == null) {
            throw new NullPointerException("Registry must not be null!");
        }
        registry = r;
    }

    public static boolean isWritable(File file) {
        return registry.isWritable(file);
    }

    public static Enumeration<ContentProvider> getRoots() {
        return registry.getRoots();
    }
}

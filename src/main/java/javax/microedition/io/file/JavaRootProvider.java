/*
 * Lists each root from File.listRoots() as a storage entry of unknown type, and judges writability
 * by File.canWrite() alone.
 */
package javax.microedition.io.file;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;

import shared.onyx.file.ContentProvider;
import shared.onyx.file.StorageType;
import shared.onyx.logging.Log2;

public class JavaRootProvider implements RootProvider {
    @Override
    public Enumeration<ContentProvider> getRoots() {
        ArrayList<ContentProvider> result = new ArrayList<ContentProvider>();
        File[] roots = File.listRoots();
        // listRoots may return null; the enumeration is then empty.
        if (roots != null) {
            for (final File root : roots) {
                try {
                    result.add(new ContentProvider() {
                        public String getId() {
                            // The id is the absolute path plus a slash, so the Unix root "/" gives
                            // "//".
                            return root.getAbsolutePath() + "/";
                        }

                        @Override
                        public StorageType getStore() {
                            return StorageType.TYPE_UNKNOWN;
                        }

                        @Override
                        public String toString() {
                            return getId();
                        }
                    });
                } catch (Exception ex) {
                    // A root whose entry cannot be built is logged and skipped, and the remaining
                    // roots are still listed.
                    Log2.error("Processing root '" + root + "' failed!", ex);
                }
            }
        }
        return Collections.enumeration(result);
    }

    @Override
    public boolean isWritable(File file) {
        return file.canWrite();
    }
}

package android.support.v4.content;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for FileProvider of the Android support library (v4), which ships only as an AAR.
 * Only getUriForFile. There is no paths XML here: every file is shared under one root named
 * "root" for the file system's root, as a &lt;root-path name="root" path=""/&gt; entry gives, so
 * /a/b.jpg becomes content://AUTHORITY/root/a/b.jpg.
 */
public class FileProvider {

    public static Uri getUriForFile(Context context, String authority, File file) {
        String path;
        try {
            path = file.getCanonicalPath();
        } catch (IOException e) {
            throw new IllegalArgumentException("Failed to resolve canonical path for " + file);
        }
        if (path.startsWith("/")) {
            path = path.substring(1);
        }
        return new Uri.Builder().scheme("content").authority(authority)
                .encodedPath(Uri.encode("root") + '/' + Uri.encode(path, "/")).build();
    }
}

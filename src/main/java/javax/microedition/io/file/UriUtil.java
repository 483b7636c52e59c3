/*
 * Turns a file URI into a plain path by stripping the scheme, then adding a leading slash unless
 * the result is a drive path, relative, or already absolute.
 */
package javax.microedition.io.file;

/**
* <p>Utility for URI manipulation</p>
*/
public class UriUtil {
    public static String toAbsolutePath(String uriString) {
        uriString = stripFileScheme(uriString);

        if (uriString.length() > 1 && uriString.charAt(1) != ':' && uriString.charAt(0) != '.'
                && uriString.charAt(0) != '/') {
            uriString = "/" + uriString;
        }
        return uriString;
    }

    private static String stripFileScheme(String uri) {
        if (uri.startsWith("file:/")) {
            if (uri.startsWith("file:///")) {
                uri = uri.substring(8);
            } else if (uri.startsWith("file://")) {
                // strip "file://" //e.g. used for mounted paths, like
                // file://<mountedroot>/.....
                uri = uri.substring(7);
            } else {
                uri = uri.substring(6);
            }
        }
        return uri;
    }
}

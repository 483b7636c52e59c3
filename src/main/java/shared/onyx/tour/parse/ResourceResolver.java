/*
 * Resolves "img/" names to base64 data URIs and "inc/" names to UTF-8 text, reading files either
 * from bundled resources ("res/") or from a pack at the base path ("pk/"). An SVG name may end in
 * a color scheme suffix; open strips it, loads the plain SVG and recolors its white before it is
 * embedded. Failures come back as message text in the result, so a template still renders, while
 * other names give null so a chain can ask further resolvers.
 */
package shared.onyx.tour.parse;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

import shared.onyx.file.FileTask;
import shared.onyx.file.PackLoader;
import shared.onyx.util.Encodings;

public class ResourceResolver implements Resolver {

    public ResourceResolver(String path) {
        basePath = path;
        // The ".pk" check ignores case and selects the last argument passed to PackLoader.open.
        compressed = basePath.toLowerCase().endsWith(".pk");
    }
    
    @Override
    public String resolve(String name) {
        // For "img/res/icons/ski.svg.dark", open strips ".dark" and loads "res/icons/ski.svg", and
        // mimeType still finds ".svg" in the name, giving an "image/svg+xml" data URI.
        if (name.startsWith("img/")) {
            try {
                String name2 = name.substring("img/".length());
                return embedImage(name2, open(name2));
            } catch (Exception e) {               
                // Any exception, including an unknown image type, becomes text in the output
                // rather than propagating.
                return "Error '" + e.getMessage() + "'";
            }            
        }
        if (name.startsWith("inc/")) {
            try {
                String name2 = name.substring("inc/".length());
                return readText(name2, open(name2));
            } catch (Exception e) {               
                return "Error '" + e.getMessage() + "'";
            }            
        }
        return null;
    }
    
    private String embedImage(String name, InputStream in) throws IOException {
        try {
            // A missing stream, for an unknown prefix or a failed open, gives a message instead of
            // null, so a chain stops here.
            if (in == null) {
                return "No strem found for " + name;
            }
            String imageType = mimeType(name);
            // The throw still closes the stream through the finally block and is reported by
            // resolve as Error text.
            if (imageType == null)
                throw new RuntimeException("Unexpected input, not mime type " + name);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileTask.copyStream(in, out);
            return "data:image/" + imageType + ";base64," + Encodings.encode(out.toByteArray());
        } finally {
            if (in != null)  in.close();            
        }
    }
    
    private String readText(String name, InputStream in) throws IOException {
        try {
            if (in == null) {
                return "No stream found for " + name;
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileTask.copyStream(in, out);
            in.close();
            return new String(out.toByteArray(), "UTF-8");
        } finally {
            if (in != null)  in.close();            
        }
    }
    
    private static String mimeType(String name) {
        if (name.endsWith("jpg"))
            return "jpeg";
        if (name.endsWith("png"))
            return "png";
        if (name.contains(".svg"))
            return "svg+xml";
        return null;
    }

    protected InputStream open(String path) throws UnsupportedEncodingException {
        // The scheme name plus its dot is cut off, so "x.svg.black" opens "x.svg".
        ColorScheme colorScheme = findScheme(path);
        return colorScheme != null 
                ? recolor(openResource(path.substring(0, path.length() - colorScheme.name.length()-1)), colorScheme)
                : openResource(path);
    }
    
    private static ColorScheme findScheme(String name) {
        for (ColorScheme a: schemes) {
            if (name.endsWith(a.getSvgSuffix()))
                return a;
        }
        return null;
    }

    private static InputStream recolor(InputStream in, ColorScheme colorScheme) throws UnsupportedEncodingException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            FileTask.copyStream(in, out);
            // Only the exact forms "#ffffff" and "#FFFFFF" are replaced; other spellings of white
            // stay as they are.
            String svg =  new String(out.toByteArray(), "UTF-8").replace("#ffffff", colorScheme.hex).replace("#FFFFFF", colorScheme.hex);
            return new ByteArrayInputStream(svg.getBytes("UTF-8"));
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // Closing failure does not affect the copied data.
                }
            }
        }
    }

    /**
     * Any Throwable while opening yields null, which embedImage and readText turn into a "No
     * stream found" style message.
     */
    protected InputStream openResource(String path) {
        try {
            if (path.startsWith("res/")) { 
                return onyx.resource.Resources.openResource(path.substring("res/".length()));
            } else if (path.startsWith("pk/")) {
                String name = path.substring("pk/".length());
                // The pack entry path is the base path joined with the name after "pk/".
                return PackLoader.open(FileTask.joinPath(basePath, name), null, compressed ? 10 : 0);
            } else
                return null;
        } catch (Throwable e) {
            return null;
        }
        
    }
    
    /**
     * Pairs a suffix name with the hex color that replaces white in a recolored SVG.
     */
    static class ColorScheme {
        
        public ColorScheme(String name, String hex) {
            this.name = name;
            this.hex = hex;
        }
        
        public String getSvgSuffix() {
            return ".svg."+name;
        }
        
        private String name;
        private String hex;
    }
    
    /**
     * Searched by findScheme; names not ending in one of these suffixes are opened unchanged.
     */
    private static ColorScheme [] schemes = new ColorScheme[] {
        new ColorScheme("black", "#000000"),
        new ColorScheme("dark", "#808080")
    };

    /**
     * Pack location used by "pk/" paths; it also decides the compressed flag.
     */
    private String basePath;
    
    private boolean compressed;

}

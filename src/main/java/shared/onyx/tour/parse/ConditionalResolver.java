/*
 * Wraps a nested resolver and adds computed names, tried in a fixed order before the nested one:
 * "!" negation, the current image, detail images, rating lamps and "if-" conditionals. The image
 * helpers call resolve again for "id", "tourapi" and img/ names, so those names pass through this
 * same chain. The panoramic flag and image index, changed through the setters, decide which URL
 * "currentdetailimage.png" yields.
 */
package shared.onyx.tour.parse;

import shared.onyx.util.StringUtil;

public class ConditionalResolver implements Resolver {

    public ConditionalResolver(Resolver nestedResolver, boolean pannoramicGraphic, int imageIndex) {
        resolver = nestedResolver;
        panoramic = pannoramicGraphic;
        currentIndex = imageIndex;
    }
    
    public void setEnabled(boolean enable) {
        panoramic = enable;
    }
    
    public void setImageIndex(int i) {
        currentIndex = i;
    }

    @Override
    public String resolve(String name) {
        // "!x" gives "true" when x resolves to null and null otherwise, so it can serve as a
        // condition in "if-" names.
        if (name.startsWith("!")) {
            return resolve(name.substring(1)) != null ? null : "true";  
        } else {
            // This check comes before the detail image check because "currentdetailimage.png" also
            // contains "detailimage" followed by ".png".
            String v = resolveCurrentImage(name);
            if (v != null) 
                return v;
            v = resolveDetailImage(name);
            if (v != null) 
                return v;
            v = resolveRating(name);
            if (v != null) 
                return v;
            v = resolveConditional(name);
            if (v != null)
                return v;
            v = resolver.resolve(name);
            // Only description and title from the nested resolver are escaped, e.g. 'ä' becomes
            // &#228;.
            if (v != null && ("description".equals(name) || "title".equals(name))) {
                v = escapeNonAscii(v);
            }
            return v; 
        }
    }

    private String resolveDetailImage(String name) {
        // For "detailimage3.png" the suffix is "3" and the result is the tourapi value, then the
        // id, then "/image/3".
        String suffix = StringUtil.substringBetween(name, "detailimage", ".png");
        if (suffix != null) {
            String id = resolve("id");
            return resolve("tourapi") + id +"/image/"+suffix;
        }       
        return null;
    }

    private String resolveCurrentImage(String name) {
        if (name.startsWith("currentdetailimage.png")) {
            String id = resolve("id");           
            // Without panoramic mode or a known id, an img/ path is resolved instead, so a
            // resolver further down can supply the image content.
            if (panoramic && id != null) {
                return resolve("tourapi") + id +"/image/" + currentIndex;
            } else {         
                return resolve("img/pk/docs/main/image" + currentIndex + ".jpg");
            }
        } else
            return null;
    }
    
    private String resolveConditional(String name) {
        if (name.startsWith("if-")) {
            // For "if-title-shown-hidden" the result is "shown" when title resolves and "hidden"
            // otherwise; with no fourth part the false value is empty. The name needs at least a
            // condition and a true value.
            String[] tokens = StringUtil.splitLimited(name, '-', 4);
            String condName = tokens[1];
            String trueVal = tokens[2];
            String falseVal = tokens.length > 3 ? tokens[3] : "";
            return resolve(condName) != null ? trueVal : falseVal;
        }
        return null;    
    }

    private String resolveRating(String name) {
        if (name.startsWith("rating-")) {
            // Reads rating straight from the nested resolver; if it is absent, null is returned
            // and the name falls through to the later steps. A non-numeric rating or lamp number
            // makes Integer.valueOf throw NumberFormatException.
            String rating = resolver.resolve("rating");
            if (rating != null) {
                int r = Integer.valueOf(rating);
                int n = Integer.valueOf(name.substring("rating-".length()));
                // Rating 1 or lower lights only rating-0; rating 2 lights rating-0 and rating-1; 3
                // or more lights all.
                if (r <= 1) {
                    return n == 0 ? "on" : "off";
                } else if (r == 2) {
                    return n <= 1 ? "on" : "off";
                } else if (r >= 3){
                    return  "on";
                }
            }
        }
        return null;
    }
    
    private static String escapeNonAscii(String description) {
        StringBuilder b = new StringBuilder();
        for(int i=0; i<description.length(); i++) {
            char c = description.charAt(i);
            // Works per UTF-16 unit, so a character outside the Basic Multilingual Plane becomes
            // two references.
            if (c > 127) {
                b.append("&#").append((int)c).append(';');
            } else {
                b.append(c);
            }
        }
        return b.toString();
    }
    
    
    /**
     * Index of the image shown for "currentdetailimage.png".
     */
    private int currentIndex;

    private boolean panoramic;

    private Resolver resolver;

}

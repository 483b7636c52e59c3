/*
 * Holds template text and renders it by replacing names between '@' pairs, then between '$' pairs,
 * with values from a Resolver; a name the resolver does not know becomes empty text.
 */
package shared.onyx.tour;

import shared.onyx.tour.parse.Resolver;
import shared.onyx.util.StringUtil;

public class PageTemplate {

    private String text;

    /**
     * Creates a PageTemplate.
     * @param text The template content.
     */
    public PageTemplate(String text) {
        this.text = text;
    }

    /**
     * Renders the template by resolving substitutions.
     */
    public String render(final Resolver resolver) {
        StringUtil util = new StringUtil() {
            @Override
            public String transform(String name) {
                String value = resolver.resolve(name);
                if (value == null) {
                    return "";
                }
                return value;
            }
        };

        // The '$' pass runs on the output of the '@' pass.
        return util.replaceBetween(util.replaceBetween(text, '@', '@'), '$', '$');
    }

}

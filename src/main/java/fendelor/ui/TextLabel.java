/*
 * Word-wrapped text block: setText splits the text into lines no wider than maxWidth, measured in
 * the given font, and draw paints those lines downward from the anchor point. Wrapping happens
 * once per setText and draw only replays the stored lines.
 */
package fendelor.ui;

import javax.microedition.ui.Graphics;

import shared.onyx.util.DelimitedTokenizer;
import shared.onyx.util.DynamicArray;

public class TextLabel {
    private String text;
    private String[] lines;
    private int maxWidth;
    private javax.microedition.ui.Font font;

    public TextLabel(javax.microedition.ui.Font font, String text, int maxWidth) {
        this.maxWidth = maxWidth;
        this.font = font;
        this.setText(text);
    }

    public void draw(Graphics graphics, int x, int y, int anchor) {
        drawLines(graphics, this.font, this.lines, x, y, anchor);
    }

    public void setText(String text) {
        this.text = text;
        this.lines = wrapText(this.font, this.maxWidth, this.text);
    }

    private static void drawLines(Graphics graphics, javax.microedition.ui.Font font, String[] lines, int x, int y, int anchor) {
        // Lines are spaced by font height plus 3 px, e.g. a 16 px font gives 19.
        int lineStep = font.getHeight() + 3;
        graphics.setFont(font);

        for(int i = 0; i < lines.length; ++i) {
            graphics.drawString(lines[i], x, y, anchor);
            y += lineStep;
        }

    }

    // splits the text into lines no wider than maxWidth, breaking on spaces, dashes, commas and newlines
    private static String[] wrapText(javax.microedition.ui.Font font, int maxWidth, String text) {
        DynamicArray lines = new DynamicArray();
        // The code relies on delimiters coming back as tokens, since a newline token is what
        // forces a break; spaces, dashes and commas therefore stay in the line text.
        DelimitedTokenizer tokenizer = new DelimitedTokenizer(text.trim(), " -,\n", true);
        StringBuffer line = new StringBuffer();
        int index = 0;

        nextLine:
        while(true) {
            int lineWidth = 0;
            while(tokenizer.hasMoreTokens()) {
                String token = tokenizer.next();
                int tokenWidth = font.stringWidth(token);
                // An overflowing token starts a new line, but never on an empty line, so a token
                // wider than maxWidth still gets a line to itself; e.g. maxWidth 100, line at 70
                // and token 40 breaks, line at 0 and token 120 does not.
                if (token.equals("\n") || lineWidth + tokenWidth > maxWidth && lineWidth > 0) {
                    lines.append(line.toString());
                    line = new StringBuffer();
                    if (token.equals("\n")) {
                        // The newline itself is not added; jumping to the outer loop resets the
                        // width to zero.
                        continue nextLine;
                    }

                    lineWidth = 0;
                }

                lineWidth += tokenWidth;
                line.append(token);
            }

            // The trailing line is added only when non-empty, so text ending in a newline adds no
            // empty line, while two newlines in a row do.
            if (line.length() > 0) {
                lines.append(line.toString());
            }

            String[] result = new String[lines.size()];

            for(; index < result.length; ++index) {
                result[index] = (String)lines.get(index);
            }

            return result;
        }
    }
}

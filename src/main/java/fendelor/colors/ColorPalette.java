/*
 * Keeps one shared list of palette colors: a fixed set of built-in colors followed by user colors
 * that are read from and written back to the "color.usercolors" property. Every change to the list
 * goes through addIfAbsent or Vector removal and is followed by rebuildColorArray, which refreshes
 * the activeColors snapshot that lookups and serialization read. findColor resolves either a "#"
 * hex code or a numeric index against that snapshot, and the picker and palette screens call
 * addUserColor and removeUserColor to edit it.
 */
package fendelor.colors;

import java.util.Vector;

import shared.onyx.color.ColorValue;
import shared.onyx.lang.StringTable;
import shared.onyx.util.Logger;
import shared.onyx.util.StringUtil;

import fendelor.store.PropertyManager;
import fendelor.ui.DisplayManager;

/**
 * Color storage and color matching.
 */
public class ColorPalette {
    /**
     * Created on the first getInstance call and then shared by every screen that asks for it.
     */
    private static ColorPalette instance;

    /*** Default colors ***********************************************************/

    public static final ColorValue defaultColor = new ColorValue(0xa0f020f0, StringTable.gF,   false);
    public static final ColorValue darkGray     = new ColorValue(0xa0f01f03, StringTable.gG,   false);
    public static final ColorValue brown        = new ColorValue(0xa00000f0, StringTable.gH,   false);
    public static final ColorValue olive        = new ColorValue(0xa04bff04, StringTable.gI,   false);
    public static final ColorValue maroon       = new ColorValue(0xa0f9f003, StringTable.gJ,   false);
    public static final ColorValue yellow       = new ColorValue(0xfffd7b1c, StringTable.gK,   false);
    public static final ColorValue black        = new ColorValue(0xff000000, StringTable.gL,   false);
    public static final ColorValue white        = new ColorValue(0xffffffff, StringTable.gM,   false);
    public static final ColorValue teal         = new ColorValue(0xff00a2e8, StringTable.gN,   false);
    public static final ColorValue gray         = new ColorValue(0xff99d9ea, StringTable.gO,   false);
    public static final ColorValue silver       = new ColorValue(0xffb5e61d, StringTable.gP,   false);
    public static final ColorValue navy         = new ColorValue(0xffa349a4, StringTable.gQ,   false);
    public static final ColorValue purple       = new ColorValue(0xa0053868, StringTable.gR,   false);
    /**
     * OR-ing with 0xff000000 sets the top byte of the display background value to all ones, which
     * for an ARGB int is the alpha byte.
     */
    public static final ColorValue customColor  = new ColorValue(DisplayManager.backgroundColor|0xff000000, StringTable.gS,   false);
    /**
     * Same instance as defaultColor; returned for out-of-range indexes and used by ColorSwatch
     * when it is given null.
     */
    public static final ColorValue fallbackColor= defaultColor;

    /*** State ********************************************************************/

    private ColorValue[] activeColors;
    /**
     * Ordered source list; activeColors is a copy of its contents made by rebuildColorArray, so
     * code reading the array sees changes only after a rebuild.
     */
    private Vector colorList = new Vector();

    /**
     * Built-ins are loaded first so the palette is usable even when the property is missing, empty
     * or fails to parse; any exception from reading or parsing is logged and swallowed here.
     */
    private ColorPalette() {
        loadDefaultColors();
        try {
            String colorText = PropertyManager.getInstance().getString("color.usercolors"); //$NON-NLS-1$
            if ((colorText!=null)&&(colorText.length()>0)) {
                loadUserColors(colorText);
            }
        }
        catch (Exception ex) {
            Logger.logErrorWithCause("#getUserColors", ex); //$NON-NLS-1$
        }
    }

    public static ColorPalette getInstance() {
        if (instance == null) {
            instance = new ColorPalette();
        }
        return instance;
    }

    /*** Serialization ************************************************************/

    public boolean addUserColor(ColorValue color) {
        // Returns false when an equal color is already present, yet the property is still
        // rewritten with the current enabled colors.
        boolean added = addIfAbsent(color);
        rebuildColorArray();
        try {
            String colorText = serializeUserColors();
            // An empty serialization is not written here, so adding never clears the stored value.
            if (colorText.length() > 0) {
                PropertyManager.getInstance().setString("color.usercolors", colorText); //$NON-NLS-1$
            }
        }
        catch (Exception ex) {
            Logger.logErrorWithCause("#setUserColors", ex); //$NON-NLS-1$
        }
        return added;
    }

    public boolean removeUserColor(ColorValue color) {
        // Changes the in-memory list and writes the remaining enabled colors to the property.
        boolean removed = colorList.removeElement(color);
        rebuildColorArray();
        try {
            // An empty string is written here too, so after the last enabled color is removed the
            // property becomes "", which the constructor treats as no user colors.
            PropertyManager.getInstance().setString("color.usercolors", serializeUserColors()); //$NON-NLS-1$
        }
        catch (Exception ex) {
            Logger.logErrorWithCause("#setUserColors", ex); //$NON-NLS-1$
        }
        return removed;
    }

    /*** Color matching ***********************************************************/

    public ColorValue[] getColors() {
        // Returns the array itself; each rebuild replaces it with a new array rather than changing
        // it, so a caller holding an old reference keeps the old list.
        return activeColors;
    }

    /**
     * @param text palette index, or hex code starting with '#'.
     */
    public ColorValue findColor(String text) {
        // A hex code first looks for a palette entry with exactly the same argb so that entry's
        // own label is kept; only when none matches is a new color created with its hex text as
        // label.
        if (text.startsWith("#")) { //$NON-NLS-1$
            int color = ColorValue.parseHex(text);
            ColorValue[] list = getColors();
            for (int i = 0; i < list.length; i++) {
                if (list[i].argb == color) {
                    return list[i];
                }
            }
            return new ColorValue(color, ColorValue.toHex(color));
        }
        // Any other text must be a decimal index: non-numeric text makes parseInt throw
        // NumberFormatException, and a negative index throws from the array access in colorAt.
        return ColorPalette.getInstance().colorAt(Integer.parseInt(text));
    }

    private ColorValue colorAt(int position) {
        // Indexes at or past the end fall back instead of failing; with 14 distinct built-ins and
        // no user colors, "14" or "20" yields fallbackColor while "13" yields the last built-in.
        return position < activeColors.length ? activeColors[position] : fallbackColor;
    }

    /*** Implementation ***********************************************************/

    private void loadDefaultColors() {
        // Clearing first means a reload from loadUserColors drops any user colors already in the
        // list and restarts with the built-ins in this fixed order.
        colorList.removeAllElements();
        addAllColors(new ColorValue[]{
            defaultColor, darkGray, brown, olive, maroon, yellow, black,
            white, teal, gray, silver, navy, customColor, purple
        });
    }

    private boolean addIfAbsent(ColorValue color) {
        // Contains compares with ColorValue.equals, so duplicates are judged by that method rather
        // than by identity.
        if (colorList.contains(color)) {
            return false;
        }
        colorList.addElement(color);
        return true;
    }

    private void addAllColors(ColorValue[] range) {
        for (int j=0; j<range.length; j++) {
            addIfAbsent(range[j]);
        }
        rebuildColorArray();
    }

    /**
     * Copies the list into a new array in the same order, so array positions are the indexes that
     * findColor accepts.
     */
    private void rebuildColorArray() {
        int count = colorList.size();
        String[] labels = new String[count];
        int[] argb = new int[count];
        ColorValue[] lookup = new ColorValue[count];

        for (int i=0; i<count; i++) {
            ColorValue item = (ColorValue) colorList.elementAt(i);
            lookup[i]       = item;
        }

        activeColors = lookup;
    }

    private String serializeUserColors() {
        StringBuffer temp = new StringBuffer();
        // Reads activeColors, so callers must rebuild before serializing, as addUserColor and
        // removeUserColor do.
        for (int i=0; i < activeColors.length; i++) {
            ColorValue color = activeColors[i];
            // Colors whose enabled flag is false are left out of the stored text.
            if (!color.enabled) {
                continue;
            }
            color.appendTo(temp);
        }
        return temp.toString();
    }

    private void loadUserColors(String colorLines) {
        loadDefaultColors();

        // Entries are separated by ';', each an integer color, a ',' and a name; for example
        // "-1,Snow" gives argb -1 and the name "Snow".
        String[] colorsAsText = StringUtil.splitLimited(colorLines, ';', 9999);
        for (int i=0; i<colorsAsText.length; i++) {
            String[] colorProperties = StringUtil.splitLimited(colorsAsText[i], ',', 2);
            // If a segment fails to parse, the exception leaves this loop; colorList keeps the
            // entries added so far but activeColors still holds the built-in snapshot, since only
            // the final rebuild would refresh it.
            int color = Integer.parseInt(colorProperties[0]);
            String name = colorProperties[1];
            addIfAbsent(new ColorValue(color, name));
        }
        // One rebuild after the loop is needed because addIfAbsent itself never rebuilds.
        rebuildColorArray();
    }

}

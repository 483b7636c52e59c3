package fendelor.ui;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.StringItem;

/**
 * Helpers for forms: information lines that are only read, and telling them apart in item
 * listeners.
 */
public class FormUtil {

    /**
     * Appends one text item per line, in order.
     */
    public static void appendInfo(Form form, String[] lines) {
        for (int i = 0; i < lines.length; i++) {
            form.append(new InfoItem(lines[i]));
        }
    }

    /**
     * True for items that carry no input, such as the lines appendInfo added, so an item listener
     * can skip them.
     */
    public static boolean shouldIgnore(Item item) {
        return item == null || item instanceof InfoItem;
    }

    private static class InfoItem extends StringItem {
        InfoItem(String text) {
            super(null, text);
        }
    }
}

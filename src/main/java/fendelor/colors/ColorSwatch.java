/*
 * Form item that shows a color's label on a background of that color; activating it opens a
 * PaletteScreen whose chosen color replaces its own. setItemColor is also used by PaletteScreen to
 * paint its rows.
 */
package fendelor.colors;

import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;

import shared.onyx.color.ColorValue;
import shared.onyx.microedition.lcdui.ActivatableItem;
import shared.onyx.microedition.lcdui.Colorable;
import shared.onyx.microedition.lcdui.ItemPainters;

public class ColorSwatch extends ActivatableItem implements ItemCommandListener {
    private ColorValue color;

    public ColorSwatch(String label, ColorValue color) {
        super(label, ""); //$NON-NLS-1$
        // null is replaced by fallbackColor because setColor reads the color's label and argb.
        setColor(color==null ? ColorPalette.fallbackColor : color);
    }

    public void setColor(ColorValue color) {
        this.color = color;
        setText2(color.label);
        setItemColor(this, color.argb);
        getView().invalidate();
    }

    public ColorValue getColor() {
        return color;
    }

    @Override
    protected void onActivate() {
        new PaletteScreen() {
            @Override
            public void onColorSelected(ColorValue color) {
                ColorSwatch.this.setColor(color);
            }
        }.show();
    }

    /**
     * Paints the item with the given background and picks black or white text for contrast.
     */
    static void setItemColor(Item item, int color) {
        Colorable painter = ItemPainters.forItem(item);
        if (painter != null) {
            painter.setBackgroundColor(color);
            // 765 minus the sum of the red, green and blue bytes: white gives 0 and black text,
            // while 0xff00a2e8 sums to 394, gives 371 and white text.
            int intensity = 765 - ((color >> 16) & 0xff) - ((color >> 8) & 0xff) - ((color>> 0) & 0xff);
            painter.setTextColor(intensity < 50 ? 0xff000000 : 0xffffffff);
        }
    }
}

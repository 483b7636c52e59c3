/*
 * Lists the palette colors in reverse palette order, each drawn in its own color; choosing one
 * hides the screen and passes the color to the subclass's onColorSelected. The add command opens a
 * ColorPicker whose result is stored through ColorPalette.addUserColor, and the delete command on
 * enabled rows removes the color; both then rebuild the list from the palette.
 */
package fendelor.colors;

import javax.microedition.ui.FormWidget;
import javax.microedition.ui.Item;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.color.ColorValue;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.TextItem;
import shared.onyx.microedition.lcdui.TextLabel;
import shared.onyx.microedition.lcdui.Visualisation;
import shared.onyx.microedition.lcdui.presenter.PresentCallback;

import fendelor.ui.DisplayManager;

public abstract class PaletteScreen extends FormWidget implements CommandListener {
    private static final Command addCommand        = new Command(StringTable.gX, 4, 1);
    private static final TextItem deleteCommand  = new TextItem("x", 8, 99); //$NON-NLS-1$

    public PaletteScreen() {
        super(StringTable.gT, Visualisation.none);
        addCommand(DisplayManager.backCommand);
        addCommand(addCommand);
        setCommandListener(this);
        rebuildItems();
    }

    public void show() {
        present((PresentCallback) null);
    }

    @Override
    public void hide() {
        dismiss();
    }

    private void rebuildItems() {
        // Clears all rows first, so repeated rebuilds after add or delete do not stack old rows.
        deleteAll();
        ColorValue[] list = ColorPalette.getInstance().getColors();
        // Walks backwards, so the last palette entry is shown first and the built-ins end up at
        // the bottom.
        for (int i = list.length - 1; i >= 0; i--) {
            append(createItem(list[i]));
        }
    }

    private TextLabel createItem(final ColorValue color) {
        TextLabel item = new TextLabel(color.label) {
            @Override
            public void commandAction(Command entry, Item label) {
                if (entry == deleteCommand) {
                    ColorPalette.getInstance().removeUserColor(color);
                    // Rebuilds from the palette's new array so the removed row disappears.
                    rebuildItems();
                }
                else {
                    PaletteScreen.this.hide();
                    onColorSelected(color);
                }
            }
        };
        ColorSwatch.setItemColor(item, color.argb);
        // Only enabled colors get the delete command, matching the colors that serialization
        // stores.
        if (color.enabled) {
            item.addCommand(deleteCommand);
        }
        return item;
    }

    @Override
    public void commandAction(Command entry, Displayable formScreen) {
        if (entry == DisplayManager.backCommand) {
            hide();
        }
        else if (entry == addCommand) {
            new ColorPicker() {
                @Override
                public void onColorSelected(ColorValue color) {
                    ColorPalette.getInstance().addUserColor(color);
                    rebuildItems();
                }
            }.show();
        }
    }

    public abstract void onColorSelected(ColorValue color);
}

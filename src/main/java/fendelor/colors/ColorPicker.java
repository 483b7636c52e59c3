/*
 * Lets the user compose a color from four percentage choices and a name, shows the result in a
 * ColorSwatch, and hands it to the subclass's onColorSelected when the apply command is chosen.
 * itemStateChanged keeps the swatch and the choices in step in both directions: a change to the
 * swatch moves each choice to its nearest percentage, and a change to a choice or the name
 * rebuilds the swatch color. show must run before hide, since hide returns to the screen recorded
 * by show.
 */
package fendelor.colors;

import javax.microedition.ui.Form;
import javax.microedition.ui.Item;
import javax.microedition.ui.ItemStateListener;
import javax.microedition.ui.TextField;
import javax.microedition.ui.ChoiceGroup;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;

import shared.onyx.color.ColorValue;
import shared.onyx.lang.StringTable;
import onyx.microedition.lcdui.ButtonRow;
import shared.onyx.util.Logger;

import fendelor.ui.DisplayManager;

public abstract class ColorPicker extends Form implements ItemStateListener, CommandListener {
    private static final Command applyCommand  = new Command(StringTable.U, 4, 1); //$NON-NLS-1$

    private Displayable            previousDisplayable;
    /**
     * Set while itemStateChanged is working, so a nested notification caused by its own updates
     * returns at once instead of recursing.
     */
    private boolean      updating;
    private ChoiceGroup            alphaChoice;
    private ChoiceGroup            redChoice;
    private ChoiceGroup            greenChoice;
    private ChoiceGroup            blueChoice;
    private ColorSwatch  colorItem;
    private TextField           nameField;

    public ColorPicker() {
        super(StringTable.gU);
        addCommand(DisplayManager.backCommand);
        addCommand(applyCommand);
        setCommandListener((CommandListener) this);
        setItemStateListener((ItemStateListener) this);

        // Eleven entries "0", "10", ... "100": percentages in steps of ten, shared by all four
        // choices.
        String[] value = new String[11];
        for (int i = 0; i < value.length; i++) {
            value[i] = ""+(i * 10);
        }
        alphaChoice = new ChoiceGroup(StringTable.gG, 4,  value, null);
        redChoice   = new ChoiceGroup(StringTable.gI, 4,  value, null);
        greenChoice = new ChoiceGroup(StringTable.gH, 4,  value, null);
        blueChoice  = new ChoiceGroup("%",      4,  value, null); //$NON-NLS-1$
        ButtonRow.of(alphaChoice, redChoice, greenChoice, blueChoice).accept(this);

        colorItem   = new ColorSwatch(StringTable.gV, null);
        append(colorItem);

        nameField   = new TextField(StringTable.gW, "", 50, 1); //$NON-NLS-1$
        append(nameField);
        // Runs the swatch branch once so the choices start at the percentages nearest the swatch's
        // initial color, which is fallbackColor since null was passed.
        itemStateChanged(colorItem);
    }

    public void show() {
        // Recorded so hide can return to whatever screen was showing; calling hide before show
        // would pass null to the host.
        previousDisplayable = DisplayManager.getHost().getCurrent();
        DisplayManager.getHost().show(this);
    }

    @Override
    public void hide() {
        DisplayManager.getHost().show(previousDisplayable);
    }

    @Override
    public void commandAction(Command entry, Displayable formScreen) {
        if (entry == DisplayManager.backCommand) {
            hide();
        }
        else if (entry == applyCommand) {
            // Hides before calling back so the callback runs with the previous screen restored;
            // PaletteScreen's callback then adds the color and rebuilds its list.
            hide();
            onColorSelected(colorItem.getColor());
        }
    }

    public abstract void onColorSelected(ColorValue color);

    @Override
    public void itemStateChanged(Item item) {
        if (updating) {
            return;
        }
        try {
            updating = true;
            if (item == colorItem) {
                ColorValue current = colorItem.getColor();
                // Swaps in a new ColorValue built from the same argb and label, so the swatch no
                // longer holds the instance it was given.
                colorItem.setColor(new ColorValue(current.argb, current.label));

                selectNearestChoice(alphaChoice, current.getRed());
                selectNearestChoice(redChoice, current.getGreen());
                selectNearestChoice(greenChoice, current.getBlue());
                selectNearestChoice(blueChoice, current.getAlpha());
            }
            else {
                String name = nameField.getString();
                if ((name==null)||(name.length()==0)) {
                    name = StringTable.gX;
                }
                // Each selected percentage is scaled to 0..255 with integer division: 50 gives
                // 50*255/100 = 127 and 100 gives 255.
                int argb = ColorValue.packArgb(
                        Integer.parseInt(alphaChoice.getString(alphaChoice.getSelectedIndex()))*255/100,
                        Integer.parseInt(redChoice.getString(redChoice.getSelectedIndex()))*255/100,
                        Integer.parseInt(greenChoice.getString(greenChoice.getSelectedIndex()))*255/100,
                        Integer.parseInt(greenChoice.getString(blueChoice.getSelectedIndex()))*255/100
                );
                colorItem.setColor(new ColorValue(argb, name));
            }
        }
        catch (Exception ex) {
            // Parse or UI failures are reported and the form stays open; the finally block clears
            // the guard so later changes are still handled.
            Logger.reportError("#ColorChanged", ex); //$NON-NLS-1$
        }
        finally {
            updating = false;
        }
    }

    /**
     * Selects the choice entry (a percentage) closest to the given 0..255 value.
     */
    private static void selectNearestChoice(ChoiceGroup choice, int value) {
        // Converts to a percentage first; 200 becomes 78, whose nearest entry is "80" (distance 2,
        // against 8 for "70").
        value = value * 100 / 255;
        int index = -1;
        // Larger than any possible distance, so the first entry always becomes the initial best.
        int top = 9999;
        int count = choice.size();
        for (int i = 0; i < count; i++) {
            int diff = value - Integer.parseInt(choice.getString(i));
            if (diff < 0) {
                diff *= -1;
            }
            // Strict comparison keeps the earlier entry on a tie: 13 maps to 5, equally far from
            // "0" and "10", and "0" is chosen.
            if (diff < top) {
                index = i;
                top = diff;
            }
        }
        // index stays -1 only when the choice group is empty, and then the selection is left
        // alone.
        if (index >= 0) {
            choice.setSelectedIndex(index, true);
        }
    }

}

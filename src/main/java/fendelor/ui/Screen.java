/*
 * Input form that remembers which screen was current when show is called and returns to it on
 * dismiss, falling back to the Form's own dismiss when nothing was saved. Subclasses react through
 * onSoftKey, which does nothing here, and getText reads the text field's current content.
 */
package fendelor.ui;

import javax.microedition.ui.Item;
import javax.microedition.ui.ItemCommandListener;
import javax.microedition.ui.TextField;

import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.TextLabel;

/**
 * Screen holding one at input plus the default and cancel commands, and optionally a TextLabel.
 * It registers itself as listener, so both commands and the label end in onSoftKey.
 */
public abstract class Screen extends javax.microedition.ui.Form implements ItemCommandListener, javax.microedition.ui.CommandListener {
    /**
     * Both commands are static, so every screen shares the same two instances.
     */
    public static final javax.microedition.ui.Command defaultCommand = DisplayManager.backCommand;
    public static final javax.microedition.ui.Command cancelCommand = new javax.microedition.ui.Command(StringTable.CANCEL, 4, 0);
    private javax.microedition.ui.Displayable savedScreen;
    private TextField header = null;

    public Screen(String title, String label, String text, String actionText, int maxSize, int constraints) {
        super(title);
        this.addCommand(defaultCommand);
        this.addCommand(cancelCommand);
        this.header = new TextField(label, text, maxSize, constraints);
        this.append(this.header);
        if (actionText != null) {
            this.append(new TextLabel(actionText) {
                @Override
                public void commandAction(javax.microedition.ui.Command command, Item item) {
                    Screen.this.onSoftKey();
                }
            });
        }

        this.setCommandListener(this);
    }

    public Screen(String title, String label, String text, int maxSize, int constraints) {
        this(title, label, text, (String)null, maxSize, constraints);
    }

    public Screen(String title, String label, String text) {
        // Uses a maximum size of 128 and constraint value 1.
        this(title, label, text, (String)null, 128, 1);
    }

    /**
     * Saves the screen currently shown so that dismiss() can go back to it.
     */
    public void show() {
        // dismiss can only go back to a saved screen if show ran first; a screen shown by other
        // means falls back to the Form's own dismiss.
        this.savedScreen = DisplayManager.getHost().getCurrentScreen();
        DisplayManager.getHost().navigateTo(this);
    }

    @Override
    public void dismiss() {
        if (this.savedScreen != null) {
            DisplayManager.getHost().navigateTo(this.savedScreen);
            // Cleared after use, so a second dismiss falls through to the Form's own dismiss.
            this.savedScreen = null;
        } else {
            super.dismiss();
        }

    }

    public String getText() {
        // Reads the field each time, so it reflects edits made since construction.
        return this.header.getString();
    }

    @Override
    public void commandAction(javax.microedition.ui.Command command, Item item) {
        this.onSoftKey();
    }

    public void onSoftKey() {
    }
}

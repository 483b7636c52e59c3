package javax.microedition.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import javax.microedition.midlet.MIDlet;
import shared.onyx.microedition.lcdui.Widget;
import onyx.platform.AppInitializer;
import shared.onyx.util.Background;
import shared.onyx.util.ImageSpec;

/**
 * Horizontal bar displaying various pager screens as icons, used for a quick navigation.
 * The active screen is highlighted by darker icon color.
 */
public class IconBar extends LinearLayout {

    private int iconSize = MIDlet.dpToPx(12);
    private int iconPadding = MIDlet.dpToPx(9);
    private String iconColorActive = "#053868";
    private String iconColorNonActive = "#A8A8A8";
    
    public IconBar() {
        super(MIDlet.a());
        setOrientation(LinearLayout.HORIZONTAL);
        setBackgroundColor(-1052689);
        setGravity(Gravity.CENTER);
    }

    public int getIconSize() {
        return iconSize;
    }

    public void setIconSize(int iconSize) {
        this.iconSize = iconSize;
    }

    public int getIconPadding() {
        return iconPadding;
    }

    public void setIconPadding(int iconPadding) {
        this.iconPadding = iconPadding;
    }

    public String getIconColorActive() {
        return iconColorActive;
    }

    public void setIconColorActive(String iconColorActive) {
        this.iconColorActive = iconColorActive;
    }

    public String getIconColorNonActive() {
        return iconColorNonActive;
    }

    public void setIconColorNonActive(String iconColorNonActive) {
        this.iconColorNonActive = iconColorNonActive;
    }

    /**
     * Rebuilds the icons of the IconBar.
     *
     * @param panel is the layout whose pager screens are shown as icons.
     * @param active is the id of the active Screen.
     */
    public void populate(LinearLayout panel, String active) {
        // Rebuilds from scratch on every call; a null panel leaves the bar empty.
        removeAllViews();
        if (panel != null) {
            // One size spec is shared by every icon in this pass.
            ImageSpec spec = new ImageSpec(iconSize, iconSize, ImageSpec.BoxMode.NoBox);
            int size = panel.getChildCount();
            for (int ii = 0; ii < size; ii++) {
                View screen = panel.getChildAt(ii);
                // Only Widget children get an icon; other children are skipped.
                if (screen instanceof Widget) {
                    Widget widget = (Widget) screen;
                    ImageView iw = new ImageView(MIDlet.a());
                    iw.setPadding(iconPadding, 0, iconPadding, 0);

                    String iconName = widget.getIconName();
                    
                    // Screens without their own icon get a default icon.
                    if (iconName == null)
                        iconName = "pager_record.svg";

                    // Choose the appropriate icon color.
                    
                    String color = iconColorNonActive;
                    
                    // A lone screen is always shown as active.
                    if (size == 1 || widget.getWidgetId() == active
                            || (active != null && active.equals(widget.getWidgetId())))
                        color = iconColorActive;

                    Background bg = new Background("", color);
                    
                    bg.accent = "#000000";
                    Image icon = AppInitializer.getApp().newImage(spec, bg, iconName);

                    // An ImageView is added even when no icon loads, so the icons stay in screen
                    // order.
                    if (icon != null)
                        iw.setImageBitmap(icon.bitmap);
                    
                    addView(iw);
                }
            }
        }
    }
}

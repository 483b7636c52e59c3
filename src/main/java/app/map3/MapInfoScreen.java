/*
 * Overlay group with one button and a text label, laid out in onHover in one of two forms chosen
 * by whether an elapsed-time producer was given. Without one it paints a rounded panel inset by a
 * tenth of each side with the map name, and the button starts the license manager for the catalog
 * and map sources. With one it paints a short bar holding only an "Info" button, which opens a
 * dialog with the map name and elapsed time and starts the license manager when the back command
 * is chosen.
 */
package app.map3;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Command;
import javax.microedition.ui.CommandListener;
import javax.microedition.ui.Displayable;
import javax.microedition.midlet.MIDlet;
import shared.onyx.geometry.Point;
import shared.onyx.lang.StringTable;
import shared.onyx.util.ByteData;
import shared.onyx.util.Producer;
import fendelor.license.NodeRegistry;
import fendelor.k.store.ProductCatalog;
import fendelor.ui.Button2;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;
import fendelor.ui.Group;
import fendelor.ui.TextLabel;

public class MapInfoScreen extends Group
{
    private int width, height;
    private int marginX, marginY;
    private Point scrollState;
    private Button2 button;
    private TextLabel label;
    private boolean active = true;
    private String mapName;
    private NodeRegistry catalog;
    private ByteData[] mapSources;
    private Producer<Long> elapsedTime;
    private boolean timed;

    public MapInfoScreen(NodeRegistry catalog, ByteData[] mapSources, String mapName, Producer<Long>elapsedTime)
    {
        this.mapName = mapName;
        this.mapSources = mapSources;
        this.catalog = catalog;
        this.elapsedTime = elapsedTime;
        this.timed = (elapsedTime != null);
    }

    public void setScrollState(Point scrollState)
    {
        this.scrollState = scrollState;
    }

    /**
     * Milliseconds become minutes and zero-padded seconds: 125000 gives 125 seconds, "2min 05sec".
     * Without a producer the result is empty.
     */
    private String formatElapsedTime()
    {
        if (elapsedTime != null)
        {
            long seconds = (elapsedTime.produce().longValue() / 1000L);

            int minutes = (int) seconds / 60;
            int sec = (int) (seconds % 60);
            String strSec = (sec < 10) ? "0" + sec : String.valueOf(sec);

            return String.valueOf(minutes) + "min " + strSec + "sec";
        }

        return "";
    }

    @Override
    public boolean draw(Graphics gfx)
    {
        // Nothing is painted until onHover has built the label and button.
        if (label == null)
        {
            return false;
        }

        int w = width - marginX * 2;
        int h = height - marginY * 2;

        gfx.setColor(0xC8303030);

        // The bar begins arc pixels left of 0 and spans the button plus its left offset on each
        // side, from the button's top less that offset.
        if (timed)
        {
            int arc = w / 20;
            int y = (button.getTop() - button.getLeft());
            gfx.fillRoundRect(arc * (-1), y, button.getWidth() + button.getLeft() * 2 + arc, button.getHeight() + button.getLeft() * 2, arc, arc);
        }
        else
        {
            int arc = w / 20;
            gfx.fillRoundRect(marginX, marginY, w, h, arc, arc);

            gfx.setColor(0xFFFFFF);
            label.draw(gfx, width / 2, marginY + 30, 17); // HCENTER | TOP
        }

        super.draw(gfx);
        return true;
    }

    @Override
    public void onHover(int newWidth, int newHeight)
    {
        int lineHeight = Button2.font.getHeight() + 10;

        width = newWidth;
        height = newHeight;
        marginX = width / 10;
        marginY = height / 10;

        // The fixed 60 dp margin replaces the proportional ones; the height becomes two button
        // lines plus both margins, with no side margin.
        if (timed)
        {
            marginY = MIDlet.dpToPx(60);
            height = 2 * lineHeight + marginY * 2;
            marginX = 0;
        }

        // Removing the old button first leaves a single button child after repeated size changes.
        if (button != null)
        {
            this.removeChild(button);
        }

        String str = (timed) ? "Info" : StringTable.bq;
        int btnWidth = Button2.font.stringWidth(str) * 2;
        int maxWidth = width - marginX * 2 - 40;

        // The button is twice its text width, capped at the inner width less 40.
        btnWidth = (btnWidth >= maxWidth) ? (maxWidth) : btnWidth;
        int halfMarginY = (marginY / 2);
        // Half the margin, but at least one line: height 480 gives margin 48 and half 24, so a
        // 16-high font's line height of 26 wins.
        int btnHeight = (halfMarginY >= lineHeight) ? halfMarginY : lineHeight;

        // Only the timed button's top includes the scroll offset.
        int absScroll = 0;
        if(scrollState != null)
            absScroll = (int)scrollState.y;

        if (!timed)
        {
            button = new Button2(str, (width - btnWidth) / 2, height - marginY - btnHeight - 40, btnWidth, btnHeight)
            {
                @Override
                protected void onActivate()
                {
                    ProductCatalog.getInstance().initLicenseManager(catalog, mapSources, true);
                }
            };
        }
        else
        {
            button = new Button2(str, MIDlet.dpToPx(10), absScroll + height - marginY - btnHeight - 40, btnWidth, btnHeight)
            {
                @Override
                protected void onActivate()
                {
                    String message = mapName + "\n\n" +
                                     StringTable.L + "\n" +
                                     StringTable.M + ": " + formatElapsedTime() + "\n\n" +
                                     StringTable.N;

                    Dialogs.showWithButtons(StringTable.cV, message, new CommandListener()
                    {
                        @Override
                        public void commandAction(Command mi, Displayable host)
                        {
                            if (mi == Dialogs.cmdBack)
                            {
                                ProductCatalog.getInstance().initLicenseManager(catalog, mapSources, true);
                            }
                        }
                    });
                }
            };
        }

        this.addChild(button);

        String strLabel = (timed) ? "Demo" : mapName;
        int labelWidth = width - marginX * 2 - 10;
        label = new TextLabel(DisplayManager.fontSmallBold, strLabel, labelWidth);
    }

    /**
     * The flag is only stored and reported; draw does not check it.
     */
    @Override
    public void setEnabled(boolean active)
    {
        this.active = active;
    }

    @Override
    public boolean getEnabled()
    {
        return this.active;
    }
}

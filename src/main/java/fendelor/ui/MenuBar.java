/*
 * Floating bar of ViewHost items that lays itself out against one screen edge, draws its items
 * while opened and routes touches to them. onHover counts the ready items and picks a row layout
 * for TOP and BOTTOM or a column layout for LEFT and RIGHT, comparing alignment.resolved by
 * identity; each layout places items whose isVisible is false and those whose isVisible is true as
 * two separate runs and records one hit area per run. onPress selects the first ready item hit,
 * and onRelease passes the release to it and calls the subclass's measureItem when the item does
 * not consume it. Opening through setEnabled starts a 100 ms window in which presses are ignored.
 */
package fendelor.ui;

import javax.microedition.ui.Graphics;
import javax.microedition.midlet.MIDlet;

import onyx.draw.ViewTransform;
import shared.onyx.geometry.Point;
import shared.onyx.microedition.lcdui.ScreenCanvas;
import shared.onyx.util.DynamicArray;
import fendelor.menu.LevelItem;
import fendelor.store.Filter;
import fendelor.store.Region2;

public abstract class MenuBar implements ClickTarget {
    /**
     * Identity tokens checked in onHover; any Alignment whose resolved is none of these four makes
     * onHover throw.
     */
    public static Alignment TOP = new Alignment("#top");
    public static Alignment BOTTOM = new Alignment("#bottom");
    public static Alignment LEFT = new Alignment("#left");
    public static Alignment RIGHT = new Alignment("#right");
    public static Alignment alignLeft = LEFT;
    public static Alignment alignRight = RIGHT;
    /**
     * Accepts items whose isVisible is false; each layout places these as its first run.
     */
    private static Filter<ViewHost> hiddenFilter = new Filter<ViewHost>() {
        @Override
        public boolean accept(ViewHost item) {
            return !item.isVisible();
        }
    };
    private static Filter<ViewHost> visibleFilter = new Filter<ViewHost>() {
        @Override
        public boolean accept(ViewHost item) {
            return item.isVisible();
        }
    };
    private static Filter<ViewHost> allFilter = new Filter<ViewHost>() {
        @Override
        public boolean accept(ViewHost item) {
            return true;
        }
    };
    /**
     * Written only by the TOP layout, as canvas width minus 4, and read by isInBar as the bar's
     * right edge.
     */
    protected int menuRight;
    private int leftEdge;
    private int topEdge;
    private int itemHeight;
    private int itemWidth;
    /**
     * Item list; itemHeight and itemWidth are measured from its first element only.
     */
    private DynamicArray items;
    private boolean opened;
    /**
     * Bar thickness: the item height in row layouts, the canvas height in column layouts; read by
     * isInBar and getLength.
     */
    private int barWidth;
    /**
     * Canvas width in row layouts, item width in column layouts, where the hit margin is derived
     * from it.
     */
    private int barY;
    private int padding;
    private Point insets;
    /**
     * Shift applied when drawing the selected item only: -4 on y for rows, -4 on x for columns.
     */
    private int offsetX;
    private int offsetY;
    private int gap;
    /**
     * Two boxes, one per run, rebuilt on every layout; null before the first layout, so isOnMenu
     * is false until then.
     */
    private Region2[] hitAreas;
    /**
     * Time the bar was opened; zero means no ignore window is pending.
     */
    private long lastClickTime;
    private ItemCounts counts;
    /**
     * Index into items of the pressed item, or -1 when none.
     */
    private int selected = -1;
    private Alignment alignment;

    public MenuBar(ViewHost[] items, Alignment alignment) {
        this.alignment = alignment;
        this.setItems(items);
    }

    public void setInsets(Point insets) {
        this.insets = insets;
    }

    public ViewHost addItem(ViewHost item) {
        this.items.append(item);
        this.updateItemSize();
        return item;
    }

    public void clearSelection() {
        this.selected = -1;
        // Besides dropping the selection this empties the item list; the measured item size stays.
        this.items.clear();
    }

    public int getLength() {
        // padding is set only by row layouts, so for a column bar this is the canvas height plus
        // whatever padding an earlier row layout left.
        return this.barWidth + this.padding;
    }

    private void setItems(ViewHost[] newItems) {
        this.items = new DynamicArray();
        if (newItems != null) {
            for(int i = 0; i < newItems.length; ++i) {
                if (newItems[i] != null) {
                    this.items.append(newItems[i]);
                    // Level items passed to the constructor get level 2; items added later through
                    // addItem do not.
                    if (newItems[i] instanceof LevelItem) {
                        ((LevelItem)newItems[i]).setLevel(2);
                    }
                }
            }
        }

        this.updateItemSize();
    }

    private void updateItemSize() {
        // Measured once from the first item; once itemHeight is nonzero later calls do nothing.
        // gap is the item height plus 10 dp, e.g. 40 px items with 10 dp as 15 px give 55.
        if (this.itemHeight == 0 && this.items != null && this.items.size() > 0) {
            ViewHost first = (ViewHost)this.items.get(0);
            this.itemHeight = first.getCount();
            this.itemWidth = first.getState();
            this.gap = this.itemHeight + MIDlet.dpToPx(10);
        }

    }

    /**
     * Only while closed: x must lie right of menuRight minus the bar width minus a third of it,
     * and y within that third around the bar; e.g. barWidth 30, menuRight 316, topEdge 4 give x >
     * 276 and -6 < y < 44.
     */
    protected boolean isInBar(int x, int y) {
        if (!this.opened) {
            int margin = this.barWidth / 3;
            if (this.menuRight - this.barWidth - margin < x && this.topEdge - margin < y && y < this.topEdge + this.barWidth + margin) {
                return true;
            }
        }

        return false;
    }

    public boolean isOnMenu(int x, int y) {
        if (this.hitAreas != null) {
            for(int i = 0; i < this.hitAreas.length; ++i) {
                if (this.hitAreas[i].contains(x, y)) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public boolean draw(Graphics graphics) {
        // Zero edges are taken to mean no layout has run, so the first draw lays out against the
        // canvas size.
        if (this.leftEdge == 0 && this.topEdge == 0) {
            this.refreshSize();
        }

        if (this.opened) {
            int count = this.items.size();
            ScreenCanvas canvas = null;
            if (graphics instanceof ScreenCanvas) {
                canvas = (ScreenCanvas)graphics;
            }

            for(int i = 0; i < count; ++i) {
                ViewHost item = (ViewHost)this.items.get(i);
                if (item.isReady()) {
                    boolean isSelected = i == this.selected;
                    // Only the selected item gets the press offset, so only it is drawn shifted.
                    item.draw(isSelected, graphics, canvas, isSelected ? this.offsetX : 0, isSelected ? this.offsetY : 0);
                }
            }

            if (canvas != null) {
                // Resets the canvas opacity to full once all items are drawn.
                canvas.setOpacity(1.0F);
            }
        }

        return this.opened;
    }

    @Override
    public boolean getEnabled() {
        return this.opened;
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only a closed-to-open change stamps the time; closing, or enabling a bar already open,
        // clears it so no ignore window applies.
        if (enabled && this.opened != enabled) {
            this.lastClickTime = System.currentTimeMillis();
        } else {
            this.lastClickTime = 0L;
        }

        this.opened = enabled;
        // Any open or close drops the selection.
        this.selected = -1;
    }

    /** As setEnabled: opens or closes the bar. */
    public void setActive(boolean active) {
        this.setEnabled(active);
    }

    public void refreshSize() {
        this.onHover(DisplayManager.instance.getCanvasWidth(), DisplayManager.instance.getCanvasHeight());
    }

    @Override
    public void onHover(int width, int height) {
        // The counts object is reused across layouts instead of being reallocated.
        this.counts = countItems(this.items, this.counts);
        if (this.alignment.resolved == TOP) {
            // Only the TOP branch updates menuRight; the others leave the previous value.
            this.menuRight = width - 4;
            this.layoutVertical(width, height, this.counts, false);
        } else if (this.alignment.resolved == BOTTOM) {
            this.layoutVertical(width, height, this.counts, true);
        } else if (this.alignment.resolved == RIGHT) {
            this.layoutHorizontal(width, height, this.counts, true);
        } else {
            if (this.alignment.resolved != LEFT) {
                throw new RuntimeException("#Alignment not supported! \"" + this.alignment + "\"");
            }

            this.layoutHorizontal(width, height, this.counts, false);
        }

    }

    /**
     * Places items left to right in one row; each plain item advances itemWidth + 2 and each
     * active one a quarter of itemWidth. E.g. itemWidth 40 with three visible plain items and one
     * visible active item gives 3*42 + 10 = 136, so on a 320 px canvas without insets the visible
     * run starts at 320 - 136 - 3 = 181.
     */
    private void layoutVertical(int width, int height, ItemCounts counts, boolean alignBottom) {
        this.offsetY = -4;
        this.offsetX = 0;
        int activeSize = this.itemWidth / 4;
        int itemSize = this.itemWidth + 2;
        int hiddenLength = counts.plain * itemSize + counts.active * activeSize;
        int visibleLength = counts.visible * itemSize + counts.activeVisible * activeSize;
        this.barWidth = this.itemHeight;
        this.barY = width;
        // A twentieth of the bar thickness, e.g. 40 gives 2, added to y when placing items.
        this.padding = this.barWidth / 10 / 2;
        int margin = this.barWidth / 3;
        int insetX = this.insets != null ? (int)this.insets.x : 0;
        int insetY = this.insets != null ? (int)this.insets.y : 0;
        int hiddenX = insetX - 3;
        // Bottom bars sit two gaps plus 4 above the bottom and top bars 4 below the top, both
        // moved by alignment.offsetX and then by the y inset; e.g. height 480, gap 55, offset 0
        // gives 480 - 110 - 4 = 366.
        int y = (alignBottom ? height - this.gap * 2 - 4 - this.alignment.offsetX : 4 + this.alignment.offsetX) + insetY;
        int visibleX = this.leftEdge = width - visibleLength - 3 - insetX;
        this.topEdge = y;
        // hidden items start at the left inset, visible ones are packed to the right edge
        this.layoutItems(hiddenFilter, hiddenX, y + this.padding, itemSize, activeSize, 0, 0, 0, margin);
        this.layoutItems(visibleFilter, visibleX, y + this.padding, itemSize, activeSize, 0, 0, 0, margin);
        // Each hit area spans its run and reaches a third of the bar thickness above and below the
        // items.
        this.hitAreas = new Region2[]{new Region2(hiddenX + 0, y - margin, hiddenX + hiddenLength + 0, y + this.itemHeight + margin), new Region2(visibleX + 0, y - margin, visibleX + visibleLength + 0, y + this.itemHeight + margin)};
    }

    /**
     * Stacks items top to bottom in one column; steps use itemHeight where the row layout uses
     * itemWidth.
     */
    private void layoutHorizontal(int width, int height, ItemCounts counts, boolean alignRight) {
        this.offsetY = 0;
        this.offsetX = -4;
        int insetX = this.insets != null ? (int)this.insets.x : 0;
        int insetY = this.insets != null ? (int)this.insets.y : 0;
        int activeSize = this.itemHeight / 4;
        int itemSize = this.itemHeight + 2;
        int visibleLength = counts.visible * itemSize + counts.activeVisible * activeSize;
        int hiddenLength = counts.plain * itemSize + counts.active * activeSize;
        this.barWidth = height;
        this.barY = this.itemWidth;
        // margin is a third of the bar thickness set just above.
        int margin = this.barY / 3;
        int gapSpace = this.gap * 2;
        // Right bars start itemWidth plus 4 from the right edge and left bars 4 in, each moved by
        // alignment.offsetX and then 8 further left; e.g. width 320, itemWidth 40, right gives 320
        // - 40 - 4 - 8 = 268.
        int x = alignRight ? width - this.itemWidth - 4 - this.alignment.offsetX : 4 + this.alignment.offsetX;
        x -= 8;
        // Hidden items start one gap plus 2 below the top; visible ones are placed so their run
        // ends two gaps above the bottom.
        int hiddenY = this.gap + 2 + insetY;
        int visibleY = height - gapSpace - visibleLength + insetY;
        this.leftEdge = x + insetX;
        this.topEdge = visibleY;
        this.layoutItems(hiddenFilter, this.leftEdge, hiddenY, 0, 0, itemSize, activeSize, margin, 0);
        this.layoutItems(visibleFilter, this.leftEdge, visibleY, 0, 0, itemSize, activeSize, margin, 0);
        // Each hit area spans its run and is widened by the margin on both sides.
        this.hitAreas = new Region2[]{new Region2(this.leftEdge - margin, hiddenY + 0, this.leftEdge + this.itemWidth + margin, hiddenY + hiddenLength + 0), new Region2(this.leftEdge - margin, visibleY + 0, this.leftEdge + this.itemWidth + margin, visibleY + visibleLength + 0)};
    }

    /**
     * Walks ready items accepted by the filter in list order, placing each at the running x and y.
     * Active items are placed but get no hit bounds and advance by the smaller step; others get a
     * box of one item size grown by the margins.
     */
    private void layoutItems(Filter<ViewHost> filter, int x, int y, int stepX, int activeStepX, int stepY, int activeStepY, int marginX, int marginY) {
        for(int i = 0; i < this.items.size(); ++i) {
            ViewHost item = (ViewHost)this.items.get(i);
            if (item.isReady() && filter.accept(item)) {
                item.pressAt(x, y);
                if (item.isActive()) {
                    x += activeStepX;
                    y += activeStepY;
                } else {
                    item.dragAt(x - marginX, y - marginY, x + this.itemWidth + marginX, y + this.itemHeight + marginY);
                    x += stepX;
                    y += stepY;
                }
            }
        }

    }

    @Override
    public boolean onRelease(int x, int y) {
        // Only the selected item sees the release; if it does not consume it and the point is
        // still over the bar, measureItem runs and the release counts as handled.
        if (this.selected != -1) {
            ViewHost item = (ViewHost)this.items.get(this.selected);
            if (!item.onRelease(x, y) && this.isOnMenu(x, y)) {
                this.measureItem(item);
                return true;
            }
        }

        return false;
    }

    public ViewHost getSelected() {
        return this.selected >= 0 && this.selected < this.items.size() ? (ViewHost)this.items.get(this.selected) : null;
    }

    @Override
    public boolean onPress(int x, int y) {
        if (this.opened && this.isOnMenu(x, y)) {
            // Cleared first, so a press that hits no item leaves nothing selected.
            this.selected = -1;
            // presses right after opening the menu are ignored
            if (this.lastClickTime == 0L || System.currentTimeMillis() - this.lastClickTime > 100L) {
                for(int i = 0; i < this.items.size(); ++i) {
                    ViewHost item = (ViewHost)this.items.get(i);
                    if (item.isReady() && item.hitTest(x, y)) {
                        this.selected = i;
                        item.onPress(x, y);
                        ViewTransform.initialize();
                        return true;
                    }
                }

                // Reaching here means the ignore window had already passed, so the stamp is
                // cleared.
                this.lastClickTime = 0L;
            }
        }

        return false;
    }

    /**
     * Sorts ready items into four tallies by isVisible and isActive, reusing the given object or
     * making one when null; e.g. two visible items, one of them active, plus one hidden plain item
     * give visible 1, activeVisible 1, plain 1, active 0.
     */
    private static ItemCounts countItems(DynamicArray list, ItemCounts counts) {
        if (counts == null) {
            counts = new ItemCounts();
        }

        int plain = 0;
        int visible = 0;
        int active = 0;
        int activeVisible = 0;

        for(int i = 0; i < list.size(); ++i) {
            ViewHost item = (ViewHost)list.get(i);
            if (item.isReady()) {
                if (item.isVisible()) {
                    if (item.isActive()) {
                        ++activeVisible;
                    } else {
                        ++visible;
                    }
                } else if (item.isActive()) {
                    ++active;
                } else {
                    ++plain;
                }
            }
        }

        counts.plain = plain;
        counts.visible = visible;
        counts.active = active;
        counts.activeVisible = activeVisible;
        return counts;
    }

    /**
     * Subclass hook called from onRelease with the selected item; its return value is not used
     * here.
     */
    public abstract int measureItem(ViewHost item);

    @Override
    public String toString() {
        return "Menu Bar";
    }

    /**
     * plain and active count items whose isVisible is false, visible and activeVisible those where
     * it is true, split by isActive.
     */
    static class ItemCounts {
        int plain;
        int active;
        int visible;
        int activeVisible;
    }
}

/*
 * Composite ClickTarget that fans drawing, layout offsets and touch events out to an ordered list
 * of children. Drawing walks the children first to last, while press and release walk last to
 * first and stop at the first child that consumes the event, so later children sit on top. The
 * last offset passed to onHover is remembered and replayed to new children and by reapplyOffset.
 */
package fendelor.ui;

import java.util.Vector;

import javax.microedition.ui.Graphics;

public class Group implements ClickTarget {
    private int offsetX;
    private int offsetY;
    /**
     * Cached size of children, refreshed after every add and remove and used as the loop bound
     * everywhere.
     */
    private int childCount;
    private Vector children = new Vector();

    public void addChild(ClickTarget child) {
        // Removing first keeps each child at most once and moves a re-added child to the end,
        // making it the first to receive presses.
        this.removeChild(child);
        // An offsetX of zero counts as no layout yet, so nothing is replayed to the new child.
        if (this.offsetX > 0) {
            child.onHover(this.offsetX, this.offsetY);
        }

        this.children.addElement(child);
        this.childCount = this.children.size();
    }

    public void removeChild(ClickTarget child) {
        this.children.removeElement(child);
        this.childCount = this.children.size();
    }

    @Override
    public boolean draw(Graphics graphics) {
        boolean drawn = false;

        for(int i = 0; i < this.childCount; ++i) {
            ClickTarget child = (ClickTarget)this.children.elementAt(i);
            // Disabled children are skipped; the result is true if any enabled child reported
            // drawing.
            if (child.getEnabled() && child.draw(graphics)) {
                drawn = true;
            }
        }

        return drawn;
    }

    /** As reapplyOffset. */
    public void refresh() {
        this.reapplyOffset();
    }

    public void reapplyOffset() {
        if (this.offsetX > 0) {
            this.onHover(this.offsetX, this.offsetY);
        }

    }

    @Override
    public void onHover(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;

        for(int i = 0; i < this.childCount; ++i) {
            ((ClickTarget)this.children.elementAt(i)).onHover(x, y);
        }

    }

    @Override
    public boolean onPress(int x, int y) {
        for(int i = this.childCount - 1; i >= 0; --i) {
            if (((ClickTarget)this.children.elementAt(i)).onPress(x, y)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public boolean onRelease(int x, int y) {
        for(int i = this.childCount - 1; i >= 0; --i) {
            if (((ClickTarget)this.children.elementAt(i)).onRelease(x, y)) {
                return true;
            }
        }

        return false;
    }

    @Override
    public void setEnabled(boolean enabled) {
    }

    @Override
    public boolean getEnabled() {
        return true;
    }
}

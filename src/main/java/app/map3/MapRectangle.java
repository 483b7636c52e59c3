/*
 * Lets the user mark a rectangle on the map by tapping two corners, draws it with round corner
 * handles, and offers a primary button (confirm or refresh, chosen by shortRange) plus a back
 * button. Touch input flows through onPress, which records the touch-down point, isInside, which
 * drops the tap once the finger moves beyond padding, and onRelease, which turns the screen point
 * into a map point through sharedSource.pointAt. The first pick sets the start corner, the second
 * the end corner, and later picks move the nearer corner; each change re-checks the size against a
 * limit. draw projects the corners back to the screen and positions the buttons around the
 * rectangle, and reset clears the picks after either button acts.
 */
package app.map3;

import javax.microedition.ui.Graphics;
import javax.microedition.midlet.MIDlet;

import onyx.draw.ViewTransform;
import shared.onyx.geo.Coordinate;
import shared.onyx.lang.StringTable;
import shared.onyx.airspace.GeoUtils;
import shared.onyx.util.Logger;
import shared.onyx.util.MathUtil;
import shared.onyx.util.StringUtil;

import fendelor.ui.Button2;
import fendelor.ui.Dialogs;
import fendelor.ui.DisplayManager;

public abstract class MapRectangle extends MapView3 {
    /**
     * Selects the confirm button, onPrimaryAction and a limit of 10_000; when false the refresh
     * button, an orange fill and a limit of 1_000_000 are used instead.
     */
    private boolean shortRange = false;

    private Coordinate startPoint, endPoint;

    /**
     * Static, so DisplayManager.backgroundColor is read once when the class is initialised, with
     * the 0x90 alpha bits forced on.
     */
    private static int primaryColor = DisplayManager.backgroundColor
            | 0x90000000;

    private int fillColor;

    private Button2 primaryButton, cancelButton;

    /**
     * 0 means no corner picked, 1 means only startPoint is set, 2 means both are set; it stays at
     * 2 afterwards, when further picks move a corner.
     */
    private int pickCount;

    /**
     * Set by updateDistance; while true the primary button only shows a warning and the rectangle
     * is filled red.
     */
    private boolean tooLong;

    public MapRectangle(MapListener listener, boolean shortRange) {
        super(listener);
        this.shortRange = shortRange;
        int lightPadding = MIDlet.dpToPx(15);
        if (shortRange) {
            fillColor = primaryColor;
            primaryButton = new Button2(StringTable.confirmLabel, 0, 0, 0, 0) {
                @Override
                protected void onActivate() {
                    // The action runs before reset, so onPrimaryAction can still read
                    // getStartPoint and getEndPoint.
                    if (!MapRectangle.this.tooLong) {
                        MapRectangle.this.onPrimaryAction();
                        MapRectangle.this.reset();
                    } else {
                        Dialogs.showMessage(StringTable.warningTitle,
                                MapRectangle.this.distanceMessage());
                    }
                }
            };
        } else {
            fillColor = 0x90ff8000;
            primaryButton = new Button2(StringTable.refreshLabel, 0, 0, 0, 0) {
                @Override
                protected void onActivate() {
                    if (!MapRectangle.this.tooLong) {
                        MapRectangle.this.refresh();
                        MapRectangle.this.reset();
                    } else {
                        Dialogs.showMessage(StringTable.warningTitle,
                                MapRectangle.this.distanceMessage());
                    }
                }
            };
        }
        cancelButton = new Button2(StringTable.backLabel, 0, 0, 0, 0) {
            @Override
            protected void onActivate() {
                // reset runs first, so inside onCancelAction both corner getters already return
                // null.
                MapRectangle.this.reset();
                MapRectangle.this.onCancelAction();
            }
        };
        // Sizing both buttons to the widest of the three labels keeps them equal in size whichever
        // label they show.
        int w = MathUtil.max3(Button2.font.stringWidth(StringTable.backLabel),
                Button2.font.stringWidth(StringTable.confirmLabel),
                Button2.font.stringWidth(StringTable.refreshLabel));

        cancelButton.setPaddedSize(w, Button2.font.getHeight(),
                lightPadding);
        primaryButton
                .setPaddedSize(w, Button2.font.getHeight(), lightPadding);
        setEnabled(true);
        // The buttons stay disabled until an end point exists; onRelease and reset keep this in
        // step.
        setEnabled3(false);
    }

    // Hook for showing a hint; does nothing by default.
    public void setHint(String hint) {
    }

    public void showHint() {
        setHint(StringTable.hintPickStart);
    }

    protected abstract void onPrimaryAction();

    protected abstract void refresh();

    protected abstract void onCancelAction();

    /**
     * Sets the zoom to v directly instead of scaling the current zoom, and always reports the
     * event as handled.
     */
    public boolean zoomBy(float v) {
        setZoom(v);
        return true;
    }

    @Override
    public boolean draw(Graphics g) {
        Graphics g2 = applyTransform(g);
        // Nothing but the buttons is drawn until a start point has been picked.
        if (sharedSource != null && startPoint != null && pickCount > 0) {
            int[] point1 = sharedSource.project(startPoint);
            int viewX = getViewX();
            int viewY = getViewY();
            // Corners are moved from sharedSource pixel space to view space by subtracting the
            // view origin, then scaled for the current zoom.
            point1[0] -= viewX;
            point1[1] -= viewY;
            scaleCoords(point1);
            int x1 = point1[0];
            int y1 = point1[1];
            int savedColor = g2.getColor();
            if (endPoint != null && pickCount > 1) {
                int[] point2 = sharedSource.project(endPoint);
                point2[0] -= viewX;
                point2[1] -= viewY;
                scaleCoords(point2);
                int x2 = point2[0];
                int y2 = point2[1];
                g2
                        .setColor(0xc0000000
                                | DisplayManager.backgroundColor);
                // startX and startY are the top-left corner, while endX and endY hold the width
                // and height; for example x1 = 50 and x2 = 20 give startX = 20 and endX = 30.
                int startX = x1 < x2 ? x1 : x2;
                int startY = y1 < y2 ? y1 : y2;
                int endX = MathUtil.abs(x1 - x2);
                int endY = MathUtil.abs(y1 - y2);

                // shadow
                g2.setColor(0xc0e0e0e0);
                // The shadow is 3 px larger than the rectangle on every side.
                g2.fillRect((float) (startX - 3), (float) (startY - 3),
                        (float) (endX + 6), (float) (endY + 6));

                if (tooLong) {
                    g2.setColor(0x90ff0000);
                } else {
                    g2.setColor(fillColor);
                }
                g2.fillRect((float) startX, (float) startY, (float) endX, (float) endY);
                ViewTransform.setAntialias(g2, true);
                g2.setColor(0xc0e0e0e0);
                // A start angle of 360 with an arc of 360 draws a full circle: a 30 px light disc
                // with a 20 px dark disc on top forms each handle.
                g2.fillArc(x1 - 15, y1 - 15, 30, 30, 360,
                        360);
                g2.fillArc(x2 - 15, y2 - 15, 30, 30, 360,
                        360);
                g2
                        .setColor(0x90000000
                                | DisplayManager.backgroundColor);
                g2.fillArc(x1 - 10, y1 - 10, 20, 20, 360,
                        360);
                g2.fillArc(x2 - 10, y2 - 10, 20, 20, 360,
                        360);
                // The horizontal screen bound is passed as getScaledHeight and the vertical one as
                // getScaledWidth, and the layout helpers below compare left and top against them
                // in that same pairing.
                placeButtons(startX, startY, endX, endY,
                        cancelButton.getWidth(), cancelButton
                                .getHeight(), getScaledHeight(),
                        getScaledWidth());
            } else {
                ViewTransform.setAntialias(g2, true);
                g2.setColor(0xc0e0e0e0);
                g2.fillArc(x1 - 15, y1 - 15, 30, 30, 360,
                        360);
                g2
                        .setColor(0x90000000
                                | DisplayManager.backgroundColor);
                g2.fillArc(x1 - 10, y1 - 10, 20, 20, 360,
                        360);
            }
            ViewTransform.setAntialias(g2, false);
            g2.setColor(savedColor);
        }
        // A failure while drawing a button is logged, and draw still returns true.
        try {
            primaryButton.draw(g2);
            cancelButton.draw(g2);
        } catch (Exception e2) {
            e2.printStackTrace();
            Logger.logErrorWithCause(
                    "MapRectangle draw button error", e2);
        }
        return true;
    }

    private int touchDownX, touchDownY;

    private boolean pressed;

    @Override
    public boolean onPress(int x, int y) {
        // A press that lands on a button is not recorded as a touch-down for picking.
        if (primaryButton.onPress(x, y)) {
            return false;
        }
        if (cancelButton.onPress(x, y)) {
            return false;
        }
        touchDownX = x;
        touchDownY = y;
        pressed = true;
        return false;
    }

    @Override
    public boolean isInside(int x, int y) {
        // Acts as the move handler: once the finger leaves the padding radius, the drag goes to
        // the buttons, and if neither takes it, pressed is cleared so the coming release picks
        // nothing. It always returns false.
        if (pressed
                && !MathUtil.isWithinRadius(x, y, touchDownX,
                        touchDownY, padding)) {
            if (primaryButton.onDrag(x, y)) {
                return false;
            }
            if (cancelButton.onDrag(x, y)) {
                return false;
            }
            pressed = false;
        }
        return false;
    }

    private int distanceLimit() {
        // The same number is inserted into the warning text by distanceMessage.
        return shortRange ? 10_000 : 1_000_000;
    }

    private String distanceMessage() {
        return StringUtil.fillPlaceholders(
                StringTable.areaTooLarge,
                new String[] { String.valueOf(distanceLimit()) });
    }

    private void updateDistance() {
        // Needs both corners set; it is only reached after endPoint has been assigned.
        tooLong = GeoUtils.triangleArea(startPoint, endPoint) > distanceLimit();
        if (tooLong) {
            setHint(distanceMessage());
        } else {
            setHint(StringTable.hintAreaOk);
        }
    }

    @Override
    public boolean onRelease(int x, int y) {
        // Button releases are checked first and consume the event.
        if (primaryButton.onRelease(x, y)) {
            return true;
        }
        if (cancelButton.onRelease(x, y)) {
            return true;
        }
        boolean wasPressed = pressed;
        // A pick counts only when the press began off the buttons and the release lies within
        // padding of the touch-down point.
        if (wasPressed && sharedSource != null
                && MathUtil.isWithinRadius(x, y, touchDownX, touchDownY, padding)) {
            // Maps the tap back through the zoom, using viewHeight for x and viewWidth for y; with
            // viewHeight 400 and x = 100, zoom 2 gives (200 + 100) / 2 = 150 and zoom 4 gives (400
            // + 200 + 100) / 4 = 175. Other zoom levels leave x and y unchanged.
            if (zoomLevel == 2) {
                x = (viewHeight / 2 + x) / zoomLevel;
                y = (viewWidth / 2 + y) / zoomLevel;
            } else if (zoomLevel == 4) {
                x = (viewHeight + viewHeight / 2 + x) / zoomLevel;
                y = (viewWidth + viewWidth / 2 + y) / zoomLevel;
            }

            // Adding the view origin gives the point in the same pixel space that
            // sharedSource.pointAt and project use.
            int pickX = x + getViewX();
            int pickY = y + getViewY();
            ViewTransform.initialize();
            if (pickCount == 0) {
                startPoint = sharedSource.pointAt(pickX, pickY);
                setHint(StringTable.hintPickEnd);
                pickCount++;
            } else if (pickCount == 1) {
                endPoint = sharedSource.pointAt(pickX, pickY);
                updateDistance();
                pickCount++;
            } else {
                // Squared pixel distances are compared, so no square root is needed; on a tie the
                // end point moves.
                int[] first = sharedSource.project(startPoint),
                        second = sharedSource.project(endPoint);
                int firstX = first[0], firstY = first[1], secondX = second[0], secondY = second[1];

                // move whichever corner is closer to the tap
                if (MathUtil.squaredDistance(pickX, pickY, firstX,
                        firstY) < MathUtil.squaredDistance(pickX, pickY, secondX,
                        secondY)) {
                    startPoint = sharedSource.pointAt(pickX, pickY);
                } else {
                    endPoint = sharedSource.pointAt(pickX, pickY);
                }
                updateDistance();
            }
            setEnabled3(getEndPoint() != null);
            return true;
        } else pressed = false;
        return false;
    }

    public Coordinate getStartPoint() {
        return startPoint;
    }

    public Coordinate getEndPoint() {
        return endPoint;
    }

    public void setEnabled3(boolean value) {
        primaryButton.setEnabled(value);
        cancelButton.setEnabled(value);
    }

    private void reset() {
        endPoint = startPoint = null;
        pickCount = 0;
        // Clearing the hint and disabling the buttons returns the view to its state before the
        // first pick.
        setHint(null);
        setEnabled3(false);
    }

    private void placeBeside(int top, int height, int[] y, int t) {
        // Stacks the buttons vertically around the middle of the span, with a gap of t / 2; top
        // 100, height 200 and t 40 put the primary button at y 150 and cancel at y 210.
        int center = (top + (height / 2));
        y[0] = (center - t - t / 4);
        y[1] = (center + t / 4);
    }

    private void placeCentered(int left, int width, int[] x, int w) {
        // Both buttons share one x, centred on the span; left 0, width 480 and w 100 give 190.
        x[0] = (left + (width / 2) - w / 2);
        x[1] = (left + (width / 2) - w / 2);
    }

    @Override
    public boolean isMoving() {
        // Always true.
        return true;
    }

    @Override
    public String toString() {
        return "MapRectangle";
    }

    // Moves the buttons towards the rectangle edges that lie on screen.
    private void adjustPlacement(int left, int top, int width, int height, int w, int t, int[] x, int[] y) {
        // Each edge of the rectangle that lies on screen pulls the buttons toward it: the right
        // edge sets x to 1.5 w inside it, and the left edge then overrides that with left + w / 2.
        // The bottom and top edges do the same for the vertical stack, with the top edge taking
        // precedence.
        if (fitsX(left, width, getScaledHeight())) x[1] = x[0] = (width + left - w - w / 2);

        if (scaleValue(left, getScaledHeight())) x[0] = x[1] = (left + w
                / 2);
        if (fitsY(top, height, getScaledWidth())) {
            int center = (height + top - w);
            y[0] = (center - t - t / 4);
            y[1] = (center + t / 4);
        }
        if (isStrictlyInRange(top, getScaledWidth())) {
            int center = (top + w / 2);
            y[0] = (center - t / 4);
            y[1] = (center + t + t / 4);
        }
    }

    private boolean isStrictlyInRange(int value, int maxValue) {
        // True when value lies strictly between 0 and maxValue, meaning that near edge of the
        // rectangle is on screen; scaleValue runs the same test.
        return value > 0 && value < maxValue;
    }

    private boolean scaleValue(int value, int maxValue) {
        return value > 0 && value < maxValue;
    }

    private boolean fitsY(int y, int height, int limit) {
        // Tests the far edge, y + height, for lying strictly inside the screen range.
        return y + height < limit && y + height > 0;
    }

    private boolean fitsX(int x, int width, int limit) {
        return x + width < limit && x + width > 0;
    }

    private void resolveLayout(int left, int top, int width, int height, int w, int t, int[] x, int[] y) {
        // The first matching case wins. If the top and bottom edges are both on screen, the stack
        // is centred vertically on the rectangle; otherwise, if the left and right edges are, the
        // buttons are centred horizontally. The other axis keeps the value from adjustPlacement.
        if (scaleValue(left, getScaledHeight()) && fitsY(top, height, getScaledWidth())
                && isStrictlyInRange(top, getScaledWidth())) {
            placeBeside(top, height, y, t);
        } else if (fitsX(left, width, getScaledHeight()) && fitsY(top, height, getScaledWidth())
                && isStrictlyInRange(top, getScaledWidth())) {
            placeBeside(top, height, y, t);
        } else if (fitsX(left, width, getScaledHeight()) && scaleValue(left, getScaledHeight())
                && fitsY(top, height, getScaledWidth())) {
            placeCentered(left, width, x, w);
        } else if (fitsX(left, width, getScaledHeight()) && scaleValue(left, getScaledHeight())
                && isStrictlyInRange(top, getScaledWidth())) {
            placeCentered(left, width, x, w);
        } else if (isStrictlyInRange(top, getScaledWidth()) && fitsY(top, height, getScaledWidth())) {
            placeBeside(top, height, y, t);
        } else if (scaleValue(left, getScaledHeight()) && fitsX(left, width, getScaledHeight())) {
            placeCentered(left, width, x, w);
        }
    }

    private boolean isClippedTopLeft(int left, int top, int width, int height) {
        // True when the rectangle extends past all four screen edges; placeButtons then centres
        // the buttons on the screen.
        return left < 0 && top < 0 && (left + width) > getScaledHeight()
                && (top + height) > getScaledWidth();
    }

    private boolean isFullyVisible(int left, int top, int width, int height) {
        return left > 0 && top > 0 && (left + width) < getScaledHeight()
                && (top + height) < getScaledWidth();
    }

    private boolean isOffscreen(int left, int top, int width, int height) {
        // True when the rectangle lies wholly outside the screen; the buttons are then parked at
        // (-w, -t), just off the top-left corner.
        return left > getScaledHeight() || top > getScaledWidth()
                || (left + width) < 0 || (top + height) < 0;
    }

    /**
     * Places the buttons around the rectangle, or off screen when the
     * rectangle is not visible.
     * 
     * @param w
     *            button width
     * @param t
     *            button height
     */
    private void placeButtons(int left, int top, int width, int height, int w, int t, int maxHeight, int maxWidth) {
        // Each step overwrites the previous one: screen-centred defaults, then edge-based
        // adjustments, then per-axis centring, then the three whole-rectangle cases.
        int[] x = new int[2], y = new int[2];
        placeCentered(0, maxHeight, x, w);
        int center = (maxWidth / 2);
        y[0] = (center - t - t / 4);
        y[1] = (center + t / 4);
        adjustPlacement(left, top, width, height, w, t, x, y);
        resolveLayout(left, top, width, height, w, t, x, y);
        if (isClippedTopLeft(left, top, width, height)) {
            placeCentered(0, maxHeight, x, w);
            placeBeside(0, maxWidth, y, t);
        } else if (isFullyVisible(left, top, width, height)) {
            placeCentered(left, width, x, w);
            placeBeside(top, height, y, t);
        } else if (isOffscreen(left, top, width, height)) {
            x[1] = x[0] = (-w);
            y[1] = y[0] = (-t);
        }
        applyPositions(x, y);
    }

    private void applyPositions(int[] x, int[] y) {
        // Index 0 of each array positions the primary button and index 1 positions the cancel
        // button.
        primaryButton.setLeft(x[0]);
        primaryButton.setTop(y[0]);
        cancelButton.setLeft(x[1]);
        cancelButton.setTop(y[1]);
    }

    @Override
    public void applyAnchor() {
    }

}

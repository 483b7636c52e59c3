/*
 * Shows a placeholder view that either paints a static logo with a caption line and a status line,
 * or, while enabled and not suspended, hands painting to a nested zooming sprite. The logo image
 * is loaded through IconLoader from the current path or a default path, and setEnabled drops or
 * reloads it depending on whether the display supports 3D. When device flag 128 is set, onHover
 * creates the LogoAnimation, which reads the owner's size, scale, line width and frame index
 * directly. Press, drag and release calls carrying two points feed it the distance between them,
 * and release snaps the zoom to an entry of a frame-scale table. A completion runnable waits in
 * the view until the animation resets.
 */
package app.map3;

import javax.microedition.ui.Graphics;
import javax.microedition.ui.Image;
import javax.microedition.ui.Font;
import shared.onyx.lang.StringTable;
import shared.onyx.microedition.lcdui.GraphicsContext;
import shared.onyx.util.ColorKeyCanvas;
import shared.onyx.util.ExecutorId;
import shared.onyx.util.MathUtil;
import shared.onyx.util.TaskExecutor;
import fendelor.apps.common.AppContext;
import fendelor.apps.common.DeviceInfo;
import fendelor.store.IconLoader;
import fendelor.ui.AnimatedSprite;
import fendelor.ui.ClickTarget;
import fendelor.ui.DisplayManager;

public class LogoView implements ClickTarget
{
    /**
     * Used whenever path is null; the constructor sets it to "map.svg" if no logo name is given.
     */
    private String defaultPath;
    private Image logoImage;
    /**
     * Base zoom factor: a press restarts the animation from it, and drag-derived scales are
     * multiplied by it.
     */
    public float scale = 1.0f;
    private String path;
    private String caption;
    /**
     * Set in setContentColored; when false, draw uses the plain fonts instead of the italic ones.
     */
    private boolean captionFits = true;
    /**
     * Reported by getEnabled and cleared by the animation's resetState; it is separate from the
     * public enabled flag, which chooses animated or static drawing.
     */
    private boolean ready;
    public boolean enabled;
    private boolean suspended;
    private int width, height;
    public LogoAnimation animation;
    /**
     * Stored by scheduleCompletion while enabled and handed out by LogoAnimation.resetState.
     */
    private Runnable completion;
    private int backgroundColor = 0xFFFFFF;
    private int lineWidth = 1;
    /**
     * Table index chosen by onStart; it can also become -2 or -4 to mark twice and four times the
     * first table entry.
     */
    public int frameIndex;
    /**
     * Squared distance between the two points at the last drag that passed hasMovedFar.
     */
    private int lastDistance;

    /**
     * The null path and still-null stored caption make setContentColored load the default logo;
     * onHover then stores the size, so it is known before any drawing.
     */
    public LogoView(String logo, String caption, int viewWidth, int viewHeight)
    {
        defaultPath = (logo == null) ? "map.svg" : logo;
        setContentColored(null, caption, backgroundColor);
        onHover (viewWidth, viewHeight);
    }

    public boolean hasAnimation()
    {
        return (animation != null);
    }

    /**
     * Creates the off-screen buffer at the current size only once; a later onHover builds a new
     * animation whose buffer is empty again.
     */
    public void initAnimationBuffer()
    {
        if (animation != null && animation.image2 == null)
        {
            animation.image2 = ColorKeyCanvas.createImage(width, height, false);
        }
    }

    /**
     * Always resets the background to white.
     */
    public void setContent(String path, String caption)
    {
        setContentColored(path, caption, 0xFFFFFF);
    }

    public synchronized void setContentColored(String path, String caption, int color)
    {
        // A null or changed path drops the current image, and an equal path keeps it. The
        // default-logo check below reads this.caption before it is overwritten, so it fires only
        // while the stored caption is still null, as on the constructor's call.
        if (path == null || !path.equals(this.path))
            this.logoImage = null;

        // Load the default logo on first start
        if (logoImage == null && path == null && this.caption == null)
            logoImage = IconLoader.loadImageCached(defaultPath, true);

        this.backgroundColor = color;
        this.path = path;
        this.caption = caption;

        if (caption != null)
        {
            // The caption is measured against the view width but never against less than 200: with
            // a view width of 180 and a caption 210 wide, 210 is not below 200, so captionFits
            // becomes false. A null caption keeps the previous value.
            int minWidth = (MapView3.viewWidth > 200) ? MapView3.viewWidth : 200;
            captionFits = minWidth > DisplayManager.fontSmallItalic.stringWidth(caption);
        }
    }

    /**
     * While enabled, the runnable is kept (replacing any earlier one) until resetState returns it;
     * otherwise it goes to TaskExecutor on the default executor with a delay argument of 700.
     */
    public void scheduleCompletion(Runnable completion)
    {
        if (enabled)
        {
            this.completion = completion;
        }
        else
        {
            TaskExecutor.execute(completion, ExecutorId.DEFAULT, 700);
        }
    }

    /**
     * Sprite that paints a grid or background and then image2 scaled about the view centre.
     * startZoom steps the scale over five frames, startFrames holds it fixed, and the owner's
     * press, drag and release calls change it and snap it on release.
     */
    public static class LogoAnimation extends AnimatedSprite
    {
        /**
         * Current drawing factor: image2 is drawn at owner.width and owner.height times this
         * value.
         */
        private float scale;
        /**
         * Zoom end point for startZoom, but between onLayout and onStart it holds the squared
         * press distance used as the drag reference.
         */
        private float target;
        public Image image2;
        private LogoView owner;
        private Image background;
        private boolean zoomingIn;
        private float zoomStep;
        private int frameCount;
        /**
         * Set by onLayout and cleared at the end of onStart, so a release snaps only after a press
         * has been seen.
         */
        private boolean pressed;
        private float[] frameScales;

        public LogoAnimation(LogoView owner, Image background)
        {
            super(0, 0, owner.width, owner.height, 70, 5, 1, true);

            this.looping = false;
            this.background = background;
            this.owner = owner;
            this.paused = true;
        }

        /**
         * Both image factories return null, so this sprite provides no Graphics of its own;
         * drawFrame paints onto the one it is given.
         */
        @Override
        public Graphics createImage()
        {
            return null;
        }

        @Override
        public Graphics createImageSized(int width, int height)
        {
            return null;
        }

        /**
         * Scale and target both start at owner.scale, and drawFrame leaves the scale alone while
         * mode is 3; setMode gets 3 here and 1 in startZoom.
         */
        public void startFrames(Image image2, float[] frameScales)
        {
            setMode(10000, 3);
            this.image2 = image2;
            this.frameCount = 0;
            this.scale = owner.scale;
            this.target = owner.scale;
            this.frameScales = frameScales;
        }

        /**
         * A null image keeps the previous image2. Start 1.0 and target 2.0 give a step of 0.2,
         * reaching 2.0 after five frames up to float rounding; equal values give a step of 0 and
         * no movement.
         */
        public void startZoom(Image image2, float start, float target)
        {
            setMode(5, 1);

            if (image2 != null)
            {
                this.image2 = image2;
            }

            this.scale = start;
            this.target = target;

            this.zoomingIn = (target > start);

            this.zoomStep = (zoomingIn) ? (target - start) / 5.0f : (start - target) / 5.0f;

            this.frameCount = 0;
        }

        @Override
        public void drawFrame(Graphics gfx)
        {
            if (background == null)
            {
                int faceColor = 0xFFDDDDDD;
                int lineColor = 0xFFB0B0B0;

                gfx.setColor(faceColor);
                gfx.fillRect(0.0f, 0.0f, owner.width, owner.height);

                gfx.setColor(lineColor);
                int lines = 25;
                int size = (owner.height > owner.width) ? owner.height : owner.width;
                // The grid spacing comes from the longer side divided by 25, and is at least 1.
                // For example, 480x320 gives a gap of 19.
                int gap = Math.max(1, size / lines);

                int y = 0;
                // Lines stop once less than half a gap remains to the far edge: height 320 and gap
                // 19 give a bound of 311, so rows are drawn at 0 to 304 and 323 is skipped.
                while (y < owner.height - gap / 2)
                {
                    gfx.drawLine(0, y, owner.width, y);
                    y += gap;
                }

                int x = 0;
                while (x < owner.width - gap / 2)
                {
                    gfx.drawLine(x, 0, x, owner.height);
                    x += gap;
                }
            }
            else
            {
                gfx.drawImage(background, 0, 0, 20); // LEFT | TOP
            }

            if (mode != 3)
            {
                // Post-increment: frames 0 to 4 move the scale, and later frames keep the reached
                // value until startZoom resets frameCount.
                if (frameCount++ < 5)
                {
                    scale = (zoomingIn) ? (scale + zoomStep) : (scale - zoomStep);
                }
            }

            // A zero scale or no image leaves only the background.
            if (image2 != null && scale != 0.0f)
            {
                int wZoom = (int) (owner.width * scale);
                int hZoom = (int) (owner.height * scale);

                // Centres the scaled rectangle; above scale 1 the offset is negative, so width 320
                // at scale 1.5 gives 480 wide at x -80, extending past both sides.
                int x = (owner.width - wZoom) / 2;
                int y = (owner.height - hZoom) / 2;

                drawImageScaled(gfx, image2, x, y, x + wZoom, y + hZoom, owner.lineWidth);
            }
        }

        public void drawImageScaled(Graphics gfx, Image image, int x, int y, int x2, int y2, int lineWidth)
        {
            // Nothing is drawn unless the graphics is a GraphicsContext.
            if (gfx instanceof GraphicsContext)
            {
                GraphicsContext graphics = ((GraphicsContext) gfx);
                // A width of 1 or less leaves the context's current stroke width unchanged.
                if (lineWidth > 1)
                {
                    graphics.setStrokeWidth((float) lineWidth);
                }
                graphics.drawScaledImage(image, x, y, x2, y2, false);
            }
        }

        /**
         * Clears the frame counter, the alive flag and the owner's ready flag, then returns the
         * runnable stored by scheduleCompletion, which may be null.
         */
        @Override
        public Runnable resetState()
        {
            frames = 0;
            alive = false;
            owner.ready = false;

            return owner.completion;
        }

        /**
         * Start of a drag: keeps the squared distance between (w, h) and (x, y) as the reference
         * in target and restarts from owner.scale.
         */
        @Override
        public final void onLayout(int w, int h, int x, int y)
        {
            pressed = true;
            this.target = (w - x) * (w - x) + (h - y) * (h - y);
            this.scale = owner.scale;
            this.zoomingIn = false;
        }

        @Override
        public final void onPointer(int w, int h, int x, int y)
        {
            int weight = (w - x) * (w - x) + (h - y) * (h - y);

            float factorAnim = 0.7f;
            // 30% of the scale is fixed and 70% follows the distance ratio: reference 10000 and
            // current 20000 give 2 * 0.7 + 0.3 = 1.7, which is then multiplied by owner.scale.
            // Since both are squared, the ratio grows with the square of the spread.
            scale = (weight / this.target) * factorAnim + (1.0f - factorAnim);
            scale *= owner.scale; // relative scale
            run();
        }

        @Override
        public final void onStart(int w, int h, int x, int y)
        {
            // Snapping needs a surface, a preceding press, a table and a frame index inside the
            // table; pressed is cleared afterwards in every case.
            if (surface != null && pressed && frameScales != null && owner.frameIndex < frameScales.length &&  owner.frameIndex >= 0)
            {
                // The first search picks the zoom target from scale, the second picks the new
                // frame index from this value, which rescales scale by the current frame's table
                // entry.
                float absolute = scale * frameScales[owner.frameIndex]; // to absolute
                float farthest = 1000.0f;
                int frame = 0;

                // The nearest entry wins and ties keep the earlier index: with table {1, 2, 4} and
                // scale 1.7 the deltas are 0.7, 0.3 and 2.3, so target becomes 2.
                for (int i = 0; i < frameScales.length; i++)
                {
                    // Find closest frame
                    float delta = Math.abs(frameScales[i] - scale);

                    if (delta < farthest)
                    {
                        farthest = delta;
                        frame = i;
                    }
                }

                target = frameScales[frame];

                // When the nearest entry is the last one and still more than 1 away, the entry
                // before it is used, provided there is one.
                if (frame == frameScales.length - 1 && farthest > 1.0f && frame > 0)
                {
                    // Step back from the last level if it is too far off
                    target = frameScales[--frame];
                }

                // Near the first entry, twice and four times that entry also become targets when
                // closer than the best distance so far.
                if (frame == 0)
                {
                    // Special case: Zoom 2 x and 4 x on zoomlevel 1
                    float delta = Math.abs((frameScales[0] * 2.0f) - scale);

                    if (delta < farthest)
                    {
                        farthest = delta;
                        target = frameScales[0] * 2.0f;
                    }

                    delta = Math.abs((frameScales[0] * 4.0f) - scale);

                    if (delta < farthest)
                    {
                        target = frameScales[0] * 4.0f;
                    }
                }

                // The frame search starts over with a fresh best distance.
                farthest = 1000.0f;

                for (int i = 0; i < frameScales.length; i++)
                {
                    // Find closest frame
                    float delta = Math.abs(frameScales[i] - absolute);

                    if (delta < farthest)
                    {
                        farthest = delta;
                        frame = i;
                    }
                }

                if (frame == frameScales.length - 1 && farthest > 1.0f)
                {
                    // Step back from the last level if it is too far off
                    frame--;
                }

                if (frame == 0)
                {
                    // Special case: Zoom 2 x and 4 x on zoomlevel 1
                    float delta = Math.abs((frameScales[0] * 2.0f) - absolute);

                    if (delta < farthest)
                    {
                        farthest = delta;
                        // A negative index makes later releases skip snapping, since the guard
                        // needs frameIndex >= 0.
                        frame = -2;
                    }

                    delta = Math.abs((frameScales[0] * 4.0f) - absolute);

                    if (delta < farthest)
                    {
                        frame = -4;
                    }
                }

                owner.frameIndex = frame;
                // Zooms from the current scale to the chosen target, keeping image2, then installs
                // this sprite on its surface.
                startZoom(null, scale, target);
                surface.setAnimation(this);
                run();
            }

            pressed = false;
        }
    }

    /**
     * Returns false when the animation painted the frame, and true after the static logo, caption
     * and status line were painted with the caller's font restored.
     */
    @Override
    public synchronized boolean draw(Graphics gfx)
    {
        if (enabled && !suspended && animation != null)
        {
            animation.drawFrame(gfx);
        }
        else
        {
            int xCenter = width / 2;
            int yCenter = height / 2;

            // Text starts 16 below the centre, or 16 below the logo's bottom edge: height 240 with
            // a 64-high logo gives 120 + 32 + 16 = 168.
            int yText = yCenter + 16;

            Font fontOld = gfx.getFont();

            gfx.setColor(backgroundColor);
            gfx.fillRect(0.0f, 0.0f, width, height);

            if (logoImage != null)
            {
                gfx.drawImage(logoImage, xCenter, yCenter, 3); // HCENTER | VCENTER
                yText = yCenter + logoImage.getHeight() / 2 + 16;
            }

            if (caption != null)
            {
                if (captionFits)
                {
                    gfx.setFont(DisplayManager.fontSmallItalic);
                }
                else
                {
                    gfx.setFont(DisplayManager.fontSmallPlain);
                }

                gfx.setColor(0x000064CA);
                gfx.drawString(caption, xCenter, yText, 17); // HCENTER | TOP
            }

            // A background of 0 suppresses the status line; its offset is added even when no
            // caption was drawn.
            if (backgroundColor != 0)
            {
                if (captionFits)
                {
                    gfx.setFont(DisplayManager.fontMediumItalic);
                    yText += DisplayManager.fontMediumItalic.getHeight() + 4;
                }
                else
                {
                    gfx.setFont(DisplayManager.fontMediumPlain);
                    yText += DisplayManager.fontMediumPlain.getHeight() + 4;
                }

                // The string table entry shown depends on AppContext.licensed.
                if (AppContext.licensed)
                {
                    gfx.drawString(StringTable.an, xCenter, yText, 17);
                }
                else
                {
                    gfx.drawString(StringTable.am, xCenter, yText, 17);
                }
            }

            gfx.setFont(fontOld);
            return true;
        }

        return false;
    }

    @Override
    public boolean getEnabled()
    {
        return ready;
    }

    /**
     * Without 3D support, enabling loads the image from path or defaultPath with a false flag and
     * disabling drops it; with 3D support it is reloaded, with a true flag, only when none is
     * held.
     */
    @Override
    public synchronized void setEnabled(boolean enable)
    {
        this.ready = enable;

        if (!DisplayManager.threeDSupported)
        {
            // Release map icon as well
            if (enable)
            {
                if (path == null)
                {
                    logoImage = IconLoader.loadImageCached(defaultPath, false);
                }
                else
                {
                    logoImage = IconLoader.loadImageCached(path, false);
                }
            }
            else
            {
                logoImage = null;
            }
        }
        else if (DisplayManager.threeDSupported && logoImage == null)
        {
            // Reload the logo if none is loaded
            if (path == null)
            {
                logoImage = IconLoader.loadImageCached(defaultPath, true);
            }
            else
            {
                logoImage = IconLoader.loadImageCached(path, true);
            }
        }
    }

    public void setSuspended(boolean suspend)
    {
        suspended = suspend;
    }

    /**
     * Clears the animation's own image, then sets both the enabled flag and, through setEnabled,
     * the ready flag to the same value.
     */
    public void setEnabled4(boolean enable)
    {
        if (animation != null)
        {
            animation.image = null;
        }

        this.enabled = enable;
        setEnabled(enable);
    }

    public void setLineWidth(int width)
    {
        lineWidth = width;
    }

    /**
     * Does nothing unless onHover created an animation; otherwise it forces animated drawing by
     * setting enabled and clearing suspended, starts the zoom and passes the sprite to onAttached.
     */
    public synchronized void animateScale(Image image, float start, float target)
    {
        if (animation != null)
        {
            enabled = true;
            suspended = false;
            animation.startZoom (image, start, target);
            onAttached(animation);
        }
    }

    /**
     * Same as animateScale but starts frame mode with the given table.
     */
    public synchronized void animateFrames(Image image, float[] frameScales)
    {
        if (animation != null)
        {
            enabled = true;
            suspended = false;
            animation.startFrames (image, frameScales);
            onAttached(animation);
        }
    }

    public void onAttached(AnimatedSprite animation)
    {
    }

    @Override
    public String toString()
    {
        return "Logo";
    }

    /**
     * When the device reports flag 128, each call creates a fresh animation that replaces any
     * earlier one with its buffer and table.
     */
    @Override
    public void onHover(int w, int h)
    {
        this.height = h;
        this.width = w;

        if (DeviceInfo.getInstance().hasFlag(128))
        {
            animation = new LogoAnimation(this, null);
        }
    }


    /**
     * The threshold of 100 is in squared units: after a last distance of 2500, 2650 counts as far
     * and 2550 does not.
     */
    public boolean hasMovedFar(int x, int y, int x1, int y1)
    {
        int distance = MathUtil.squaredDistance(x, y, x1, y1);
        distance -= lastDistance;
        return (distance > 100 || distance < -100);
    }

    /**
     * Each of these two-point handlers forwards to the animation and does nothing without one.
     */
    public final void onPress(int x, int y, int x1, int y1)
    {
        if (animation != null)
        {
            animation.onLayout(x, y, x1, y1);
        }
    }

    public final void onDrag(int x, int y, int x1, int y1)
    {
        // lastDistance changes only after a drag passes the threshold, so small changes add up
        // until they exceed 100.
        if (animation != null && this.hasMovedFar(x, y, x1, y1))
        {
            animation.onPointer(x, y, x1, y1);
            lastDistance = MathUtil.squaredDistance(x, y, x1, y1);
        }
    }

    public final void onRelease(int x, int y, int x1, int y1)
    {
        if (animation != null)
        {
            animation.onStart(x, y, x1, y1);
        }
    }

    /**
     * The single-point press and release report the event as not handled.
     */
    @Override
    public boolean onPress(int x, int y)
    {
        return false;
    }

    @Override
    public boolean onRelease(int x, int y)
    {
        return false;
    }
}

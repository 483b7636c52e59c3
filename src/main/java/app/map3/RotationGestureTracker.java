package app.map3;

import javax.microedition.midlet.MIDlet;

import fendelor.apps.common.MapController;

/**
 * Tracks two-finger gestures on the map.
 *
 * <p>When a gesture begins the tracker stores the distance and the angle
 * between the fingers. As the fingers move, it computes the angle change
 * in degrees ({@link #headingChange}) and locks the gesture to either
 * rotation or zoom once the movement passes a threshold.</p>
 */
public class RotationGestureTracker
{

    /* reference to owning map screen */
    private MapController provider;

    // current gesture state
    public float headingChange;
    public boolean rotationLocked;
    public boolean zoomLocked;


    /**
     * Last angle, in radians, that passed the jitter filter in update; begin also sets it to the
     * starting angle.
     */
    private float lastAngle;

    // gesture start state
    private float startZoom;
    private float startTilt;
    private float startDist;
    private float startAngle;

    public RotationGestureTracker(MapController provider)
    {
        this.provider = provider;
    }

    public void onTouchDown(int x, int y, int clickX, int clickY)
    {
    }

    public void onTouchUp(int x, int y)
    {
    }

    public void reset(int x, int y)
    {
        rotationLocked = false;
        zoomLocked = false;
    }

    /**
     * Starts tracking a new two-finger gesture.
     * Captures current zoom, tilt, and finger geometry.
     */
    public void begin(float x, float y, float clickX, float clickY)
    {
        float dx = x - clickX;
        float dy = y - clickY;
        rotationLocked = false;
        zoomLocked = false;
        startZoom = provider.getLevelIndex();
        startTilt = provider.getTileCount();
        lastAngle = (float) Math.atan2(dy, dx);
        startAngle = lastAngle;
        // Baseline finger distance; update compares against it to decide whether to lock zoom.
        startDist = (float) Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * Updates rotation and zoom state based on the current finger positions.
     * Applies thresholds to lock rotation or zoom as the dominant gesture.
     */
    public void update(float x, float y, float clickX, float clickY)
    {
        float dx = x - clickX;
        float dy = y - clickY;
        float zoom = provider.getLevelIndex();
        float tilt = provider.getTileCount();
        float angle = (float) Math.atan2(dy, dx);
        // This is the angle change in radians since the last accepted angle. Changes of 0.0001 rad
        // or less are dropped and lastAngle is kept, so slow drift adds up until it passes the
        // filter.
        float haircutAngle = angle - lastAngle;
        if (haircutAngle > Math.PI)
        {
            haircutAngle -= (float) (2 * Math.PI);
        }
        else if (haircutAngle < -Math.PI)
        {
            haircutAngle += (float) (2 * Math.PI);
        }
        if (Math.abs(haircutAngle) > 0.0001)
        {
            lastAngle = angle;
        }
        else
        {
            haircutAngle = 0;
        }

        // Locking is decided once per gesture. After either flag is set, neither is re-evaluated
        // until begin or reset clears both.
        if (!zoomLocked && !rotationLocked)
        {
            double currentDist = Math.sqrt(dx * dx + dy * dy);
            double deltaDist = Math.abs(currentDist - (double) startDist);
            // The angle is measured from the gesture start, in degrees. For example, startAngle 0
            // and lastAngle 0.1 rad gives about 5.7, which locks rotation.
            double deltaAngle = Math.abs(Math.toDegrees(startAngle - lastAngle));
            if (deltaAngle > 180)
            {
                deltaAngle = 360 - deltaAngle;
            }
            if (!rotationLocked && (deltaDist > MIDlet.dpToPx(20)))
            {
                zoomLocked = true;
            }
            // Distance is checked first, so when both thresholds pass in the same update, zoom
            // wins.
            if (!zoomLocked && (deltaAngle > 5))
            {
                rotationLocked = true;
            }
        }
        // Degrees for this update only; it is zero when the change was dropped as jitter.
        headingChange = (float) Math.toDegrees(haircutAngle);
    }
}

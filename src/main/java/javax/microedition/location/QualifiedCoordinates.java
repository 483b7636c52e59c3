/*
 * Extends Coordinates with horizontal and vertical accuracy values; the setters reject negative
 * values.
 */
package javax.microedition.location;

public class QualifiedCoordinates extends Coordinates {

    private float horizontalAccuracy;
    private float verticalAccuracy;

    public QualifiedCoordinates(float latitude, float longitude, float altitude, float horizontalAccuracy, float verticalAccuracy) {
        super(latitude, longitude, altitude);
        // The constructor skips a negative or NaN accuracy instead of throwing, so that field
        // keeps its default 0. For example, (…, -1f, 5f) gives horizontal 0 and vertical 5.
        if (horizontalAccuracy >= 0f) {
            setHorizontalAccuracy(horizontalAccuracy);
        }
        if (verticalAccuracy >= 0f) {
        	setVerticalAccuracy(verticalAccuracy);
        }
    }

    public float getHorizontalAccuracy() {
        return horizontalAccuracy;
    }

    public float getVerticalAccuracy() {
        return verticalAccuracy;
    }

    public void setHorizontalAccuracy(float horizontalAccuracy) {
        // Zero passes this check; only values below 0 throw.
        if (horizontalAccuracy < 0f) {
            throw new IllegalArgumentException("Horizontal accuracy has to be larger than 0, it was set to: " + horizontalAccuracy);
        }
        this.horizontalAccuracy = horizontalAccuracy;
    }

    public void setVerticalAccuracy(float verticalAccuracy) {
        if (verticalAccuracy < 0f) {
            throw new IllegalArgumentException("Vertical accuracy has to be larger than 0, it was set to: " + verticalAccuracy);
        }
        this.verticalAccuracy = verticalAccuracy;
    }
}

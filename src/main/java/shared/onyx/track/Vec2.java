package shared.onyx.track;

/**
 * A plain 2D vector, as Simplifier takes its points.
 */
public class Vec2 {
    public float x;
    public float y;

    public Vec2(float x, float y) {
        this.x = x;
        this.y = y;
    }

    /**
     * Euclidean distance to the other vector.
     */
    public float distanceTo(Vec2 other) {
        float dx = x - other.x;
        float dy = y - other.y;
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Vec2)) {
            return false;
        }
        Vec2 v = (Vec2) o;
        return x == v.x && y == v.y;
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(x) * 31 ^ Float.floatToIntBits(y);
    }
}

package shared.onyx.navigation.command;

/**
 * Scales a speed by a fixed factor while the speed lies in a plausible range.
 * The result never falls below the configured minimum.
 */
public class LimitScaler {

    private int minimum;
    private int factor;

    /**
     * @param minimum the smallest value returned by {@link #scale(double)}.
     * @param factor the multiplier for scaling.
     */
    public LimitScaler(int minimum, int factor) {
        this.minimum = minimum;
        this.factor = factor;
    }

    /**
     * Multiplies the speed by the factor if the speed lies strictly between 1 and 30, else uses 0.
     * @param speed the current actual speed
     * @return the scaled value. Never returns less than minimum
     */
    public int scale(double speed) {
        // Speeds at or beyond the open range 1 to 30 give 0. For example, factor 3 and speed 4.5
        // give 13 after truncation.
        int value = (1 < speed) && (speed < 30) ? (int) (factor * speed) : 0;
        // This clamps upward, so a 0 or a small product returns minimum.
        return Math.max(minimum, value);
    }
}

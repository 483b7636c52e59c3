package shared.onyx.track;

/**
 * One entry of a track's altitude profile (TrackRecorder.trackPoints): the running distance in
 * meters and the altitude there.
 */
public class Sample {
    public float distance;
    public float altitude;

    public Sample(float distance, float altitude) {
        this.distance = distance;
        this.altitude = altitude;
    }

    @Override
    public String toString() {
        return distance + ":" + altitude;
    }
}

/*
 * Enabled source that attaches a track, releases it, and returns one.
 */
package shared.onyx.service;

public interface MediaSource extends Enabled {

    void attach(javax.b.e track);

    void release();

    javax.microedition.b.b_2 getTrack();

}

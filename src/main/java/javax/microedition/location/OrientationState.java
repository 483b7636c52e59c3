/*
 * Holds one orientation (azimuth, pitch, roll) plus static flags shared by all instances. Each
 * constructor records itself as the shared instance and clears listening, and getInstance returns
 * the latest one built or builds a new one.
 */
package javax.microedition.location;

public class OrientationState
{
    float azimuth, pitch, roll;
    
    static boolean listening;
    static boolean isEmpty;
    
    static OrientationState instance;
    
    public OrientationState(float azimuth, boolean isEmpty, float pitch, float roll) {
        instance = this;
        this.isEmpty = false;
        listening = false;
        // The static isEmpty becomes true only when all three angles are zero and the isEmpty
        // argument is false.
        if(azimuth == 0f && !isEmpty && pitch == 0f && roll == 0f)
        	this.isEmpty = true;
        this.azimuth = azimuth;
        this.pitch = pitch;
        this.roll = roll;
    }
    
    public OrientationState() {
    	instance = this;
        isEmpty = false;
        listening = false;
    }

    
    public float getAzimuth() {
        return azimuth;
    }
    
    public boolean isListening() {
    	return listening;
    }
    
    public static OrientationState getInstance() {
    	return instance == null ? new OrientationState() : instance;
    }
}

/*
 * Holds a 2D affine transform as six float coefficients plus a state code that tells transform
 * which terms are active, so each point costs only the multiplies and adds it needs. Each setter
 * overwrites the whole matrix and recomputes the code: bit 1 means translation, 2 means scale and
 * 4 means shear, and 6 means a full linear part. transform then switches on that code over
 * interleaved x,y pairs. The code must match the coefficients, because transform reads only the
 * terms its case names.
 */
package fendelor.store;

public class AffineMatrix {
	float scaleY= 1;
	float scaleX= 1;
	/**
	 * The code transform switches on; a value outside 0 to 7 makes transform throw.
	 */
	int state;    
	int stateBits;
	float translateY;
    float translateX;
    float shearY;
    float shearX;
    
    private static final int[] STATE_CODES= {
        4, 5, 4, 5, 2, 3, 6, 7
    };
    	 
    public AffineMatrix() {
    }
    
    private void invalidState() {
        throw new Error("missing case in transform state switch");
    }

    /**
     * Resets the linear part to identity; a zero offset gives state 0, so transform only copies.
     */
    public void setTranslation(float tx, float ty) {
        scaleX= 1.0f;
        shearY= shearX= 0.0f;
        scaleY= 1.0f;
        translateX= tx;
        translateY= ty;
        if(tx==0f && ty==0f) 
        	state= stateBits= 0;
        else
        	state= stateBits= 1;
    }

    public void setRotation(float theta) {
        double angle= theta;
        float sin= (float)Math.sin(angle);
        float cos;
        // An exact ±1 sine, as a float of π/2 gives, makes cos exactly 0, which selects the
        // shear-only state 4 with no cosine rounding residue.
        if(sin!=1.0f && sin!=-1.0f) {
            cos= (float)Math.cos(angle);
            // A cosine of exactly -1 is a half turn, a scale of -1 on both axes; sin is zeroed so
            // the shear fields hold exact zeros.
            if(cos==-1.0f) {
                state= 2;
                stateBits= 8;
                sin= 0;
            }
            else if(cos!=1.0f) {
                state= 6;
                stateBits= 16;
            }
            else {
                state= stateBits= 0;
                sin= 0;
            }
        }
        else {
            state= 4;
            stateBits= 8;
            cos= 0;
        }
        scaleX= cos;
        shearY= sin;
        shearX= -sin;
        scaleY= cos;
        translateX= translateY= 0f;
    }

    /**
     * Rotates about (x, y) by adding the offset that keeps the pivot fixed. For θ=π/2 (sin 1, cos
     * 0) and pivot (1, 0), translate becomes (1, -1), and transform maps (1, 0) in state 5 to
     * (0·-1+1, 1·1-1) = (1, 0).
     */
    public void rotateAround(float theta, float x, float y) {
        setRotation(theta);
        float f0= shearY;
        float f1= 1.0f - scaleX;
        translateX = (f1 * x) + (f0 * y);
        translateY = (y * f1) - (x * f0);
        // Only a nonzero offset adds the translation bit, so a pivot at the origin keeps the pure
        // rotation state.
        if (translateX != 0.0 || translateY != 0.0) {
        	state|= 1;
            stateBits|= 1;
        }
    }
    
    /** As rotateAround. */
    public void setRotation(float theta, float x, float y) {
        rotateAround(theta, x, y);
    }

    /** As transform. */
    public void transformPoints(float[] asrc, int iadr, float[] adest, int idest, int n) {
        transform(asrc, iadr, adest, idest, n);
    }

    public void setScale(float sx, float sy) {
        scaleX= sx;
        translateX= shearY= shearX= 0.0f;
        scaleY= sy;
        translateY= 0.0f;
        // Any factor other than 1 selects state 2, including zero or negative factors.
        if(sx!=1.0f || sy!=1.0f) {
            state= 2;
            stateBits= -1;
        } else state= stateBits= 0;
    }

    public void transform(float[] asrc, int iadr, float[] adest, int idest, int n) {
        // overlapping ranges in the same array: move the source to the destination first
        if(adest==asrc && idest>iadr && idest<iadr+(n*2)) {
	        System.arraycopy(asrc, iadr, adest, idest, n*2);
	        // Reading from the destination now works because every case reads a whole pair before
	        // writing it, or writes the same index it reads.
	        iadr = idest;
        }
		switch(state) {
		case 0: // identity
            // After the overlap copy, source and destination are the same, so no second copy
            // happens.
            if(asrc!=adest || iadr!=idest) System.arraycopy(asrc, iadr, adest, idest, n*2);
		    break;
		case 1: // translation only
		    while(--n >= 0) {
		        adest[idest++] = asrc[iadr++] + translateX;
		        adest[idest++] = asrc[iadr++] + translateY;
		    }
            break;
		case 2: // scale only
		    while(--n >= 0) {
		        adest[idest++] = asrc[iadr++] * scaleX;
		        adest[idest++] = asrc[iadr++] * scaleY;
		    }
		    break;
		case 3: // scale and translation
		    while(--n >= 0) {
		        adest[idest++] = asrc[iadr++] * scaleX + translateX;
		        adest[idest++] = asrc[iadr++] * scaleY + translateY;
		    }
            break;
		// The shear-only case swaps axes: x' comes from y and y' comes from x.
		case 4: { // shear only
		    while(--n >= 0) {
		        float x = asrc[iadr++];
		        float y = asrc[iadr++];
		        adest[idest++] = y * shearX;
		        adest[idest++] = x * shearY;
		    }
            break;
		}
		case 5: { // shear and translation
		    while(--n >= 0) {
		        float x = asrc[iadr++];
		        float y = asrc[iadr++];
		        adest[idest++] = y * shearX + translateX;
		        adest[idest++] = x * shearY + translateY;
		    }
            break;
		}
		case 6: { // full linear transform
		    while(--n >= 0) {
		        float x = asrc[iadr++];
		        float y = asrc[iadr++];
		        adest[idest++] = scaleX * x + shearX * y;
		        adest[idest++] = x * shearY + y * scaleY;
		    }
		    break;
		}
		case 7: { // full linear transform and translation
		    while(--n >= 0) {
		        float x = asrc[iadr++];
		        float y = asrc[iadr++];
		        adest[idest++] = scaleX * x + shearX * y + translateX;
		        adest[idest++] = x * shearY + y * scaleY + translateY;
		    }
            break;
		}
		default:
		    invalidState();
		    break;
		}
    }
    
	@Override
	public boolean equals(Object other) {
	    // Compares only the six coefficients, not the state, using float ==, so NaN never matches
	    // and 0 equals -0.
	    if(!(other instanceof AffineMatrix))
	        return false;
	    AffineMatrix am= (AffineMatrix)other;
	    return scaleX==am.scaleX && shearX==am.shearX && translateX==am.translateX &&
	    		shearY==am.shearY && scaleY==am.scaleY && translateY==am.translateY;
	}

    @Override
    public int hashCode() {
        return 0;
    }
}

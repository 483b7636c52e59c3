/*
 * Groups four image slots under a name, one per flip combination; select maps the two flags to a
 * slot, and both set takes flippedBoth.
 */
package fendelor.store;

public class ImageVariants {
    public ImageHolder normal= new ImageHolder(), flippedX= new ImageHolder(), flippedY= new ImageHolder(),
        flippedBoth= new ImageHolder();
    public String name;
    
    public ImageVariants(String name) {
        this.name= name;
    }

    public ImageHolder select(boolean flipX, boolean flipY) {
        if(flipX && flipY) return flippedBoth;
        else if(flipY) return flippedY;
        else if(flipX) return flippedX;
        else return normal;
    }
}

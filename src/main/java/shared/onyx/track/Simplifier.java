/*
 * Reduces a list of Vec2 points by splitting each range at its farthest interior point, and keeps
 * that point only if its distance exceeds the squared tolerance. The first and last points are
 * always kept, and the kept points stay in input order.
 */
package shared.onyx.track;

import java.util.Stack;

import shared.onyx.util.DynamicArray;

/**
 * Douglas-Peucker style line simplification.
 */
public class Simplifier {

    public static DynamicArray simplify(final float tolerance, final DynamicArray intPoints)
    {
    	int size=intPoints.size();
        final DynamicArray result =new DynamicArray(size);
        final float toleranceSquared = tolerance * tolerance;

        // An empty list is returned as the same object, not as the new result list.
        if (size < 1) {
            return intPoints;
        }
        Stack stack = new Stack();

       
        // A nonzero entry marks a kept index; a split point stores its distance, which exceeds
        // toleranceSquared and so is nonzero.
        float[] keep = new float[size];
        int i = 0;
        keep[0] = 1;
        keep[size - 1] = 1;

        // With one or two points only the ends exist, so every point is kept.
        if (size > 2) {
            // Ranges come from an explicit stack rather than from recursion; each range holds a
            // first and a last index, and both are already kept.
            stack.push(new int[] { 0, size - 1 });
            while (stack.size() > 0) {
                int[] range = (int[]) stack.pop();
                int x = range[0];
                int y = range[1];
                int maxIndex = x;
                float maxValue = 0;
                for (i = x + 1; i < y; i++) {
                    float value = perpendicularDistance((Vec2) intPoints.get(i), (Vec2) intPoints.get(x), (Vec2) intPoints.get(y));

                    if (value > maxValue) {
                        maxIndex = i;
                        maxValue = value;
                    }
                }
                // Example: a tolerance of 2 gives 4, so a farthest value of 3 drops the whole
                // interior of that range.
                if (maxValue > toleranceSquared) {
                    keep[maxIndex] = maxValue;
                    stack.push(new int[] { x, maxIndex });
                    stack.push(new int[] { maxIndex, y });
                }
            }
        }

        int count = intPoints.size();
        for (i = 0; i < count; i++) {
            if (keep[i] != 0) {
                result.append(intPoints.get(i));
            }
        }
        return result;
    }

    /**
     * Distance from point to the segment from start to end, found by projecting onto the segment
     * and clamping to its ends. Example: start (0,0), end (10,0) and point (5,3) give t = 0.5, a =
     * (5,3), b = (5,0), and the result is the distance between a and b.
     */
    private static float perpendicularDistance(Vec2 point, Vec2 start, Vec2 end) {
    	// Equal endpoints would make the denominator of t zero.
    	if (start.equals(end)){
        	return end.distanceTo(point);
        }
    	float x0=point.x;
    	float y0=point.y;
    	float x1=start.x;
    	float y1=start.y;
    	float x2=end.x;
    	float y2=end.y;
    	
    	final float dx = x2 - x1;
        final float dy = y2 - y1;
      

          // Calculate the t that minimizes the distance.
    	float t=((x0 - x1) * dx + (y0 - y1) * dy) / (dx * dx + dy * dy);;
   

        // See if this represents one of the segment's
          // end points or a point in the middle.
        if (t <= 0) {
              return point.distanceTo(start);
        } else if (t >= 1) {
              return point.distanceTo(end);
        }
        // Both vectors are taken relative to start, so their distance equals the distance from
        // point to its projection.
        Vec2 a=new Vec2(point.x-start.x,point.y-start.y);
        Vec2 b=new Vec2((end.x-start.x)*t,t*(end.y-start.y));
        
        return a.distanceTo(b);
    }


}

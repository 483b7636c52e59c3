/*
 * Yields the source elements whose indices lie in each range of outerList, range after range, for
 * Enumeration and Iterator callers alike. outerIndex selects the current range and innerIndex
 * holds the last source index returned, starting one below the range start; the constructor reads
 * range 0, so at least one range must exist.
 */
package shared.onyx.util;

import java.util.Enumeration;
import java.util.Iterator;

class NestedEnumerator<ElementType> implements Enumeration<ElementType>, Iterator<ElementType>
{
    private int outerIndex = 0;
    private int innerIndex = -1;
    private RangeIterable<ElementType> outerList;
    private Range currentBucket;

    public NestedEnumerator( RangeIterable<ElementType> outerList )
    {
        this.outerList = outerList;
        // let's start with the first range
        currentBucket = this.outerList.ranges.get( outerIndex );
        innerIndex = currentBucket.start - 1;
    }

    @Override
    public boolean hasMoreElements()
    {
        // Range ends are inclusive: for start 2 and end 4, innerIndex moves from 1 through 4,
        // returning source indices 2, 3 and 4.
        if ( innerIndex <= currentBucket.end-1 )
        {
            return true;
        }
        return outerIndex < outerList.ranges.size() - 1;
    }

    @Override
    public ElementType nextElement()
    {
        if ( innerIndex <= currentBucket.end-1 )
        {
            return outerList.source.get( ++innerIndex );
        }
        if ( outerIndex < outerList.ranges.size() - 1 )
        {
            // next range
            currentBucket = outerList.ranges.get( ++outerIndex );
            innerIndex = currentBucket.start - 1;
            // The recursion skips to the next range, and null is reached only once the last range
            // is passed.
            return nextElement(); // continue with the new range
        }
        return null;
    }

	@Override
	public boolean hasNext() {
		return hasMoreElements();
	}

	@Override
	public ElementType next() {
		return nextElement();
	}

	@Override
	public void remove() {
		throw new RuntimeException( "Remove is not supported!" );
	}

}

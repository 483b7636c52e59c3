/*
 * Walks a DynamicArray front to back for both Enumeration and Iterator callers through one shared
 * cursor; index is the position of the last returned element, starting at -1 so the first read
 * takes element 0.
 */
package shared.onyx.util;

import java.util.Enumeration;
import java.util.Iterator;

class ListEnumerator<ElementType> implements Enumeration<ElementType>, Iterator<ElementType>
{
    private int index = -1;
    private DynamicArray<ElementType> list;

    public ListEnumerator( DynamicArray<ElementType> list )
    {
        this.list = list;
    }

    @Override
    public boolean hasMoreElements()
    {
        // Size is read again on each call, so elements appended during the walk are still reached.
        return index < list.size() - 1;
    }

    @Override
    public ElementType nextElement()
    {
        ElementType element = list.get( index+1 );
        index++;
        return element;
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

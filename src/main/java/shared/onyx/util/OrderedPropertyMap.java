/*
 * PropertyMap that remembers the order in which keys were first inserted, so keys() and the output
 * methods inherited from PropertyMap follow that order.
 */
package shared.onyx.util;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

public class OrderedPropertyMap extends PropertyMap
{
	Vector orderedKeys = new Vector();
	
	public OrderedPropertyMap()
	{
		super();
	}

	@Override
	public void clear()
	{
		super.clear();
		orderedKeys.clear();
	}

	@Override
	public Object put(Object key, Object value)
	{
		// Re-putting an existing key replaces its value but keeps its original position.
		if(get(key)==null)
		{
			Object returnVal=super.put(key, value);
			orderedKeys.addElement(key);
			return returnVal;
		}
		else
		{
			return super.put(key, value);
		}
		
	}

	@Override
	public Object remove(Object key)
	{
		orderedKeys.remove(key);
		return super.remove(key);
	}

	@Override
	public Enumeration keys()
	{
		return orderedKeys.elements();
	}
	
	@Override
	public Set keySet()
	{
		// A new unordered copy: order is lost and later changes are not reflected.
		return new HashSet(orderedKeys);
	}
	
}

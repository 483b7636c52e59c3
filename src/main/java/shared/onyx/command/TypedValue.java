/*
 * Pairs a Marker type tag with an arbitrary value; neither field has a setter after construction.
 */
package shared.onyx.command;

public class TypedValue {

	private Marker type;
	private Object value;
	
	public TypedValue(Marker type, Object value)
	{
		this.type  = type;
		this.value = value;
	}
	
	public Marker getType()
	{
		return this.type;
	}
	
	public Object getValue()
	{
		return this.value;
	}
}

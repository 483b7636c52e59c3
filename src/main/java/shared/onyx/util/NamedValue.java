/*
 * Immutable pairing of a required name with a value that may be null; a null name throws
 * NullPointerException at construction.
 */
package shared.onyx.util;

public class NamedValue<TObject> {
	public NamedValue(String name, TObject value) {
		if(name==null)
			throw new NullPointerException("name must not be null!");
		
		this.name = name;
		this.value = value;
	}

	private String name;
	private TObject value;

	public String getName() {
		return name;
	}

	public TObject getValue() {
		return value;
	}
}

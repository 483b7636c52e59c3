/*
 * Named sort order pairing an id and label with a comparator and a reversed flag. withReversed
 * yields a copy whose comparator is wrapped in ReverseComparator, and serialize and parse store
 * the choice as "id;0" or "id;1" and rebuild it from a list of known modes.
 */
package shared.onyx.util;

public class OrderMode {
	private String id;
	private String label;
	private boolean reversed = false;
	private Comparer comparator;

	public OrderMode(String id, String label, Comparer comparator) {
		super();
		this.id = id;
		this.label = label;
		// reversed is still false when this runs, so the comparator is stored unwrapped.
		this.comparator = reversed ? new ReverseComparator(comparator)
				: comparator;
	}

	private OrderMode(OrderMode original, boolean makeReverse) {
		this.id = original.id;
		this.label = original.label;
		this.comparator = (makeReverse ? new ReverseComparator(
				original.comparator) : original.comparator);
		this.reversed = original.reversed;

		if (makeReverse)
			this.reversed = !original.reversed;
	}

	public OrderMode withReversed(boolean makeReversed) {
		// Returns the same instance when the flag already matches; otherwise a copy with the
		// opposite flag, so un-reversing a reversed mode wraps the comparator a second time.
		if (this.reversed == makeReversed)
			return this;
		else
			return new OrderMode(this, true);
	}

	public String getId() {
		return id;
	}

	public boolean isReversed() {
		return reversed;
	}
	
	
	public String serialize() {
		return id+";"+(reversed?"1":"0");
	}

	public static OrderMode parse(OrderMode[] modes, String serializedString) throws Exception
	{
		String[] parts = StringUtil.splitLimited(serializedString, ';', 2);

		if(parts.length < 2)
			throw new Exception("#getOrderModeFromSerializedString - not enough parts:"+parts.length+"\""+serializedString+"\"!");

		String id = parts[0];
		// Any second part other than "1" means not reversed.
		boolean reverse = parts[1].equals("1");

		OrderMode orderMode = null;

		// The first mode with an equal id wins; "date;1" returns that mode reversed, and an
		// unknown id throws.
		for(int i = 0; i < modes.length; i++) { 
			if(modes[i].getId().equals(id)) {
				orderMode = modes[i];
				break;
			}
		}

		if(orderMode == null)
			throw new Exception("#getOrderModeFromSerializedString - no OrderMode found for id \""+id+"\"!");

		
		return orderMode.withReversed(reverse);

	}

	public String getLabel() {
		return label;
	}

	public Comparer getComparator() {
		return comparator;
	}
}

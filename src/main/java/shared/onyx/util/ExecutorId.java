/*
 * Wraps an integer that picks which TaskExecutor queue a task runs on. Equality and hash depend
 * only on that integer, so distinct objects with the same number select the same executor. Each
 * construction increments instanceCount, which TaskExecutor reads to size its tables.
 */
package shared.onyx.util;

public class ExecutorId {

	/**
	 * Null, which TaskExecutor treats like id 0 and sends to the default executor.
	 */
	public static final ExecutorId NONE = null;
	public static final ExecutorId DEFAULT = new ExecutorId(0);

	public static final ExecutorId HIGH = new ExecutorId(124);
	public static final ExecutorId LOW = new ExecutorId(981);
	public static final ExecutorId NETWORK = new ExecutorId(332);
	public static final ExecutorId NETWORK_READ = new ExecutorId(333);
	public static final ExecutorId NETWORK_WRITE = new ExecutorId(334);
	public static final ExecutorId IO = new ExecutorId(335);
	/**
	 * Shares value 335 with IO, so the two compare equal and map to one executor.
	 */
	public static final ExecutorId IO_ALT = new ExecutorId(335);

	public static final ExecutorId HIGH_ALIAS = HIGH;

	public static final ExecutorId UI = new ExecutorId(17);
	public static final ExecutorId REDRAW = new ExecutorId(29);

	public static final ExecutorId TIMER = new ExecutorId(18);
	public static final ExecutorId TIMER_ALT = new ExecutorId(19);

	public static final ExecutorId BACKGROUND = new ExecutorId(3457);
	public static final ExecutorId MAP = new ExecutorId(123);
	public static final ExecutorId MAP_ALIAS = MAP;
	public static final ExecutorId MAP_ALIAS_2 = MAP;
	public static final ExecutorId SLOW = new ExecutorId(1111);

	public static final ExecutorId PRIORITY_A = new ExecutorId(101);
	public static final ExecutorId PRIORITY_B = new ExecutorId(102);

	// Number of ids created; sizes the executor tables.
	public static int instanceCount;
	private int value;

	/**
	 * Counts every construction through this public constructor; reading the count first
	 * initializes this class, so all constants here are included.
	 */
	public ExecutorId(int val) {
		instanceCount++;
		value = val;
	}

	public String toString() {
		return "Id(" + value + ")";
	}

	public int getValue() {
		return value;
	}

	public int hashCode() {
		return getValue();
	}

	public boolean equals(Object other) {
		if (other instanceof ExecutorId) {
			return getValue() == ((ExecutorId)other).getValue();
		}
		return false;
	}

}

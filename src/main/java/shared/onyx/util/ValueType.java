package shared.onyx.util;

/**
 * Definitions for properties that are only stored, never shown in the settings: they carry the
 * value's type (MenuItem2 mode) and nothing else.
 */
public final class ValueType {

	/**
	 * An integer; mode 3 gets MenuItem2's integer validator. Flags 4 as for MenuItem2.EMPTY.
	 */
	public static final MenuItem2 NUMBER = new MenuItem2(0, 3, 4, "", "");

	private ValueType() {
	}
}

/*
 * Converts enum constants to and from their toString text and their index in getEnumConstants,
 * throwing when no constant matches.
 */
package onyx.util;

public class EnumUtil {

	public static String enumName(Class enumClass, Object value) {
		// enumClass is not used; the value's own toString is returned.
		return value.toString();
	}

    public static Object enumFromName(Class enumClass, String name) throws Exception {
		Object[] values = enumClass.getEnumConstants();
		for (int i=0; i<values.length; i++) {
			if (values[i].toString().equals(name)) {
				return values[i];
			}
		}
		throw new Exception("Unknown enum value \"" + name
				+ "\" in enum \""+ enumClass.getName());
	}

	public static int enumOrdinal(Class enumClass, Object value) throws Exception {
		Object[] values = enumClass.getEnumConstants();
		// Constants come in declaration order and are compared by identity, so the index found
		// equals the constant's ordinal.
		for (int i=0; i<values.length; i++) {
			if (values[i] == value) {
				return i;
			}
		}
		throw new Exception("toInt(\""+ enumClass.getName() + "\", \"" + value + "\") - Uknown value!");
	}
}

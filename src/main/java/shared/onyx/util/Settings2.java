package shared.onyx.util;

/**
 * Preference storage for named string, int and boolean values, plus an asynchronous save that
 * takes a menu item.
 */
public interface Settings2 {

  String getName();

  void saveAsync(String key, String value, MenuItem2 item);

  boolean getBoolean(String key, boolean defaultValue);

  String getString(String record);

  void setString(String key, String value);

  int getInt(String record);

  boolean contains(String identity);

}

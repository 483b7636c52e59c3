/*
 * Resolves a string key to an object value.
 */
package shared.onyx.util;

public interface Lookup {
  public Object lookup(String key);
}

/*
 * Read-only view of named column values, as ContentValues implements it.
 */
package shared.onyx.db;

import java.util.Set;

public interface ReadableValues {

  public int size();
  
  public Object get(String columnName);
  
  public Set<String> keySet();
}

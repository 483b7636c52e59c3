/*
 * Holds column-name-to-value pairs for inserts and updates, boxing int, long and double into
 * Integer, Long and Double inside a HashMap. Equality and hashing follow the map contents, and
 * keySet exposes the map's key view, which SqlBuilder walks to build column lists.
 */
package shared.onyx.db;

import java.util.HashMap;
import java.util.Set;

public final class ContentValues implements ReadableValues {
  
  private HashMap<String, Object> values = new HashMap<String, Object>(8);

  @Override
  public boolean equals(Object object) {
    if(!(object instanceof ContentValues)) return false;
    return values.equals(((ContentValues) object).values);
  }

  @Override
  public int hashCode() {
    return values.hashCode();
  }
  
  public void put(String key, String value) {
    values.put(key, value);
  }

  public void put(String key, int value) {
    values.put(key, Integer.valueOf(value));
  }

  public void put(String key, long value) {
    values.put(key, Long.valueOf(value));
  }
  
  public void put(String key, double value) {
    values.put(key, Double.valueOf(value));
  }

  /**
   * Arrays are stored by reference, so equals compares blobs by identity, not by content.
   */
  public void put(String key, byte[] value) {
    values.put(key, value);
  }
  
  @Override
  public int size() {
    return values.size();
  }

  @Override
  public Object get(String key) {
    return values.get(key);
  }
  
  /**
   * Numbers come back in their toString form; a missing key gives null.
   */
  public String getString(String key) {
    Object value = values.get(key);
    return value != null ? value.toString() : null;
  }
  
   @Override
   public Set<String> keySet() {
     return values.keySet();
  }

   @Override
   public String toString() {
     StringBuilder sb = new StringBuilder();
     
     for(String key : values.keySet()) {
       String value = getString(key);
       if(sb.length() > 0)
         sb.append(" ");
       
       // Pairs appear in HashMap iteration order, separated by spaces, e.g. a=1 b=x; a stored null
       // prints as key=null.
       sb.append(key + "=" + value);
     }
     
     return sb.toString();
   }
}

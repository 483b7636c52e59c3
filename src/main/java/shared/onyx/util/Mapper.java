/*
 * Converts one value of type T into a value of type R.
 */
package shared.onyx.util;

public interface Mapper <T, R> {
  
  public R map(T obj);

}

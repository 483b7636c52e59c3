/*
 * Walks query result rows; the getters read the current row by index, and getColumnNames feeds
 * SqlBuilder.columnIndex, which turns names into those indices.
 */
package shared.onyx.db;

import shared.onyx.util.Refreshable;

public interface RowCursor extends Refreshable
{
  public boolean moveToNext ();
  public int     getCount   ();

  public String  getString  (int columnIndex);
  public int     getInt     (int columnIndex);
  public long    getLong    (int columnIndex);
  public double  getDouble  (int columnIndex);
  public byte[]  getBlob    (int columnIndex);

  public String[]getColumnNames();

  /** Closing is what refresh() does here. */
  default void close() { refresh(); }
}

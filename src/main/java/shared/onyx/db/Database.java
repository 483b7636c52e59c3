/*
 * Abstracts a database connection: writes take ReadableValues, queries return a RowCursor, and
 * columnBase gives the offset that SqlBuilder.columnIndex adds when turning column names into
 * cursor indices.
 */
package shared.onyx.db;

import java.sql.SQLException;

import shared.onyx.util.Refreshable;

public interface Database extends Refreshable
{
  public int      insert (String table, ReadableValues vals) throws SQLException;
  public int      update (String table, ReadableValues vals, String where) throws SQLException;
  public void     flush();
  public void     execute(String sql);
  public void     setWriteAhead(boolean on);
  public int      columnBase();
  public RowCursor query(String sql);
  public boolean  isOpen();
  public String   getPath();

  /** Closing is what refresh() does here. */
  default void close() { refresh(); }
}

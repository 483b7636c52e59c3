/*
 * Caches a column's cursor index: resolve looks it up once through SqlBuilder.columnIndex, throws
 * if it is negative, and later calls reuse it without checking the cursor again.
 */
package shared.onyx.db;

public final class ColumnIndex
{
  private int    index = -1;
  private String columnName;

  public ColumnIndex(String _columnName)
  {
    columnName = _columnName;
  }
  public void resolve(Database db, RowCursor cursor) throws Exception
  {
    if (index >= 0) return;
    index = SqlBuilder.columnIndex(db, cursor, columnName);
    if (index < 0) throw new Exception("Column not found '" + columnName + "'!");
  }
  public int getIndex()
  {
    return index;
  }
}

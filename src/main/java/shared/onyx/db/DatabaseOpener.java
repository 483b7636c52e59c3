/*
 * Factory that opens a Database at a path, choosing write-ahead mode.
 */
package shared.onyx.db;

public interface DatabaseOpener
{
  public Database open(String path, boolean writeAhead);
}

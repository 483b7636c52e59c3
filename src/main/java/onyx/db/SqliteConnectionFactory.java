/*
 * Singleton DatabaseOpener whose open delegates to SqliteConnection.open, so each call opens a new
 * SQLite connection.
 */
package onyx.db;

import shared.onyx.db.Database;
import shared.onyx.db.DatabaseOpener;

public final class SqliteConnectionFactory implements DatabaseOpener {
	
	public static SqliteConnectionFactory instance = new SqliteConnectionFactory();

	private SqliteConnectionFactory() {
		// singleton
	}
	
	@Override
	public Database open(String path, boolean writable) {
		return SqliteConnection.open(path, writable);
	}
}

/*
 * Adapts an Android SQLiteDatabase to the shared Database interface. open strips a file prefix
 * from the path and opens the file; execute and query run raw SQL, and query wraps its cursor in
 * CursorResultSet. insert and update build SQL with SqlBuilder and compile each distinct SQL
 * string once into statementCache. They then bind the values, then any where arguments, and
 * execute. flush and setWriteAhead must be called in pairs, and transactionDepth lets them nest so
 * that only the outermost pair begins and ends a real transaction.
 */
package onyx.db;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import java.sql.SQLException;
import java.util.HashMap;

import shared.onyx.db.Database;
import shared.onyx.db.ReadableValues;
import shared.onyx.db.RowCursor;
import shared.onyx.db.SqlBuilder;
import shared.onyx.util.StringUtil;

public class SqliteConnection implements Database {

	/**
	 * Forwards RowCursor calls to an Android Cursor; the caller must call refresh to close it.
	 */
	public static class CursorResultSet implements RowCursor {

		private Cursor cursor;

		CursorResultSet(Cursor cursor) {
			this.cursor = cursor;
		}

		@Override
		public String getString(int i) {
			return cursor.getString(i);
		}

		@Override
		public int getInt(int i) {
			return cursor.getInt(i);
		}

		@Override
		public long getLong(int i) {
			return cursor.getLong(i);
		}

		@Override
		public double getDouble(int i) {
			return cursor.getDouble(i);
		}

		@Override
		public boolean moveToNext() {
			return cursor.moveToNext();
		}

		@Override
		public String[] getColumnNames() {
			return cursor.getColumnNames();
		}

		@Override
		public int getCount() {
			return cursor.getColumnNames().length;
		}

		@Override
		public void refresh() {
			cursor.close();

		}

		@Override
		public byte[] getBlob(int iFile) {
			return this.cursor.getBlob(iFile);
		}
	}

	/**
	 * Number of flush calls not yet matched by setWriteAhead; a transaction is open while it is
	 * above zero.
	 */
	int transactionDepth;
	String path;
	
	boolean debug = false;
		
	/**
	 * The underlying SQLite database
	 */
	private SQLiteDatabase database;

	/**
	 * Compiled statements keyed by their exact SQL text, so repeated inserts or updates with the
	 * same table and columns reuse one statement and rebind it.
	 */
	HashMap<String, SQLiteStatement> statementCache;

	private SqliteConnection(SQLiteDatabase db) {
		this.database = db;
		statementCache = new HashMap<>();
	}

	public static Database open(String path, boolean writable) {
		SQLiteDatabase db = null;
		try {
			path = StringUtil.stripFilePrefix(path);
			// Without OPEN_READONLY the file opens read-write and is created if missing;
			// NO_LOCALIZED_COLLATORS is added in both modes.
			int flags = writable ? SQLiteDatabase.CREATE_IF_NECESSARY : SQLiteDatabase.OPEN_READONLY;
			flags |= SQLiteDatabase.NO_LOCALIZED_COLLATORS;

			db = SQLiteDatabase.openDatabase(path, null, flags);

			SqliteConnection dst = new SqliteConnection(db);
			dst.path = path;

			return dst;
		} catch (Exception e) {
			throw new RuntimeException("Could not open DB '" + path + "'! " + e.getMessage(), e);
		}
	}

	@Override
	public void execute(String sql) {

		if (debug) {
			System.out.println("executeSql(): " + sql);
		}
		this.database.execSQL(sql);
	}

	@Override
	public void flush() {

		// Example: flush, flush, setWriteAhead(false), setWriteAhead(true) moves the depth 1, 2,
		// 1, 0. Only the first call begins the transaction and only the last ends it, committing
		// because that last flag is true; the inner false has no effect.
		transactionDepth += 1;
		if (this.database != null && transactionDepth == 1) {
			this.database.beginTransaction();
		}
	}

	@Override
	public void setWriteAhead(boolean succeeded) {

		this.transactionDepth -= 1;
		// Only the call that brings the depth back to zero ends the transaction; without
		// setTransactionSuccessful, endTransaction rolls it back.
		if (this.database != null && this.transactionDepth == 0) {
			if (succeeded) {
				this.database.setTransactionSuccessful();
			}
			this.database.endTransaction();
		}
	}

	@Override
	public void refresh() {
		// Closes the whole database; isOpen then reports false.
		this.database.close();

	}

	@Override
	public boolean isOpen() {
		return this.database.isOpen();
	}

	@Override
	public RowCursor query(String sql) {
		CursorResultSet rc = new CursorResultSet(this.database.rawQuery(sql,
				new String[0]));
		return rc;
	}

	private SQLiteStatement prepareStatement(String sql) {

		SQLiteStatement s = statementCache.get(sql);
		if (s == null) {
			s = database.compileStatement(sql);
			this.statementCache.put(sql, s);
		}
		return s;
	}

	private void bindParams(ReadableValues values, SQLiteStatement stmt)
			throws SQLException {
		bindParams(values, stmt, null);
	}

	private void bindParams(ReadableValues values, SQLiteStatement stmt, String[] wherePars)
			throws SQLException {
		// With no values nothing is bound, so where arguments are skipped too.
		if (stmt == null || values == null) {
			// nothing to do
			return;
		} else {
			// SQLite parameter indexes start at 1. Values bind in keySet order and where arguments
			// follow, so the placeholders in the built SQL must come in that same order.
			int position = 1;
			for (String key : values.keySet()) {
				Object val = values.get(key);

				bindValue(val, stmt, position);
				position++;
			}
			if (wherePars != null) {
				for (int i=0; i<wherePars.length; i++) {
					bindValue(wherePars[i], stmt, position++);
				}
			}
		}

	}

	private void bindValue(Object val, SQLiteStatement stmt, int position)
			throws SQLException {
		// Float is widened to double and Integer to long; any other type, such as Boolean, throws
		// SQLException.
		if (null == val) {
			stmt.bindNull(position);
		} else if (val instanceof String) {
			stmt.bindString(position, (String) val);
		} else if (val instanceof Double) {
			stmt.bindDouble(position, (Double) val);
		} else if (val instanceof Float) {
			stmt.bindDouble(position, (Float) val);
		} else if (val instanceof Long) {
			stmt.bindLong(position, (Long) val);
		} else if (val instanceof Integer) {
			stmt.bindLong(position, (Integer) val);
		} else if (val instanceof byte[]) {
			stmt.bindBlob(position, (byte[]) val);
		} else {
			throw new SQLException(
					"Unable to bind supplied object to prepared statement: "
							+ val);
		}
	}

	@Override
	public int insert(String string, ReadableValues values) throws SQLException {

		String stmt = SqlBuilder.insert(string, values);
		SQLiteStatement sqlStmt = prepareStatement(stmt);
		bindParams(values, sqlStmt);
		// executeInsert gives the new row id as a long, or -1 on failure; the cast to int keeps
		// only its low 32 bits.
		int rowId = (int) sqlStmt.executeInsert();
		return rowId;
	}

	public int update(String string, ReadableValues values, String whereClause, String[] whereArgs) throws SQLException {
		String stmt = SqlBuilder
				.update(string, values, whereClause);
		SQLiteStatement sqlStmt = prepareStatement(stmt);
		bindParams(values, sqlStmt, whereArgs);

		// Reports the number of rows actually changed.
		return sqlStmt.executeUpdateDelete();
	}

	@Override
	public int update(String string, ReadableValues values,
			String docId) throws SQLException {
		// docId is bound after all column values, filling the single placeholder in "ID=?".
		return update(string, values, "ID=?", new String[]{docId});
	}

	@Override
	public String getPath() {
		return path;
	}

	@Override
	public int columnBase() {
		return -1;
	}

}

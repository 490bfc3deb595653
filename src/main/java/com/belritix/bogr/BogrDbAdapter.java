/*
 * Wraps the SQLite table of saved quotes. The nested helper creates the table the first time the
 * database file is opened. open() stores one writable handle, and every query and change reuses it
 * until close(). Callers must call open() first, because mDb stays null until then. Rows get an
 * autoincrement _id, so sorting by _id gives the order in which they were inserted.
 */
package com.belritix.bogr;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The quotes table. Columns: 0 _id, 1 type, 2 title, 3 body, 4 publication date, 5 creation time
 * in milliseconds.
 */
public class BogrDbAdapter {

	private static final String TABLE = "quotes";
	private static final String[] COLUMNS = { "_id", "type", "title", "body",
			"pubdate", "crdate" };

	private final Context mContext;
	private DatabaseHelper mDbHelper;
	private SQLiteDatabase mDb;

	private static class DatabaseHelper extends SQLiteOpenHelper {
		DatabaseHelper(Context context) {
			// The file name comes from Main.DATAFILE and the schema version is 1. onCreate runs
			// only when that file holds no database yet.
			super(context, Main.DATAFILE, null, 1);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE
					+ " (_id INTEGER PRIMARY KEY AUTOINCREMENT, type INTEGER, title TEXT,"
					+ " body TEXT, pubdate TEXT, crdate INTEGER)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		}
	}

	public BogrDbAdapter(Context _cntx) {
		this.mContext = _cntx;
	}

	public BogrDbAdapter open() {
		mDbHelper = new DatabaseHelper(mContext);
		mDb = mDbHelper.getWritableDatabase();
		return this;
	}

	public void close() {
		mDbHelper.close();
	}

	/**
	 * Rows of one type in the order they were stored, or the reverse for "DESC".
	 */
	public Cursor fetchAll(int _type, String _order) {
		// Any _order other than exactly "DESC", including null, sorts the oldest row first.
		return mDb.query(TABLE, COLUMNS, "type=?",
				new String[] { String.valueOf(_type) }, null, null,
				"DESC".equals(_order) ? "_id DESC" : "_id");
	}

	public boolean isExist(String _title, int _type) {
		Cursor c = mDb.query(TABLE, COLUMNS, "title=? AND type=?",
				new String[] { _title, String.valueOf(_type) }, null, null, null);
		// Only the count is needed, so the cursor is closed before returning.
		boolean exist = c.getCount() > 0;
		c.close();
		return exist;
	}

	public long insert(BogrQuote _quote) {
		ContentValues values = new ContentValues();
		values.put("type", _quote.getType());
		values.put("title", _quote.getTitle());
		values.put("body", _quote.getBody());
		values.put("pubdate", _quote.getPubDate());
		// crdate is set to the time of the insert, not taken from the quote.
		values.put("crdate", System.currentTimeMillis());
		return mDb.insert(TABLE, null, values);
	}

	public boolean delete(long _id) {
		// True when at least one row was removed, so an unknown id gives false.
		return mDb.delete(TABLE, "_id=?", new String[] { String.valueOf(_id) }) > 0;
	}

	public boolean deleteAll(int _type) {
		// Removes every row of the given type in one statement, and gives false when that type had
		// none.
		return mDb.delete(TABLE, "type=?", new String[] { String.valueOf(_type) }) > 0;
	}
}

/*
 * Opens the SQLite database TEST_DB at schema version 4 and defines its two tables: one keyed by
 * the test_ask text and one keyed by the message_time text. The column-name constants are
 * package-private, so DBManager2 builds its queries from them. onCreate runs on the first open.
 * Any version change runs onUpgrade, which drops both tables and rebuilds them empty.
 */
package com.norverio.hanyoyo.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper2 extends SQLiteOpenHelper {

	/**
	 * Raising this number makes the next open call onUpgrade, which discards every stored row in
	 * both tables.
	 */
	static final int VERSION = 4;
	static final String DB_NAME = "TEST_DB";
	
	static final String TABLE_NAME_MY_ERROR_QUESTION = "table_my_error_question";

	static final String MY_ERROR_TEST_ASK = "test_ask";
	static final String MY_ERROR_TEST_CONTENT = "test_content";
	static final String MY_ERROR_ANSWER = "error_answer";
	
	static final String TABLE_NAME_MESSAGE_LIBRARY = "table_message_library";

	static final String MESSAGE_TIME = "message_time";
	static final String MESSAGE_TYPE = "message_type";
	static final String MESSAGE_READ = "message_read";
	static final String MESSAGE_CONTENT = "message_content";
	
	public DBHelper2(Context context) {
		super(context, DB_NAME, null, VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {

		String createTable_myErrorQuestion = "CREATE TABLE " + TABLE_NAME_MY_ERROR_QUESTION
				+ " (" + MY_ERROR_TEST_ASK + " TEXT PRIMARY KEY,"
				+ MY_ERROR_TEST_CONTENT + " TEXT,"
				+ MY_ERROR_ANSWER + " TEXT)";
		
		String createTable_message = "CREATE TABLE " + TABLE_NAME_MESSAGE_LIBRARY
				+ " (" + MESSAGE_TIME + " TEXT PRIMARY KEY,"
				+ MESSAGE_TYPE + " INTEGER,"
				+ MESSAGE_READ + " INTEGER,"
				+ MESSAGE_CONTENT + " TEXT)";
		db.execSQL(createTable_myErrorQuestion);
		db.execSQL(createTable_message);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS keeps the drop from failing when a table is absent; onCreate then recreates
		// both tables with the current columns.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MY_ERROR_QUESTION);
		db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME_MESSAGE_LIBRARY);
		onCreate(db);
	}
}

/*
 * Wraps one writable SQLite handle from DBHelper2 and runs the reads and writes for the message
 * and error-question tables, turning rows into MyMessageData and ErrorQuestionData objects. openDB
 * must be called before any other method, because they use the database field directly and it
 * stays null until then. closeDB closes the handle and a later openDB reopens it. Messages are
 * identified by their message_time text, and message_read is 0 for unread and 1 for read.
 */
package com.norverio.hanyoyo.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.norverio.hanyoyo.databean.ErrorQuestionData;
import com.norverio.hanyoyo.databean.MyMessageData;

import java.util.ArrayList;

public class DBManager2 {
	
	private Context context;
	/**
	 * This is null until openDB runs; after closeDB it is kept but closed, which is why openDB
	 * checks isOpen as well as null.
	 */
	private SQLiteDatabase database;
	
	public DBManager2(Context context) {
		this.context = context;
	}
	
	/**
	 * 打开数据库
	 */
	public void openDB() {
		DBHelper2 dbHelper = new DBHelper2(context);
		if (null == database || !database.isOpen()) {
			database = dbHelper.getWritableDatabase();
		}
	}
	
	
	/**
	 * 关闭数据库
	 */
	public void closeDB() {
		if (null != database && database.isOpen()) {
			database.close();
		}
	}
	
	/**
	 * Deletes the message whose message_time equals the argument and returns the number of rows
	 * removed, which is 0 when none matches.
	 */
	public int deleteMessageWithID(String message_time) {
		
		String whereClause = DBHelper2.MESSAGE_TIME + " = ?";
		return database.delete(DBHelper2.TABLE_NAME_MESSAGE_LIBRARY, whereClause,
				new String[] { String.valueOf(message_time) });
	}
	
	/**
	 * A null where clause makes delete remove every row; the count removed is returned.
	 */
	public int deleteMessageAllData() {
		
		return database.delete(DBHelper2.TABLE_NAME_MESSAGE_LIBRARY, null, null);
	}
	
	public int deleteAllErrorData() {
		
		return database.delete(DBHelper2.TABLE_NAME_MY_ERROR_QUESTION, null, null);
	}
	
	/**
	 * Returns the new row ID, or 0 without writing when a message with the same message_time
	 * already exists, so two calls with one time store one row; insert itself returns -1 on
	 * failure.
	 */
	public long insertMessage(String message_content, String message_time, int message_type, int message_read) {
		//先判断有没有数据这一条数据，有的话就不插入了
		String whereClause = DBHelper2.MESSAGE_TIME + " = ?";
		Cursor cursor = database.query(DBHelper2.TABLE_NAME_MESSAGE_LIBRARY, null,
				whereClause, new String[] { String.valueOf(message_time) }, null, null, null);
		// The cursor is closed on both branches before returning, so none is left open.
		if (cursor == null || cursor.getCount() == 0) {
			if (cursor != null) {
				cursor.close();
			}

			ContentValues newValues = new ContentValues();

			newValues.put(DBHelper2.MESSAGE_CONTENT, message_content);
			newValues.put(DBHelper2.MESSAGE_TIME, message_time);
			newValues.put(DBHelper2.MESSAGE_TYPE, message_type);
			newValues.put(DBHelper2.MESSAGE_READ, message_read);
			

			return database.insert(DBHelper2.TABLE_NAME_MESSAGE_LIBRARY, null, newValues);
		} else {
			cursor.close();

			return 0;
		}
	}
	
	/**
	 * Marks every unread message as read by setting message_read from 0 to 1; rows already at 1
	 * are untouched.
	 */
	public void updateMessage() {
		
		String where = DBHelper2.MESSAGE_READ + " = 0";
		   
		   ContentValues updateValues = new ContentValues();
		   updateValues.put(DBHelper2.MESSAGE_READ, 1);

		   database.update(DBHelper2.TABLE_NAME_MESSAGE_LIBRARY, updateValues,
				   where, null);
	}
	
	/**
	 * test_ask is the table's primary key, so inserting a question whose ask text is already
	 * stored fails and insert returns -1 instead of a row ID.
	 */
	public long insertErrorQuestion(ErrorQuestionData info) {

		ContentValues newValues = new ContentValues();

		newValues.put(DBHelper2.MY_ERROR_TEST_ASK, info.error_test_ask);
		newValues.put(DBHelper2.MY_ERROR_TEST_CONTENT, info.error_test_content);
		newValues.put(DBHelper2.MY_ERROR_ANSWER, info.error_test_answer);

		return database.insert(DBHelper2.TABLE_NAME_MY_ERROR_QUESTION, null, newValues);
	}
	
	public ArrayList<MyMessageData> queryAllMessage() {

		// message_time is TEXT, so descending order is string order: "9" comes before "10".
		Cursor cursor = database.query(DBHelper2.TABLE_NAME_MESSAGE_LIBRARY, null,
				null, null, null, null,
				DBHelper2.MESSAGE_TIME + " desc");

		ArrayList<MyMessageData> myMessageDatas = new ArrayList<MyMessageData>();
		if (cursor != null) {

			if (cursor.getCount() > 0) {

				// The getCount check guarantees moveToFirst lands on a row, so the do-while reads
				// that row before advancing; an empty table yields an empty list, never null.
				cursor.moveToFirst();

				do {

					MyMessageData data = new MyMessageData();
					data.message = cursor.getString(cursor
							.getColumnIndex(DBHelper2.MESSAGE_CONTENT));
					data.time = cursor.getString(cursor
							.getColumnIndex(DBHelper2.MESSAGE_TIME));
					data.msg_type = cursor.getInt(cursor
							.getColumnIndex(DBHelper2.MESSAGE_TYPE));
					data.msg_read = cursor.getInt(cursor
							.getColumnIndex(DBHelper2.MESSAGE_READ));

					myMessageDatas.add(data);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return myMessageDatas;
	}
	
	public int queryNoReadMessage() {
		
		int noReadMessageNum = 0;
		
		String where = DBHelper2.MESSAGE_READ + " = 0";
		
		Cursor cursor = database.query(DBHelper2.TABLE_NAME_MESSAGE_LIBRARY, null,
				where, null, null, null,
				DBHelper2.MESSAGE_TIME + " desc");
		
		if (cursor != null) {
			
			// The unread total is the row count of this query; no row contents are read.
			noReadMessageNum = cursor.getCount();
			
			cursor.close();
		}
		
		return noReadMessageNum;
		
	}
	
	public ArrayList<ErrorQuestionData> queryAllErrorData() {

		Cursor cursor = database.query(DBHelper2.TABLE_NAME_MY_ERROR_QUESTION, null,
				null, null, null, null,null);

		ArrayList<ErrorQuestionData> errorQuestionDatas = new ArrayList<ErrorQuestionData>();
		if (cursor != null) {

			if (cursor.getCount() > 0) {

				cursor.moveToFirst();

				do {

					ErrorQuestionData data = new ErrorQuestionData();
					data.error_test_ask = cursor.getString(cursor
							.getColumnIndex(DBHelper2.MY_ERROR_TEST_ASK));
					data.error_test_content = cursor.getString(cursor
							.getColumnIndex(DBHelper2.MY_ERROR_TEST_CONTENT));
					data.error_test_answer = cursor.getString(cursor
							.getColumnIndex(DBHelper2.MY_ERROR_ANSWER));

					errorQuestionDatas.add(data);

				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		return errorQuestionDatas;
	}
}

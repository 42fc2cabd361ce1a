/*
 * Lists the messages stored in the local database and deletes one after a confirmation dialog when
 * it is long-pressed. onCreate opens DBManager2, loads every message, runs updateMessage and binds
 * the list to an adapter. The connection stays open until onDestroy closes it, so the delete
 * dialog can use it at any time while the screen is alive.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.MyMessageAdapter;
import com.norverio.hanyoyo.database.DBManager2;
import com.norverio.hanyoyo.databean.MyMessageData;

import java.util.ArrayList;

/**
 * 我的消息
 */
public class MyMessageActivity extends Activity {

	private ListView listView;
	private MyMessageAdapter myMessageAdapter;
	private ArrayList<MyMessageData> mMessageDatas;
	private DBManager2 dbManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_message);
		dbManager = new DBManager2(this);
		dbManager.openDB();

		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The list is loaded before updateMessage runs, so the rows are read in their state before
		// the update.
		mMessageDatas = dbManager.queryAllMessage();
		dbManager.updateMessage();//全部标为已读

		listView = (ListView) findViewById(R.id.message_list);
		// The empty text shows whenever the adapter has no rows, including after the last message
		// has been deleted.
		listView.setEmptyView(findViewById(R.id.empty_txt));
		myMessageAdapter = new MyMessageAdapter(this, mMessageDatas);
		listView.setAdapter(myMessageAdapter);
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// position is used as an index into mMessageDatas, which is the same list given to
				// the adapter.
				showDeleteDialog(mMessageDatas.get(position));
				return true;
			}
		});
	}

	/**
	 * 删除一条消息
	 */
	private void showDeleteDialog(final MyMessageData data) {
		new AlertDialog.Builder(this)
				.setTitle(R.string.tips)
				.setMessage(R.string.delete_message_tip)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The database row is matched on the message's time value. The same object
						// is then removed from the in-memory list and the adapter is refreshed.
						dbManager.deleteMessageWithID(data.time);
						mMessageDatas.remove(data);
						myMessageAdapter.notifyDataSetChanged();
					}
				})
				.setNegativeButton(R.string.cancel, null)
				.show();
	}

	@Override
	protected void onDestroy() {
		// Closes the connection opened in onCreate.
		dbManager.closeDB();
		super.onDestroy();
	}
}

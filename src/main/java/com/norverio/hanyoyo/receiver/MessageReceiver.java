/*
 * On a JPush notification or custom message, stores its text with the current time and a type (0
 * for a notification, 1 for a custom message) in the local message database. It then sends the
 * com.hanyouyou.message broadcast to announce the new entry.
 */
package com.norverio.hanyoyo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import cn.jpush.android.api.JPushInterface;

import com.norverio.hanyoyo.database.DBManager2;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 推送消息接收：通知和自定义消息存入本地消息库
 */
public class MessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		String content;
		int type;
		if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {//通知
			content = bundle.getString(JPushInterface.EXTRA_ALERT);
			type = 0;
		} else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {//自定义消息
			content = bundle.getString(JPushInterface.EXTRA_MESSAGE);
			type = 1;
		} else {
			return;
		}
		// The timestamp uses the device's default time zone and locale.
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());

		DBManager2 dbManager = new DBManager2(context);
		// The database is opened and closed around this single insert.
		dbManager.openDB();
		dbManager.insertMessage(content, time, type, 0);
		dbManager.closeDB();

		context.sendBroadcast(new Intent("com.hanyouyou.message"));
	}
}

// Stand-in for JPush's JPushInterface: no push service here; the broadcast names the app's receiver listens to; init and setAlias do nothing.
package cn.jpush.android.api;

import android.content.Context;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** a notification's text */
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	/** a custom message's text */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	public static void init(Context context) {
	}

	public static void setAlias(Context context, String alias, TagAliasCallback callback) {
	}
}

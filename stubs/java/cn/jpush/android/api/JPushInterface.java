// Stand-in for JPush's JPushInterface: no push service here; the broadcast names the app's receiver listens to, and setAlias answers success.
package cn.jpush.android.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class JPushInterface {

	public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
	public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
	/** a notification's text */
	public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
	/** a custom message's text */
	public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";

	public static void init(Context context) {
	}

	/** Answers gotResult(0, alias, null) on the main thread. */
	public static void setAlias(Context context, final String alias, final TagAliasCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (callback != null) {
					callback.gotResult(0, alias, null);
				}
			}
		});
	}
}

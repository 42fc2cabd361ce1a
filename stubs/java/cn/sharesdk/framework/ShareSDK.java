// Stand-in for ShareSDK: nothing to set up, since sharing goes through Android's own share chooser (see OnekeyShare).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

	public static void initSDK(Context context) {
	}
}

// Stand-in for the video player library's DensityUtil: screen size and dp to px.
package com.android.tedcoder.wkvideoplayer.util;

import android.content.Context;

public class DensityUtil {

	public static float getWidthInPx(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static float getHeightInPx(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}

/*
 * Initialises process-wide services when the application process starts: the universal image
 * loader with its default configuration, then JPush messaging, then JAnalytics, each given this
 * application as context.
 */
package com.norverio.hanyoyo;

import android.app.Application;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;
import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class MyApplication extends Application {

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		JPushInterface.init(this);
		JAnalyticsInterface.init(this);
	}
}

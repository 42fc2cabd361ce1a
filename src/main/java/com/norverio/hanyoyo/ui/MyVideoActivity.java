/*
 * Shows the videos the current user has watched. onCreate prepares the list with its empty view.
 * getVideoData then posts op getVideolog with the saved user_id. Only when result is true does it
 * parse the data field into HomeVideoData items and attach a fresh MyVideoAdapter.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.MyVideoAdapter;
import com.norverio.hanyoyo.databean.HomeVideoData;
import com.norverio.hanyoyo.response.PublicDataResponData;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * 我的视频
 */
public class MyVideoActivity extends Activity {

	private ListView listView;
	private MyVideoAdapter myVideoAdapter;
	private ArrayList<HomeVideoData> mVideoDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_video);
		// A placeholder empty list. The response later swaps in a different list object.
		mVideoDatas = new ArrayList<>();
		initView();

		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getVideoData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.pull_refresh_list);
		// With no adapter yet, ListView shows the empty view straight away. It stays if the
		// request fails or result is false.
		listView.setEmptyView(findViewById(R.id.empty_txt));
	}

	/**
	 * 获取我看过的视频
	 */
	private void getVideoData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getVideolog");
		// Read from the "adminInfo" preferences. When no login has been saved, the request is sent
		// with an empty id.
		map.put("user_id", getSharedPreferences("adminInfo", MODE_PRIVATE).getString("user_id", ""));

		FinalHttp finalHttp = new FinalHttp();

		try {
			StringEntity stringEntity = new StringEntity(new Gson().toJson(map), "UTF-8");
			finalHttp.post("https://service.example/index.php/Home/ApiRead/index", stringEntity, null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					PublicDataResponData dataResponData = new Gson().fromJson(result, PublicDataResponData.class);
					// A false result leaves the screen as it is, with the empty view still shown.
					if (dataResponData.result) {
						// The anonymous TypeToken subclass keeps the list's element type at
						// runtime so that Gson builds HomeVideoData elements.
						Type type = new TypeToken<ArrayList<HomeVideoData>>() {
						}.getType();
						// Replaces the field's reference, so the earlier list is no longer used.
						mVideoDatas = new Gson().fromJson(dataResponData.data, type);

						// A new adapter is required because the data now lives in a different
						// list; notifying an adapter on the old list would show nothing new.
						myVideoAdapter = new MyVideoAdapter(MyVideoActivity.this, mVideoDatas);
						listView.setAdapter(myVideoAdapter);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}

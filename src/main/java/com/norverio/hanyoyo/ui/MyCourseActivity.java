/*
 * Loads the user's course records once in onCreate by posting op "getcourserecord" with the stored
 * user_id to the ApiRead endpoint. The parsed MyCourseData list is shown in a plain ListView.
 * There is no refresh or paging, and the back image finishes the activity.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.MyCourseAdapter;
import com.norverio.hanyoyo.databean.MyCourseData;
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
 * 我的课程
 */
public class MyCourseActivity extends Activity {

	private ListView listView;
	private MyCourseAdapter myCourseAdapter;
	/**
	 * Replaced by the parsed response list; the empty list created in onCreate only holds the
	 * place until the response arrives.
	 */
	private ArrayList<MyCourseData> mCourseDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_course);
		mCourseDatas = new ArrayList<>();
		initView();

		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Runs after initView, so listView is already assigned when the asynchronous callback uses
		// it.
		getCourseData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.pull_refresh_list);
	}

	/**
	 * 获取我的课程数据
	 */
	private void getCourseData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getcourserecord");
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
					// When result is false the list stays empty. A successful response builds a
					// fresh adapter around the parsed list.
					if (dataResponData.result) {
						Type type = new TypeToken<ArrayList<MyCourseData>>() {
						}.getType();
						mCourseDatas = new Gson().fromJson(dataResponData.data, type);

						myCourseAdapter = new MyCourseAdapter(MyCourseActivity.this, mCourseDatas);
						//设置适配器
						listView.setAdapter(myCourseAdapter);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					// A failed request leaves the list empty and shows the user no message.
					super.onFailure(t, errorNo, strMsg);
				}
			});
		} catch (UnsupportedEncodingException e) {
			// Thrown only if the UTF-8 charset is unsupported, and in that case the request is
			// never sent.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}

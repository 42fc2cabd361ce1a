/*
 * Shows the current user's test records. onCreate sets up the list and its empty view. getTestData
 * then posts op gettestrecord with the saved user_id. When the response's result flag is true, it
 * parses the data field into a list of MyTestData and attaches a new adapter.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.MyTestAdapter;
import com.norverio.hanyoyo.databean.MyTestData;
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
 * 我的测试
 */
public class MyTestActivity extends Activity {

	private ListView listView;
	private MyTestAdapter myTestAdapter;
	private ArrayList<MyTestData> mTestDatas;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_test);
		// Starts as an empty list. When data arrives it is replaced by a new list rather than
		// filled.
		mTestDatas = new ArrayList<>();
		initView();

		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		getTestData();
	}

	private void initView() {
		listView = (ListView) findViewById(R.id.pull_refresh_list);
		// The empty view shows at once, because the list has no adapter yet. It stays if the
		// request fails or the result is false.
		listView.setEmptyView(findViewById(R.id.empty_txt));
	}

	/**
	 * 获取我的测试记录
	 */
	private void getTestData() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "gettestrecord");
		// user_id comes from the "adminInfo" preferences, or is an empty string when none is
		// saved.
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
					// With a false result nothing changes on screen.
					if (dataResponData.result) {
						// TypeToken keeps the generic element type, which Gson needs in order to
						// build MyTestData objects instead of generic maps.
						Type type = new TypeToken<ArrayList<MyTestData>>() {
						}.getType();
						// mTestDatas now refers to the newly parsed list, not the one created in
						// onCreate.
						mTestDatas = new Gson().fromJson(dataResponData.data, type);

						// A new adapter is built because the list reference has changed;
						// refreshing an old adapter would not show the new list.
						myTestAdapter = new MyTestAdapter(MyTestActivity.this, mTestDatas);
						listView.setAdapter(myTestAdapter);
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

/*
 * Shows the poll ranking list for one activity entry. The activity_id and sign_id come from the
 * intent, and the list is fetched once from the read API when the screen is created. initView runs
 * before the request so the ListView exists when the callback fills it. The first successful
 * response creates the adapter; any later one passes the new list to changeData.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.adapter.TouPiaoListAdapter;
import com.norverio.hanyoyo.databean.TouPiaoData;
import com.norverio.hanyoyo.response.ActivityToupiaoListResponData;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class TouPiaoListActivity extends Activity {

	private TouPiaoListAdapter touPiaoListAdapter;
	private ListView toupao_listview;
	private ArrayList<TouPiaoData> touPiaoDatas = new ArrayList<TouPiaoData>();
	private ImageView back_img;
	private int activity_id, sign_id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.toupiao_list);
		// Bundle.getInt returns 0 for a missing key, so an absent id is sent to the server as 0.
		activity_id = getIntent().getExtras().getInt("activity_id");
		sign_id = getIntent().getExtras().getInt("sign_id");
		initView();
		getPaiMing();

	}

	// 获取排名
	private void getPaiMing() {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("op", "GetPollRankings");
		map.put("user_id", getSharedPreferences("adminInfo", MODE_PRIVATE).getString("user_id", ""));
		map.put("activity_id", activity_id);
		map.put("sign_id", sign_id);
		try {
			FinalHttp fh = new FinalHttp();
			fh.post("https://api.example/index.php/Home/ApiRead/index", new StringEntity(
					new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {
						public void onSuccess(Object t) {
							super.onSuccess(t);

							String result = t.toString();

							ActivityToupiaoListResponData activityToupiaoListResponData = new Gson().fromJson(result, ActivityToupiaoListResponData.class);

							if (activityToupiaoListResponData.result) {
								
								Type toupiaolistType = new TypeToken<ArrayList<TouPiaoData>>() {
								}.getType();
								// The response's data field is a JSON string parsed again into
								// ranking items; the field is replaced with the new list each
								// time.
								touPiaoDatas = new Gson()
										.fromJson(activityToupiaoListResponData.data, toupiaolistType);
								// Reusing the existing adapter keeps the ListView attached to a
								// single adapter across repeated responses.
								if (touPiaoListAdapter == null) {
									touPiaoListAdapter = new TouPiaoListAdapter(TouPiaoListActivity.this, touPiaoDatas);
									toupao_listview.setAdapter(touPiaoListAdapter);

								} else {
									touPiaoListAdapter.changeData(touPiaoDatas);
								}
							}

						}

						// A failed request or a false result leaves the list as it was, with no
						// message to the user.
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}

					});
		} catch (UnsupportedEncodingException e) {

		}
	}

	private void initView() {

		back_img = (ImageView) findViewById(R.id.back_img);
		toupao_listview = (ListView) findViewById(R.id.toupao_listview);

		back_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

	}

}

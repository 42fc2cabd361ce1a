/*
 * Shows the user's points. The value from the "score" extra is shown at once. getUserScore then
 * posts op getuserscore with the saved user_id. On a true result it replaces the text with the
 * server's user_score and stores that value as user_score in the "adminInfo" preferences.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.response.PublicUserScoreResponData;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * 我的积分
 */
public class ScoreActivity extends Activity {

	private SharedPreferences sp;
	private TextView score_txt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_score);
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE);

		findViewById(R.id.back_img).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// If the extras exist but have no "score" key, get returns null and String.valueOf shows
		// the text "null".
		score_txt = (TextView) findViewById(R.id.score_txt);
		//传入的积分可能是int 0，也可能是字符串
		score_txt.setText(String.valueOf(getIntent().getExtras().get("score")));

		// The request runs after the local value is shown, so the passed value stays visible if
		// the request fails or result is false.
		getUserScore();
	}

	private void getUserScore() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getuserscore");
		map.put("user_id", sp.getString("user_id", ""));
		try {
			new FinalHttp().post("https://api.example/index.php/Home/ApiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					PublicUserScoreResponData publicUserScoreResponData = new Gson().fromJson(result, PublicUserScoreResponData.class);
					if (publicUserScoreResponData.result) {
						score_txt.setText(publicUserScoreResponData.user_score);
						SharedPreferences.Editor editor = sp.edit();
						// Keeps the fetched value in the shared preferences. commit writes
						// synchronously on the UI thread.
						editor.putString("user_score", publicUserScoreResponData.user_score);
						editor.commit();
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

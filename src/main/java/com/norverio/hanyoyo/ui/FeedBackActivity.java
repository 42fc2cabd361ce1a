/*
 * Sends user feedback together with a contact string to the server. onCreate reads the user id
 * from the "adminInfo" preferences before initView wires the back and submit buttons. Submit
 * checks that both fields are non-empty and then calls postFeedback. postFeedback posts a JSON
 * body and closes the screen only when the server's result flag is true.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.response.PublicDataResponData;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class FeedBackActivity extends Activity {
	private ImageView back_img;
	private EditText feedback_edit,feedback_contact_edit;
	private Button ok_btn;
	private SharedPreferences sp;
	private String user_id;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
        user_id=sp.getString("user_id", "");
		initView();
	}

	private void initView() {
		back_img=(ImageView) findViewById(R.id.back_img);
		feedback_edit=(EditText) findViewById(R.id.feedback_edit);
		feedback_contact_edit=(EditText) findViewById(R.id.feedback_contact_edit);
		ok_btn=(Button) findViewById(R.id.ok_btn);
		back_img.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ok_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String feedback=feedback_edit.getText().toString();
				String feedback_contact=feedback_contact_edit.getText().toString();
				// The feedback text is checked before the contact. Only the first empty field is
				// reported, and nothing is sent.
				if(TextUtils.isEmpty(feedback)){
					Common.showToast(FeedBackActivity.this, R.string.feedback_null, Gravity.CENTER);
				}else if(TextUtils.isEmpty(feedback_contact)){
					Common.showToast(FeedBackActivity.this, R.string.feedback_contact_null, Gravity.CENTER);
				}else{
					postFeedback(feedback,feedback_contact);
				}
			}


		});

	}

	private void postFeedback(String feedback,String feedback_contact) {
		// These keys make up the JSON body expected by the write endpoint, including
		// "user_contect" as spelled.
		Map<String ,Object> map=new HashMap<String, Object>();
		map.put("op", "postfeedback");
		map.put("user_id", user_id);
		map.put("user_feedback", feedback);
		map.put("user_contect", feedback_contact);
		FinalHttp finalHttp=new FinalHttp();
		try {
			finalHttp.post("https://api.example/index.php/Home/HyyapiWrite/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result=t.toString();
					PublicDataResponData publicDataResponData=new Gson().fromJson(result, PublicDataResponData.class);
					// A reply whose result flag is false shows the same failure toast as a network
					// error, and the screen stays open.
					if(publicDataResponData.result){
						Common.showToast(FeedBackActivity.this, R.string.feedback_succeed, Gravity.CENTER);
						finish();
					}else{
						Common.showToast(FeedBackActivity.this, R.string.feedback_failed, Gravity.CENTER);
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Common.showToast(FeedBackActivity.this, R.string.feedback_failed, Gravity.CENTER);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			Common.showToast(this, R.string.feedback_failed, Gravity.CENTER);
		}
	}
}

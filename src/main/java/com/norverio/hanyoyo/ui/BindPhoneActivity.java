/*
 * Lets the user link a phone number to the account whose user_id is stored in the "adminInfo"
 * preferences. One click listener sends the back icon to LoginRegisterActivity, the send-code
 * button to getCheckCode and the register button to bindphone, reading the text fields at click
 * time. getCheckCode posts a JSON request and only toasts the outcome. bindphone checks the input
 * locally, posts it with the stored user_id, and on a positive result saves the phone as
 * user_account and opens MainActivity. A shared watcher class toggles the selected state of both
 * buttons as the fields change.
 */
package com.norverio.hanyoyo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.response.PublicResponData;
import com.norverio.hanyoyo.response.RegisterResponData;
import com.norverio.hanyoyo.widgets.TimeButton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class BindPhoneActivity extends BaseActivity{
	
	private ImageView back_img;//返回按钮
	private EditText user_phone_num_edit;//手机号码
	private EditText password_edit;//密码
	private EditText check_code_edit;//验证码
	private TimeButton send_phone_identifying_code_btn;//发送验证码按钮
	private Button register_btn;//注册按钮
	
	/**
	 * Created once in onCreate and reused by both requests in this activity.
	 */
	private FinalHttp finalHttp;
	private SharedPreferences sp;//用于存储用户信息
	
	/**
	 * Shared by the back icon, send-code button and register button, dispatching on the clicked
	 * view's id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				// Back starts LoginRegisterActivity and finishes this screen, instead of just
				// returning to whatever was below it.
				Intent intent = new Intent();
				intent.setClass(BindPhoneActivity.this, LoginRegisterActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.send_phone_identifying_code_btn:
				// The phone number is sent as typed, without the checks that bindphone applies.
				getCheckCode(user_phone_num_edit.getText().toString());
				break;
			case R.id.register_btn:
				bindphone(user_phone_num_edit.getText().toString(),
						check_code_edit.getText().toString(),
						password_edit.getText().toString());
				break;
			default:
				break;
			}
			
		}
		
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindphone);
		finalHttp = new FinalHttp();
		// Same preferences file other screens use; bindphone reads user_id from it and writes
		// user_account back.
		sp = getSharedPreferences("adminInfo",
				Context.MODE_PRIVATE);
		initView();
	}
	
	private void initView(){
		back_img = (ImageView) findViewById(R.id.back_img);
		user_phone_num_edit = (EditText) findViewById(R.id.user_phone_num_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		check_code_edit = (EditText) findViewById(R.id.check_code_edit);
		send_phone_identifying_code_btn = (TimeButton) findViewById(R.id.send_phone_identifying_code_btn);
		send_phone_identifying_code_btn.setEditText(user_phone_num_edit);
		register_btn = (Button) findViewById(R.id.register_btn);
		back_img.setOnClickListener(onClickListener);
		register_btn.setOnClickListener(onClickListener);
		send_phone_identifying_code_btn.setOnClickListener(onClickListener);
		// Each field gets its own watcher instance, so each keeps its own temp reference.
		user_phone_num_edit.addTextChangedListener(new EditChangedListener());
		password_edit.addTextChangedListener(new EditChangedListener());
		check_code_edit.addTextChangedListener(new EditChangedListener());

	}
	
	/**
	 * Drives the selected state of the send-code and register buttons from the CharSequence
	 * captured in beforeTextChanged, checked again once the edit finishes.
	 */
	class EditChangedListener implements TextWatcher{
		private CharSequence temp;
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			
		}

		@Override
		public void afterTextChanged(Editable s) {
			// A non-empty captured sequence marks both buttons selected.
			if(temp.length()>0){
				send_phone_identifying_code_btn.setSelected(true);
				register_btn.setSelected(true);
			}else{
				// Buttons are deselected only when all three fields are empty; clearing one field
				// while another still has text leaves the selection as it was.
				if(user_phone_num_edit.getText().toString().length() == 0 && password_edit.getText().toString().length() == 0 && check_code_edit.getText().toString().length() == 0){
					register_btn.setSelected(false);
					send_phone_identifying_code_btn.setSelected(false);
				}	
			}
		}
		
	}
	/**
	 * Serialises mobile, op "getCheckcode" and type 1 with Gson into a UTF-8 JSON body and posts
	 * it; the reply's result flag only chooses which toast to show.
	 */
	private void getCheckCode(String phonenum){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", phonenum);
		map.put("op", "getCheckcode");
		map.put("type", 1);
		try {
			finalHttp.post("https://app.example/index.php/Home/ApiRead/index", new StringEntity(
					new Gson().toJson(map), "UTF-8"), null,
					new AjaxCallBack<Object>() {

						@Override
						public void onSuccess(Object t) {
							super.onSuccess(t);
							String result = t.toString();
							PublicResponData responData = new Gson().fromJson(result, PublicResponData.class);
							// True shows the success toast; false, like a network failure below,
							// shows the failure toast.
							if(responData.result){
								Common.showToast(BindPhoneActivity.this, R.string.send_checkcode_success, Gravity.CENTER);
							}else{
								Common.showToast(BindPhoneActivity.this, R.string.send_checkcode_fail, Gravity.CENTER);
							}
						}

						@Override
						public void onFailure(Throwable t, int errorNo,
								String strMsg) {
							super.onFailure(t, errorNo, strMsg);
							Common.showToast(BindPhoneActivity.this, R.string.send_checkcode_fail, Gravity.CENTER);
						}

					});
		} catch (UnsupportedEncodingException e) {
			// The encoding error is only printed, so the user sees no toast in this case.
			e.printStackTrace();
		}
	}
	
	/**
	 * Checks run in a fixed order (empty phone, Common.isPhoneNum, empty check code, empty
	 * password), and the first failure shows its toast and ends the call. Only when all pass are
	 * the progress dialog and request started.
	 */
	private void bindphone(String mobile, String check_code, String password){
		if (TextUtils.isEmpty(mobile)) {
			Common.showToast(BindPhoneActivity.this, R.string.phonenum_null,
					Gravity.CENTER);
			stopProgressDialog();
		} else {
			if(!Common.isPhoneNum(mobile)){
				Common.showToast(BindPhoneActivity.this, R.string.phonenum_not_irregular,
						Gravity.CENTER);
				stopProgressDialog();
			}else{
				if (TextUtils.isEmpty(check_code)) {
					Common.showToast(BindPhoneActivity.this, R.string.checkcode_null,
							Gravity.CENTER);
					stopProgressDialog();
				} else {
					if (TextUtils.isEmpty(password)) {
						Common.showToast(BindPhoneActivity.this, R.string.password_null,
								Gravity.CENTER);
						stopProgressDialog();
					} else {
						// From here every outcome (success, server refusal, network failure,
						// encoding error) calls stopProgressDialog.
						startProgressDialog(BindPhoneActivity.this, getString(R.string.binding));
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("op", "bindphone");
						map.put("user_account", mobile);
						map.put("check_code", check_code);
						map.put("password", password);
						// Falls back to an empty string when no user_id has been stored.
						map.put("user_id", sp.getString("user_id", ""));
						try {
							finalHttp.post("https://app.example/index.php/Home/ApiWrite/index", new StringEntity(
									new Gson().toJson(map), "UTF-8"), null,
									new AjaxCallBack<Object>() {

										@Override
										public void onSuccess(Object t) {
											super.onSuccess(t);
											String result = t.toString();
											RegisterResponData responData = new Gson().fromJson(result, RegisterResponData.class);
											// The dialog is dismissed before branching on the
											// parsed result.
											stopProgressDialog();
											if(responData.result){
												Common.showToast(BindPhoneActivity.this, R.string.bind_success, Gravity.CENTER);
												// commit writes user_account synchronously, so the
												// value is stored before MainActivity is started.
												SharedPreferences.Editor editor = sp.edit();
												editor.putString("user_account",  mobile);
												editor.commit();
												Intent intent = new Intent();
												intent.setClass(BindPhoneActivity.this, MainActivity.class);
												startActivity(intent);
												finish();
											}else{
												// A refusal shows the server's own errMsg text
												// rather than a fixed string.
												Common.showToast(BindPhoneActivity.this, responData.errMsg , Gravity.CENTER);
											}
										}

										@Override
										public void onFailure(Throwable t, int errorNo,
												String strMsg) {
											super.onFailure(t, errorNo, strMsg);
											stopProgressDialog();
											Common.showToast(BindPhoneActivity.this, R.string.bind_fail, Gravity.CENTER);
										}

									});
						} catch (UnsupportedEncodingException e) {
							stopProgressDialog();
							e.printStackTrace();
						}
					}
				}
			}
		}
	}
	
	/**
	 * System Back keeps the default finish and, unlike the back icon, does not open
	 * LoginRegisterActivity.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
}

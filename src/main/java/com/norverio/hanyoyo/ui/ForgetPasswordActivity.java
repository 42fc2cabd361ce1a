/*
 * Resets a forgotten password using a phone number, a check code requested for that number and a
 * new password. One FinalHttp instance made in onCreate serves both the code request and the reset
 * request. The countdown button is tied to the phone field and requests a code with that number.
 * The reset button checks its three fields in order before posting. EditChangedListener, attached
 * to all three fields, toggles the selected state of both buttons as text is entered or cleared.
 */
package com.norverio.hanyoyo.ui;

import android.app.Activity;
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
import com.norverio.hanyoyo.widgets.TimeButton;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class ForgetPasswordActivity extends Activity {
	private ImageView back_img;
	private EditText user_phonenum_edit,password_edit,check_code_edit;
	private FinalHttp finalHttp;
	private SharedPreferences sp;
	private TimeButton send_phone_identifying_code_btn;
	private Button reset_password_btn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_forgetpassword);
		// One client instance is created here and shared by getCheckCode and postForgetPassword.
		finalHttp=new FinalHttp();
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE);
		initView();
	}
	private void initView() {
		back_img=(ImageView) findViewById(R.id.back_img);
		user_phonenum_edit=(EditText) findViewById(R.id.user_phonenum_edit);
		password_edit=(EditText) findViewById(R.id.password_edit);
		check_code_edit=(EditText) findViewById(R.id.check_code_edit);
		send_phone_identifying_code_btn=(TimeButton) findViewById(R.id.send_phone_identifying_code_btn);
		reset_password_btn=(Button) findViewById(R.id.reset_password_btn);
		// Links the countdown button to the phone field.
		send_phone_identifying_code_btn.setEditText(user_phonenum_edit);//设置关联的输入框
		back_img.setOnClickListener(onClickListener);
		reset_password_btn.setOnClickListener(onClickListener);
		send_phone_identifying_code_btn.setOnClickListener(onClickListener);
		user_phonenum_edit.addTextChangedListener(new EditChangedListener());
		password_edit.addTextChangedListener(new EditChangedListener());
		check_code_edit.addTextChangedListener(new EditChangedListener());
	}

	private View.OnClickListener onClickListener=new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.send_phone_identifying_code_btn:
				// The number goes to getCheckCode without the local format check used for reset.
				final String phonenum=user_phonenum_edit.getText().toString();
				getCheckCode(phonenum);
				break;
			case R.id.reset_password_btn:
				final String user_phonenum=user_phonenum_edit.getText().toString();
				final String checkcode=check_code_edit.getText().toString();
				final String newpassword=password_edit.getText().toString();
				// Checks run in this order: new password, empty phone, phone format, check code.
				// Only the first failure is shown.
				if(TextUtils.isEmpty(newpassword)){
					Common.showToast(ForgetPasswordActivity.this, R.string.newpassword_null, Gravity.CENTER);
				}else if(TextUtils.isEmpty(user_phonenum)){
					Common.showToast(ForgetPasswordActivity.this, R.string.phonenum_null, Gravity.CENTER);
				} else if (!Common.isPhoneNum(user_phonenum)) {
					Common.showToast(ForgetPasswordActivity.this, R.string.phonenum_not_irregular, Gravity.CENTER);
				}else if(TextUtils.isEmpty(checkcode)){
					Common.showToast(ForgetPasswordActivity.this, R.string.checkcode_null, Gravity.CENTER);
				}else{
					postForgetPassword(user_phonenum,checkcode,newpassword);
				}
				break;
			default:
				break;
			}
		}
	};
	private void  getCheckCode(String phonenum){

		Map<String , Object> map=new HashMap<String, Object>();
		map.put("mobile", phonenum);
		map.put("op", "getCheckcode");
		map.put("type", 2);
		try {
			// The code request goes to the read endpoint, and the reset goes to the write
			// endpoint.
			finalHttp.post("https://api.example/index.php/Home/HyyapiRead/index",new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result=t.toString();
					PublicResponData responData=new Gson().fromJson(result,  PublicResponData.class);
					if(responData.result){
					    Common.showToast(ForgetPasswordActivity.this, R.string.send_checkcode_success, Gravity.CENTER);
					}else{
					    Common.showToast(ForgetPasswordActivity.this, R.string.send_checkcode_fail, Gravity.CENTER);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Common.showToast(ForgetPasswordActivity.this, R.string.send_checkcode_fail, Gravity.CENTER);
				}

			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

	}

	protected void postForgetPassword(String phonenum, String checkcode,String newpassword) {
		Map<String , Object> map=new HashMap<String, Object>();
		map.put("phone_num", phonenum);
		map.put("op", "forgetpassword");
		map.put("check_code", checkcode);
		map.put("new_password", newpassword);
		try {
			finalHttp.post("https://api.example/index.php/Home/HyyapiWrite/index",new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result=t.toString();
					PublicResponData responData=new Gson().fromJson(result,  PublicResponData.class);
					if(responData.result){
						Common.showToast(ForgetPasswordActivity.this, R.string.update_password_success, Gravity.CENTER);
						// The screen closes only after the server confirms the reset.
						finish();
					}else{
						Common.showToast(ForgetPasswordActivity.this, R.string.update_password_fail, Gravity.CENTER);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Common.showToast(ForgetPasswordActivity.this, R.string.update_password_fail, Gravity.CENTER);
				}

			});
		} catch (UnsupportedEncodingException e) {
			// As in getCheckCode, an encoding error is only logged.
			e.printStackTrace();
		}
	}
	/**监听EditText是否为空**/
	class EditChangedListener implements TextWatcher{
		/**
		 * Holds the text object passed to beforeTextChanged, whose length afterTextChanged then
		 * checks.
		 */
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			temp = s;
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Any non-empty field selects both buttons.
			if(temp.length() > 0){
				send_phone_identifying_code_btn.setSelected(true);
				reset_password_btn.setSelected(true);

			}else{
				 // Both buttons are deselected only when all three fields are empty. For example,
				 // clearing the phone while the password still has text leaves them selected.
				 if (user_phonenum_edit.getText().toString().length() == 0&&password_edit.getText().toString().length()==0&& check_code_edit.getText().toString().length() == 0) {
					 reset_password_btn.setSelected(false);
					 send_phone_identifying_code_btn.setSelected(false);
				 }
			}

		}
	}
}

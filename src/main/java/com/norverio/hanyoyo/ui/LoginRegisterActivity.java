/*
 * Launch screen that either sends a user who is already logged in straight to MainActivity or
 * shows the login form. login checks both fields, shows the base class's progress dialog and posts
 * a JSON body with op userLogin through FinalHttp. Both callbacks dismiss the dialog. On a true
 * result the user id becomes the push alias, the account details are saved into the "adminInfo"
 * preferences through Common.saveUserAccount, and MainActivity replaces this screen. The register
 * link also finishes this screen, while forgot password keeps it on the back stack.
 */
package com.norverio.hanyoyo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.response.LoginResponData;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

/**
 * 登录（启动页）
 */
public class LoginRegisterActivity extends BaseActivity {

	/**
	 * Created only after the logged-in check, so it stays null on the path that forwards to
	 * MainActivity.
	 */
	private FinalHttp finalHttp;
	/**
	 * The "adminInfo" preferences. A non-empty user_id stored here is what lets the form be
	 * skipped.
	 */
	private SharedPreferences sp;

	private EditText user_phone_num_edit;		//手机号
	private EditText password_edit;				//密码
	private Button login_btn;					//登录
	private TextView register_txt;				//注册
	private TextView forget_password_txt;		//忘记密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
		if (!TextUtils.isEmpty(sp.getString("user_id", ""))) {//已登录直接进主界面
			Intent intent = new Intent();
			intent.setClass(LoginRegisterActivity.this, MainActivity.class);
			startActivity(intent);
			finish();
			// Returning here skips setContentView and initView, so none of the view fields are set
			// on this path.
			return;
		}
		setContentView(R.layout.activity_login_register);
		finalHttp = new FinalHttp();
		initView();
	}

	private void initView() {
		user_phone_num_edit = (EditText) findViewById(R.id.user_phone_num_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		login_btn = (Button) findViewById(R.id.login_btn);
		register_txt = (TextView) findViewById(R.id.register_txt);
		forget_password_txt = (TextView) findViewById(R.id.forget_password_txt);

		login_btn.setOnClickListener(onClickListener);
		register_txt.setOnClickListener(onClickListener);
		forget_password_txt.setOnClickListener(onClickListener);
	}

	/**
	 * Checks the phone number first, then the password, and shows one toast at the first empty
	 * field. For example, with both fields empty only the phone-number toast appears.
	 */
	private void login(final String useraccount, final String password) {
		if (TextUtils.isEmpty(useraccount)) {
			Common.showToast(this, R.string.phonenum_null, Gravity.CENTER);
			return;
		}
		if (TextUtils.isEmpty(password)) {
			Common.showToast(this, R.string.password_null, Gravity.CENTER);
			return;
		}
		// The dialog is shown before the request is sent, and every exit below dismisses it.
		startProgressDialog(this, getString(R.string.logining));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("login_type", 0);
		map.put("op", "userLogin");
		map.put("user_account", useraccount);
		map.put("password", password);
		// The map is serialised by Gson into a JSON object and sent as a UTF-8 string entity with
		// no extra headers.
		try {
			finalHttp.post("https://app.example/index.php/Home/ApiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					LoginResponData responData = new Gson().fromJson(result, LoginResponData.class);
					stopProgressDialog();
					// A false result means the server refused the login. Its errMsg is appended to
					// the failure toast and the form stays open.
					if (responData.result) {
						/** jpush设备跟别名绑定 **/
						JPushInterface.setAlias(getApplicationContext(), responData.user_id, new TagAliasCallback() {
							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
							}
						});
						//账号登录信息存本地
						Common.saveUserAccount(sp, useraccount, password, responData.user_id, responData.user_name,
								responData.user_head_icon, responData.vip_due_time, responData.hyy_number,
								responData.id_card, responData.student_id);
						/** 跳转到主界面 **/
						Intent intent = new Intent();
						// Starting MainActivity and then finishing leaves it as the only screen,
						// so back does not return to the login form.
						intent.setClass(LoginRegisterActivity.this, MainActivity.class);
						startActivity(intent);
						finish();
					} else {
						Common.showToast(LoginRegisterActivity.this, getString(R.string.login_fail) + " " + responData.errMsg, Gravity.CENTER);
					}
				}

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopProgressDialog();
					// A network or HTTP failure shows only a generic connection toast; strMsg and
					// errorNo are not shown.
					Common.showToast(LoginRegisterActivity.this, getString(R.string.connect_failuer_toast), Gravity.CENTER);
				}
			});
		} catch (UnsupportedEncodingException e) {
			// Reached only if the UTF-8 charset is not available. No request was sent, so the
			// dialog is dismissed here.
			e.printStackTrace();
			stopProgressDialog();
		}
	}

	/**
	 * One listener shared by the three clickable views, which dispatches on the view id.
	 */
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.login_btn://登录
				// The raw field text is passed without trimming, so a value of only spaces counts
				// as filled in.
				login(user_phone_num_edit.getText().toString(), password_edit.getText().toString());
				break;
			case R.id.register_txt://注册
				Intent intent = new Intent();
				intent.setClass(LoginRegisterActivity.this, RegisterActivity.class);
				startActivity(intent);
				// Finishing here means pressing back on the register screen does not return to
				// this form.
				finish();
				break;
			case R.id.forget_password_txt://忘记密码
				Intent intent2 = new Intent();
				intent2.setClass(LoginRegisterActivity.this, ForgetPasswordActivity.class);
				// Not finished, so coming back from password recovery lands on this form again.
				startActivity(intent2);
				break;
			default:
				break;
			}
		}
	};
}

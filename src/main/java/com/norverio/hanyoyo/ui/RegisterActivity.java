/*
 * Registration screen that checks the phone number, verification code, password and agreement box,
 * posts a registration request to the app server and then logs in with the same credentials. It
 * also offers WeChat and QQ login. For WeChat, an auth code read from a local broadcast is
 * exchanged for an access token, the profile is fetched, and the server login uses the openid. For
 * QQ, the SDK result arrives through onActivityResult into loginListener, which sets the session,
 * fetches the profile and logs in with the openid. Every login path ends in login(), which binds
 * the JPush alias, writes user data to the "adminInfo" preferences held in sp and opens the next
 * screen.
 */
package com.norverio.hanyoyo.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.google.gson.Gson;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.databean.WXLoginData;
import com.norverio.hanyoyo.response.LoginResponData;
import com.norverio.hanyoyo.response.PublicResponData;
import com.norverio.hanyoyo.response.RegisterResponData;
import com.norverio.hanyoyo.widgets.TimeButton;
import com.tencent.connect.UserInfo;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	
	/**
	 * Shared HTTP client for the app-server posts; the WeChat token and profile requests build
	 * their own client instead.
	 */
	private FinalHttp finalHttp;
	/**
	 * Created lazily on the first WeChat tap and reused afterwards.
	 */
	private IWXAPI api;
	/**
	 * Replaced on every QQ tap; initOpenidAndToken and updateUserInfo later read whichever
	 * instance was created last.
	 */
	private Tencent mTencent;
	
	private ImageView back_img;					//返回键
	private EditText user_phone_num_edit;		//手机号
	private EditText password_edit;				//密码
	private EditText check_code_edit;				//验证码
	private TimeButton send_phone_identifying_code_btn;			//发送手机验证码	
	private Button register_btn;					//注册
	private CheckBox xieyi_check;					//协议
	private TextView xieyi_txt;
	
	private TextView weixin_txt;		//微信登录
	private TextView qq_txt;			//QQ登录
	/**
	 * Registered in onResume and unregistered in onDestroy; it carries the WeChat auth code into
	 * getAccessToken.
	 */
	private ReceiveBroadCast receiveBroadCast;
    /**
     * Written both by login and by the QQ and WeChat profile callbacks, so it must be set in
     * onCreate before any click can start a request.
     */
    private SharedPreferences sp;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.activity_register);
	    finalHttp = new FinalHttp();
	    sp = getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
	    initView();
	}
	
	@Override
	public void onResume(){
		super.onResume();
		// 只注册一次，避免返回本界面时重复注册
		if (receiveBroadCast == null) {
			receiveBroadCast = new ReceiveBroadCast();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("wx_authlogin");
			// A local broadcast only reaches receivers in this app's process; the action is
			// expected to carry the "wx_auth_code" extra.
			LocalBroadcastManager.getInstance(this).registerReceiver(receiveBroadCast, intentFilter);
		}
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		// Pairs with the registration in onResume so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiveBroadCast);
	}
	
	private void initView(){
		back_img = (ImageView) findViewById(R.id.back_img);
		user_phone_num_edit = (EditText) findViewById(R.id.user_phone_num_edit);
		password_edit = (EditText) findViewById(R.id.password_edit);
		check_code_edit = (EditText) findViewById(R.id.check_code_edit);
		send_phone_identifying_code_btn = (TimeButton) findViewById(R.id.send_phone_identifying_code_btn);
		send_phone_identifying_code_btn.setEditText(user_phone_num_edit);
		register_btn = (Button) findViewById(R.id.register_btn);
		xieyi_check = (CheckBox) findViewById(R.id.xieyi_check);
		xieyi_txt = (TextView) findViewById(R.id.xieyi_txt);
		
		weixin_txt = (TextView) findViewById(R.id.weixin_txt);
		qq_txt = (TextView) findViewById(R.id.qq_txt);
		
		back_img.setOnClickListener(onClickListener);
		register_btn.setOnClickListener(onClickListener);
		send_phone_identifying_code_btn.setOnClickListener(onClickListener);
		// setFlags replaces the paint's whole flag set, leaving only the underline flag on the
		// agreement link.
		xieyi_txt.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
		xieyi_txt.setOnClickListener(onClickListener);
		qq_txt.setOnClickListener(onClickListener);
		weixin_txt.setOnClickListener(onClickListener);
		
		// Each field gets its own watcher because every watcher keeps its own temp text.
		user_phone_num_edit.addTextChangedListener(new EditChangedListener());
		password_edit.addTextChangedListener(new EditChangedListener());
		check_code_edit.addTextChangedListener(new EditChangedListener());
	}
	
	/**
	 * Copies the token, expiry and openid from the QQ login JSON onto mTencent, but only when all
	 * three are non-empty. A missing key makes getString throw, and the catch swallows it, leaving
	 * the session untouched.
	 */
	private void initOpenidAndToken(JSONObject jsonObject) {
		try {
			String token = jsonObject.getString("access_token");
			String expires = jsonObject.getString("expires_in");
			String openId = jsonObject.getString("openid");
			if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(expires)
					&& !TextUtils.isEmpty(openId)) {
				mTencent.setAccessToken(token, expires);
				mTencent.setOpenId(openId);
			}
		} catch (Exception e) {
		}
	}
 
	private void updateUserInfo() {
		// Runs only with a live QQ session, which is why loginListener calls initOpenidAndToken
		// first.
		if (mTencent != null && mTencent.isSessionValid()) {
			IUiListener listener = new IUiListener() {
 
				@Override
				public void onError(UiError e) {
 
				}
 
				@Override
				public void onComplete(final Object response) {
					String result = response.toString();
 
					try {
						JSONObject jsonObject = new JSONObject(result);
						String nickname = jsonObject.getString("nickname");//昵称
						// Nickname and avatar go under the same keys the WeChat profile path uses,
						// so later screens read one pair of keys whatever the login type.
						String headicon = jsonObject.getString("figureurl_qq_2");//头像
						
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("user_head_url", headicon);
						editor.putString("user_nick_name", nickname);
						editor.commit();
					} catch (JSONException e) {
						e.printStackTrace();
					}
					response.toString();
				}
 
				@Override
				public void onCancel() {
 
				}
			};
			UserInfo mInfo = new UserInfo(this, mTencent.getQQToken());
			mInfo.getUserInfo(listener);
		}
	}
	
	/**
	 * Requests an SMS code for the typed number without checking it locally first. The JSON body
	 * is, for example, {"mobile":"...","op":"getCheckcode","type":1}, posted to the read endpoint.
	 */
	private void getCheckCode(String phonenum){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("mobile", phonenum);
		map.put("op", "getCheckcode");
		map.put("type", 1);
		try {
			finalHttp.post("https://app.example/index.php/Home/ApiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					PublicResponData responData = new Gson().fromJson(result, PublicResponData.class);
					// The server's result flag chooses the toast; a network failure shows the same
					// failure toast.
					if (responData.result) {
						Common.showToast(RegisterActivity.this, R.string.send_checkcode_success, Gravity.CENTER);
					}else{
						Common.showToast(RegisterActivity.this, R.string.send_checkcode_fail, Gravity.CENTER);
					}
					
				}
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					Common.showToast(RegisterActivity.this, R.string.send_checkcode_fail, Gravity.CENTER);
				}
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks run in a fixed order (empty phone, phone format, empty code, empty password,
	 * agreement unchecked). The first failing check shows its toast and returns, so only one
	 * message appears per tap.
	 */
	private void register(final String mobile, String check_code, String password) {
		if (TextUtils.isEmpty(mobile)){
			Common.showToast(this, R.string.phonenum_null, Gravity.CENTER);
			stopProgressDialog();
			return;
		}else if (!Common.isPhoneNum(mobile)){
			Common.showToast(this, R.string.phonenum_not_irregular, Gravity.CENTER);
			stopProgressDialog();
			return;
		}
		if (TextUtils.isEmpty(check_code)){
			Common.showToast(this, R.string.checkcode_null, Gravity.CENTER);
			stopProgressDialog();
			return;
		}
		if (TextUtils.isEmpty(password)){
			Common.showToast(this, R.string.password_null, Gravity.CENTER);
			stopProgressDialog();
			return;
		}
		if (!xieyi_check.isChecked()){
			Common.showToast(this, R.string.xieyi_not_agree, Gravity.CENTER);
			stopProgressDialog();
			return;
		}
		// The progress dialog starts only after every check has passed.
		startProgressDialog(RegisterActivity.this, getString(R.string.registering));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "userRegistered");
		map.put("user_account", mobile);
		map.put("check_code", check_code);
		map.put("password", password);
		try {
			finalHttp.post("https://app.example/index.php/Home/ApiWrite/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);
					String result = t.toString();
					RegisterResponData responData = new Gson().fromJson(result, RegisterResponData.class);
					// The dialog is closed before login() opens its own "logging in" dialog.
					stopProgressDialog();
					if (responData.result) {
						Common.showToast(RegisterActivity.this, R.string.register_success, Gravity.CENTER);
						// Login type 0 reuses the number and password just registered, so a
						// successful registration goes straight to the main screen.
						login(0,mobile, password, null, null);
					}else{
						// On rejection the server's own error text is shown instead of a fixed
						// string.
						Common.showToast(RegisterActivity.this, responData.errMsg, Gravity.CENTER);
					}
				}
				
				@Override
				public void onFailure(Throwable t, int errorNo,
						String strMsg) {
					super.onFailure(t, errorNo, strMsg);
					stopProgressDialog();
					Common.showToast(RegisterActivity.this, R.string.register_fail, Gravity.CENTER);
				}
			});
		} catch (UnsupportedEncodingException e) {
			stopProgressDialog();
			e.printStackTrace();
		}
	}
	
	/**
	 * 微信授权
	 */
	private void weChatAuth() {
		// The SDK handle is kept in a field so repeated taps reuse one instance.
		if (api == null)
			api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);

		SendAuth.Req req = new SendAuth.Req();
		req.scope = "snsapi_userinfo";
		req.state = "wx_login_duzun";
		// The authorization reply is not handled here; this screen only sees its code later
		// through the "wx_authlogin" broadcast.
		api.sendReq(req);
	}
	
	/**
	 * logintype picks the credential: 0 sends account and password, 1 sends wx_openid, 2 sends
	 * qq_openid, and any other value sends only login_type and op. For example, login(1, null,
	 * null, "abc", null) posts {"login_type":1,"op":"userLogin","wx_openid":"abc"}.
	 */
	private void login(final int logintype ,String useraccount, String password, String wxopenid, String qqopenid){
		startProgressDialog(this, getString(R.string.logining));
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("login_type", logintype);
		map.put("op","userLogin");
		if (logintype == 0){
			map.put("user_account", useraccount);
			map.put("password", password);
		}else if (logintype == 1){
			map.put("wx_openid", wxopenid);
		}else if(logintype == 2){
			map.put("qq_openid", qqopenid);
		}
		try {
			finalHttp.post("https://app.example/index.php/Home/ApiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
			    public void onSuccess(Object t) {
			    	super.onSuccess(t);
			    	String result = t.toString();
			    	LoginResponData responData = new Gson().fromJson(result, LoginResponData.class);
			    	if (responData.result) {
			    		stopProgressDialog();
			    		/** jpush设备跟别名绑定 **/
			    		JPushInterface.setAlias(getApplicationContext(), responData.user_id, new TagAliasCallback() {
							@Override
							public void gotResult(int arg0, String arg1, Set<String> arg2) {
							}
						});
			    		
			    		// Only account login saves the full record, password included, through
			    		// Common.saveUserAccount and opens the main screen.
			    		if (logintype == 0) {//账号登录信息存本地
			    			Common.saveUserAccount(sp, useraccount, password,responData.user_id, responData.user_name, 
				    				responData.user_head_icon, responData.vip_due_time, responData.hyy_number, 
				    				responData.id_card, responData.student_id);
				    		/** 跳转到主界面 **/
				    		Intent intent = new Intent();
				    		intent.setClass(RegisterActivity.this, MainActivity.class);
				    		startActivity(intent);
				    		finish();
						}else{
							// WeChat and QQ logins store just the id, VIP deadline, number, ID
							// card and student id, then go to the phone-binding screen. Nickname
							// and avatar come from the separate profile requests.
							SharedPreferences.Editor editor = sp.edit();//存储用户基本信息
							editor.putString("user_id", responData.user_id);
							editor.putString("user_vip_deadline", responData.vip_due_time);
							editor.putString("hyy_number", responData.hyy_number);
							editor.putString("id_card", responData.id_card);
							editor.putString("student_id", responData.student_id);
							editor.commit();
							
							Intent intent = new Intent();
							intent.setClass(RegisterActivity.this, BindPhoneActivity.class);
							startActivity(intent);
							finish();
						}
			    		
					}else{
						stopProgressDialog();
						// The failure toast joins the local "login failed" text and the server's
						// errMsg with a space.
						Common.showToast(RegisterActivity.this, getString(R.string.login_fail) + " " + responData.errMsg, Gravity.CENTER);
					}
			    }
			    @Override
			    public void onFailure(Throwable t, int errorNo,
			    		String strMsg) {
			    	super.onFailure(t, errorNo, strMsg);
			    	stopProgressDialog();
			    	Common.showToast(RegisterActivity.this, getString(R.string.connect_failuer_toast), Gravity.CENTER);
			    }
			});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			stopProgressDialog();
		}
	}
	
	private View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// Back goes forward to the login/register screen and finishes this one rather than
			// popping the stack, matching onBackPressed.
			case R.id.back_img://返回
				Intent intent = new Intent();
				intent.setClass(RegisterActivity.this, LoginRegisterActivity.class);
				startActivity(intent);
				finish();
				break;
			case R.id.send_phone_identifying_code_btn://发送验证码
				getCheckCode(user_phone_num_edit.getText().toString());
				break;
			case R.id.register_btn://注册
				register(user_phone_num_edit.getText().toString(), check_code_edit.getText().toString(), password_edit.getText().toString());
				break;
			case R.id.xieyi_txt:
				Intent intent2 = new Intent();
				intent2.setClass(RegisterActivity.this, AgreementActivity.class);
				startActivity(intent2);
				break;
			case R.id.weixin_txt://微信登录
				weChatAuth();
				break;
			case R.id.qq_txt://QQ登录
				// A fresh Tencent instance is made on every tap and kept in mTencent, and the
				// login result is delivered to loginListener.
				mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", RegisterActivity.this);
				mTencent.login(RegisterActivity.this, "get_simple_userinfo,add_topic", loginListener);
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * 判断注册按钮能不能点
	 */
	class EditChangedListener implements TextWatcher {
	 
	    private CharSequence temp;

	    @Override
	    public void beforeTextChanged(CharSequence s, int start, int count,
	        int after) {
	        // Keeps the text reported before the edit, which afterTextChanged uses to decide the
	        // button state.
	        temp = s;
	    }

	    @Override
	    public void onTextChanged(CharSequence s, int start, int before,
	        int count) {
	        
	    }

	    @Override
	    public void afterTextChanged(Editable s) {
	    	// When the edited field still has text, both buttons are marked selected. Otherwise
	    	// they are cleared only once all three fields are empty, so clearing one field while
	    	// another still holds text keeps them selected.
	    	if (temp.length() > 0) {
				send_phone_identifying_code_btn.setSelected(true);
				register_btn.setSelected(true);
			}else{
				if (user_phone_num_edit.getText().toString().length() == 0 && password_edit.getText().toString().length() == 0 && check_code_edit.getText().toString().length() == 0) {
					register_btn.setSelected(false);
					send_phone_identifying_code_btn.setSelected(false);
				}
			}
	    }
	}
	
	@Override
	public void onBackPressed() {
	    // Same navigation as the back image: open the login/register screen, then finish.
	    Intent intent = new Intent();
		intent.setClass(RegisterActivity.this, LoginRegisterActivity.class);
		startActivity(intent);
		finish();
	}
	
	class ReceiveBroadCast extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			// If the extra is absent the code is null, and it is still passed on into the token
			// URL.
			String code = intent.getStringExtra("wx_auth_code");
			getAccessToken(code);
		}
		
	}
	
	/**
	 * Exchanges the WeChat auth code for an access token and openid at WeChat's OAuth endpoint.
	 */
	private void getAccessToken(String code){
		String realurl = "https://api.weixin.qq.com/sns/oauth2/access_token?appid=YOUR_WECHAT_APP_ID&secret=YOUR_WECHAT_APP_SECRET&code="+code+"&grant_type=authorization_code";
		FinalHttp fHttp = new FinalHttp();
		fHttp.get(realurl, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String result = t.toString();
				WXLoginData wxLoginData = new Gson().fromJson(result, WXLoginData.class);
				// Continues only when a non-empty access token was parsed. The profile fetch and
				// the server login then run side by side, so the profile may be stored before or
				// after the next screen opens.
				if (wxLoginData != null && !TextUtils.isEmpty(wxLoginData.access_token)) {
					getPersonMessage(wxLoginData.access_token,wxLoginData.openid);
					login(1, null, null, wxLoginData.openid, null);//用openid登录
				}
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	/**
	 * Reads the nickname and headimgurl from WeChat's userinfo endpoint into the shared nickname
	 * and avatar keys; a parse error is only printed.
	 */
	private void getPersonMessage(String access_token,String openid){
		String infoUrl = "https://api.weixin.qq.com/sns/userinfo?access_token="+access_token+"&openid="+openid;
		FinalHttp fHttp = new FinalHttp();
		fHttp.get(infoUrl, new AjaxCallBack<Object>() {
			
			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				String result = t.toString();
				try {
					JSONObject jsonObject = new JSONObject(result);
					String nickname = jsonObject.getString("nickname");
					String headicon = jsonObject.getString("headimgurl");
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("user_head_url", headicon);
					editor.putString("user_nick_name", nickname);
					editor.commit();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
			}
		});
	}
	
	/**
	 * Shared handling for QQ SDK results: errors and cancels show their toasts, and a non-empty
	 * JSON result is passed to doComplete.
	 */
	private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
        	if (null == response) {
        		Common.showToast(RegisterActivity.this, R.string.qq_login_failed, Gravity.CENTER);
                return;
            }
        	// The non-null result is cast to JSONObject; an empty object is treated as a failed
        	// login.
        	JSONObject jsonResponse = (JSONObject) response;
        	if (null != jsonResponse && jsonResponse.length() == 0) {
        		Common.showToast(RegisterActivity.this, R.string.qq_login_failed, Gravity.CENTER);
                return;
            }
            doComplete(jsonResponse);
        }
 
        /**
         * Does nothing here; loginListener overrides it to act on a successful result.
         */
        protected void doComplete(JSONObject values) {
 
        }
 
        @Override
        public void onError(UiError e) {
        	Common.showToast(RegisterActivity.this, R.string.qq_login_fail, Gravity.CENTER);
        }
 
        @Override
        public void onCancel() {
        	Common.showToast(RegisterActivity.this, R.string.qq_login_cancel, Gravity.CENTER);
        }
    }
	
	@Override
	protected void onActivityResult(int requestCode,int resultCode, Intent data) {
		 // QQ登录及应用栏的回调请求码
		 if (requestCode == 11101 ||
	                requestCode == 10102) {
			 // Hands the returned data to the QQ SDK so loginListener receives the login result;
			 // the superclass call still runs for every request code.
			 Tencent.onActivityResultData(requestCode,resultCode,data, loginListener);
		 }
	        super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Steps must stay in this order: the token and openid are installed first so updateUserInfo
	 * finds a valid session, then the server login uses type 2 with the QQ openid.
	 */
	IUiListener loginListener = new BaseUiListener() {
        @Override
        protected void doComplete(JSONObject values) {
            initOpenidAndToken(values);
            updateUserInfo();
            try {
				// If the openid is missing, getString throws, the exception is printed and no
				// server login is attempted.
				String openId = values.getString("openid");
				login(2, null, null, null, openId);
			} catch (JSONException e) {
				e.printStackTrace();
			}
        }
    };
}

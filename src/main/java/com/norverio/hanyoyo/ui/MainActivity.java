package com.norverio.hanyoyo.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentTabHost;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jiguang.analytics.android.api.JAnalyticsInterface;

import com.google.gson.Gson;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.common.IdCard;
import com.norverio.hanyoyo.database.DBManager2;
import com.norverio.hanyoyo.fragment.CourseFragment2;
import com.norverio.hanyoyo.fragment.HomeFragment;
import com.norverio.hanyoyo.fragment.ProfileFragment;
import com.norverio.hanyoyo.fragment.TestFragment2;
import com.norverio.hanyoyo.response.PublicEditPersonResponData;
import com.norverio.hanyoyo.response.PublicVIPResponData;
import com.norverio.hanyoyo.utils.UpdateResponData;
import com.norverio.hanyoyo.utils.UpdateVersion;

import io.vov.vitamio.Vitamio;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class MainActivity extends BaseFragmentActivity {
	private FragmentTabHost mTabHost;
	@SuppressWarnings("rawtypes")
	private Class fragmentArray[] = { HomeFragment.class,
			CourseFragment2.class, TestFragment2.class, ProfileFragment.class };
	private int mImageViewArray[] = { R.drawable.tab_home_btn,
			R.drawable.tab_course_btn, R.drawable.tab_test_btn,
			R.drawable.tab_mycenter_btn };
	private int mTextviewArray[] = { R.string.tab_home, R.string.tab_course,
			R.string.tab_test, R.string.tab_mycenter };
	private LayoutInflater layoutInflater;
	public DBManager2 dbManager;
	private int currentTabIndex = 0;

	private UpdateVersion updateVersion;
	private UpdateResponData updateResponData;
	private boolean hascheck = false;
	private Dialog updateversionDialog;
	private ProgressDialog progressDialog;
	public static final int NEED_UPDATE_VERSION = 103;
	public static final int SHOW_DOWNLOAD_PROCESS = 104;
	public static final int FRESH_DOWNLOAD_PROCESS = 105;
	public static final int DISMISS_DOWNLOAD_PROCESS = 106;
	public static final int NEW_VERSION_APK_INSTALL = 107;
	public static final int UPDATE_APK_DOWNLOAD_FAILED = 108;

	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == NEED_UPDATE_VERSION) {
				Bundle bundle = msg.getData();
				updateResponData = (UpdateResponData) bundle
						.getSerializable("download_apkdata");
				updateversionDialog.show();
			} else if (msg.what == SHOW_DOWNLOAD_PROCESS) {
				progressDialog.show();
			} else if (msg.what == FRESH_DOWNLOAD_PROCESS) {
				Bundle bundle = msg.getData();
				int current_process = (Integer) bundle.get("current_process");
				int max_process = (Integer) bundle.get("max_process");
				float result = (float) current_process / (float) max_process;
				int finalresult = (int) (result * 100);
				progressDialog.setProgress(finalresult);
			} else if (msg.what == DISMISS_DOWNLOAD_PROCESS) {
				progressDialog.dismiss();
			} else if (msg.what == UPDATE_APK_DOWNLOAD_FAILED) {
				progressDialog.dismiss();
				Common.showToast(MainActivity.this, R.string.save,
						Gravity.CENTER);
			} else if (msg.what == NEW_VERSION_APK_INSTALL) {
				String apkpath = (String) msg.getData().get("update_apk_path");
				updateVersion.installApk(apkpath);
			}
		};
	};
	private BroadcastReceiver mBroadcastReceiver;
	private TextView new_message;

	private RelativeLayout user_info_layout, mainlayout;
	private EditText user_name_edittext, user_peopleid_edittext,
			user_schoolid_edittext;
	private TextView user_sex_edittext, user_birthday_edittext;
	private boolean isFirstShowUserinfo;
	private Button wangcheng_btn, hulue_btn;
	private SharedPreferences sp;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Vitamio.isInitialized(getApplicationContext());
		setContentView(R.layout.main_tab_layout);
		sp = getSharedPreferences("adminInfo",
				Context.MODE_PRIVATE);
		JAnalyticsInterface.onPageStart(this, getClass().getCanonicalName());
		dbManager = new DBManager2(this);
		dbManager.openDB();

		isFirstShowUserinfo = sp.getBoolean("isFirstShowUserinfo", true);

		initView();

		updateVersion = new UpdateVersion(this, mHandler);
		createUpdateVersionTipDialog();
		createProcessDialog();
		checkUpdateAPK();
		getUserVip();

		mBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.hanyouyou.message");
		registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	protected void onResume() {
		super.onResume();

		int noread = dbManager.queryNoReadMessage();
		if (noread > 0) {
			new_message.setVisibility(View.VISIBLE);

			if (noread > 9) {
				new_message.setText("n");
			} else {
				new_message.setText("" + noread);
			}
			try {
				ProfileFragment profileFragment = (ProfileFragment) this.getSupportFragmentManager().findFragmentByTag(getString(mTextviewArray[3]));
				profileFragment.updatemessageview(noread);
			} catch (Exception e) {
			}
		} else {
			new_message.setVisibility(View.INVISIBLE);
			try {
				ProfileFragment profileFragment = (ProfileFragment) this
						.getSupportFragmentManager().findFragmentByTag(
								getString(mTextviewArray[3]));
				profileFragment.updatemessageview(0);
			} catch (Exception e) {
			}

		}
	}

	private void getUserVip() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "getuservipdeadline");
		map.put("user_id", sp.getString("user_id", ""));
		try {
			FinalHttp fh = new FinalHttp();
			fh.post("https://api.example/index.php/Home/ApiRead/index", new StringEntity(new Gson().toJson(map), "UTF-8"), null, new AjaxCallBack<Object>() {
				@Override
				public void onSuccess(Object t) {
					super.onSuccess(t);

					String result = t.toString();
					PublicVIPResponData publicVIPResponData = new Gson().fromJson(result,
							PublicVIPResponData.class);
					if (publicVIPResponData.result) {
						SharedPreferences.Editor editor = sp.edit();
						editor.putString("user_vip_deadline",
								publicVIPResponData.user_vip_deadline);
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

	@Override
	protected void onDestroy() {
		JAnalyticsInterface.onPageEnd(this, getClass().getCanonicalName());
		try {
			unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
		}
		dbManager.closeDB();
		super.onDestroy();
	}

	private void checkUpdateAPK() {
		if (Common.isNetWorkConnected(this)) {
			if (!hascheck) {
				PackageManager manager = this.getPackageManager();
				PackageInfo info;
				try {
					info = manager.getPackageInfo(getPackageName(), 0);
					int apkcode = info.versionCode;
					updateVersion.checkUpdate(apkcode, false);
					hascheck = true;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
			}
		}
	}

	private void createProcessDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog
				.setMessage(getResources().getString(R.string.downloading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(100);
		progressDialog.setCancelable(false);
	}

	private void createUpdateVersionTipDialog() {
		updateversionDialog = new Dialog(this, R.style.dialog);
		View view = LayoutInflater.from(this).inflate(
				R.layout.update_version_tip, null);
		Button okButton = (Button) view.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (updateResponData != null) {
					if (!TextUtils.isEmpty(updateResponData.download_url)) {
						updateVersion
								.downloadNewVersion(updateResponData.download_url);
					}
				}
				updateversionDialog.dismiss();
			}
		});
		updateversionDialog.setContentView(view);
	}

	private void initView() {
		new_message = (TextView) this.findViewById(R.id.new_message);
		layoutInflater = LayoutInflater.from(this);

		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		final int count = fragmentArray.length;
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals(getString(mTextviewArray[0]))) {
					currentTabIndex = 0;
				} else if (tabId.equals(getString(mTextviewArray[1]))) {
					currentTabIndex = 1;
				} else if (tabId.equals(getString(mTextviewArray[2]))) {
					currentTabIndex = 2;
				} else if (tabId.equals(getString(mTextviewArray[3]))) {
					currentTabIndex = 3;
				}
			}
		});
		for (int i = 0; i < count; i++) {
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(mTextviewArray[i]))
					.setIndicator(getTabItemView(i));
			mTabHost.addTab(tabSpec, fragmentArray[i], null);
		}

		mainlayout = (RelativeLayout) this.findViewById(R.id.mainlayout);
		user_info_layout = (RelativeLayout) this
				.findViewById(R.id.user_info_layout);
		if (isFirstShowUserinfo
				&& TextUtils.isEmpty(sp.getString("student_id", ""))) {
			user_info_layout.setVisibility(View.VISIBLE);
			mainlayout.setVisibility(View.GONE);
		} else {
			user_info_layout.setVisibility(View.GONE);
			mainlayout.setVisibility(View.VISIBLE);
		}
		user_name_edittext = (EditText) this
				.findViewById(R.id.user_name_edittext);
		user_peopleid_edittext = (EditText) this
				.findViewById(R.id.user_peopleid_edittext);
		user_schoolid_edittext = (EditText) this
				.findViewById(R.id.user_schoolid_edittext);
		user_sex_edittext = (TextView) this
				.findViewById(R.id.user_sex_edittext);
		user_birthday_edittext = (TextView) this
				.findViewById(R.id.user_birthday_edittext);
		wangcheng_btn = (Button) this.findViewById(R.id.wangcheng_btn);
		hulue_btn = (Button) this.findViewById(R.id.hulue_btn);
		wangcheng_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				updateUserInfo();

				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isFirstShowUserinfo", false);
				editor.commit();
			}
		});
		hulue_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				user_info_layout.setVisibility(View.GONE);
				mainlayout.setVisibility(View.VISIBLE);

				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("isFirstShowUserinfo", false);
				editor.commit();
			}
		});
		// Fill in gender and birthday once a full 18-digit ID number is entered
		user_peopleid_edittext.addTextChangedListener(new TextWatcher() {

			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (temp.length() == 18) {
					user_sex_edittext.setText(IdCard.getGenderByIdCard(temp
							.toString()));
					Short nian = IdCard.getYearByIdCard(temp.toString());
					Short yue = IdCard.getMonthByIdCard(temp.toString());
					Short ri = IdCard.getDateByIdCard(temp.toString());
					user_birthday_edittext.setText(nian + "-" + yue + "-" + ri);
				}
			}
		});
	}

	private void updateUserInfo() {
		final String name = user_name_edittext.getText().toString();
		String sex = user_sex_edittext.getText().toString();
		String birthday = user_birthday_edittext.getText().toString();
		String studentid = user_schoolid_edittext.getText().toString();
		final String idcard = user_peopleid_edittext.getText().toString();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("op", "updatepersonalprofile");
		map.put("user_id", sp.getString("user_id", ""));
		if (!TextUtils.isEmpty(name)) {
			map.put("user_name", name);
			if (!TextUtils.isEmpty(sex)) {
				map.put("user_sex", sex);
				if (!TextUtils.isEmpty(birthday)) {
					map.put("user_birthday", birthday);
					if (!TextUtils.isEmpty(studentid)) {
						map.put("user_student_id", studentid);
						if (!TextUtils.isEmpty(idcard)) {
							try {
								if (Common.IDCardValidate(idcard)) {
									map.put("user_idcard_no", idcard);
								} else {
									Common.showToast(this,
											R.string.user_peopleid_error, Gravity.CENTER);
									return;
								}
							} catch (ParseException e) {
								Common.showToast(this,
										R.string.user_peopleid_error, Gravity.CENTER);
								e.printStackTrace();
								return;
							}

							this.startProgressDialog(
									MainActivity.this,
									getString(R.string.updateing));
							try {
								FinalHttp fh = new FinalHttp();
								fh.post("https://api.example/index.php/Home/ApiWrite/index", new StringEntity(
										new Gson().toJson(map), "UTF-8"), null,
										new AjaxCallBack<Object>() {
											@Override
											public void onSuccess(Object t) {
												super.onSuccess(t);

												user_info_layout
														.setVisibility(View.GONE);
												mainlayout
														.setVisibility(View.VISIBLE);
												MainActivity.this
														.stopProgressDialog();

												String result = t.toString();
												PublicEditPersonResponData responData = new Gson()
														.fromJson(
																result,
																PublicEditPersonResponData.class);
												if (responData.result) {
													SharedPreferences.Editor editor = sp
															.edit();
													editor.putString(
															"user_nick_name",
															name);
													editor.putString(
															"user_head_url",
															responData.user_head_icon);
													editor.commit();
												} else {
													Common.showToast(
															MainActivity.this,
															getString(R.string.update_userinfo_fail) + "，"
																	+ responData.errMsg,
															Gravity.CENTER);
												}
											}

											@Override
											public void onFailure(
													Throwable t,
													int errorNo,
													String strMsg) {
												super.onFailure(t, errorNo,
														strMsg);

												MainActivity.this
														.stopProgressDialog();
												Common.showToast(
														MainActivity.this,
														R.string.update_userinfo_fail,
														Gravity.CENTER);
												user_info_layout
														.setVisibility(View.GONE);
												mainlayout
														.setVisibility(View.VISIBLE);
											}
										});
							} catch (UnsupportedEncodingException e) {
								e.printStackTrace();
								this.stopProgressDialog();
								Common.showToast(MainActivity.this,
										R.string.update_userinfo_fail, Gravity.CENTER);
								user_info_layout.setVisibility(View.GONE);
								mainlayout.setVisibility(View.VISIBLE);
							}
						} else {
							Common.showToast(MainActivity.this,
									R.string.user_peopleid_hint, Gravity.CENTER);
						}
					} else {
						Common.showToast(MainActivity.this,
								R.string.user_schoolid_hint, Gravity.CENTER);
					}
				} else {
					Common.showToast(MainActivity.this,
							R.string.user_birthday_hint, Gravity.CENTER);
				}
			} else {
				Common.showToast(MainActivity.this, R.string.user_sex_hint,
						Gravity.CENTER);
			}
		} else {
			Common.showToast(MainActivity.this, R.string.user_name_hint,
					Gravity.CENTER);
		}
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tab_item_view, null);

		ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
		imageView.setImageResource(mImageViewArray[index]);

		TextView textView = (TextView) view.findViewById(R.id.textview);
		textView.setText(mTextviewArray[index]);

		return view;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	public class MyBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if ("com.hanyouyou.message".equals(intent.getAction())) {
				int noread = dbManager.queryNoReadMessage();
				if (noread > 0) {
					new_message.setVisibility(View.VISIBLE);
					if (noread > 9) {
						new_message.setText("n");
					} else {
						new_message.setText("" + noread);
					}
					try {
						ProfileFragment profileFragment = (ProfileFragment) MainActivity.this
								.getSupportFragmentManager().findFragmentByTag(
										getString(mTextviewArray[3]));
						profileFragment.updatemessageview(noread);
					} catch (Exception e) {
					}
				} else {
					new_message.setVisibility(View.INVISIBLE);
					try {
						ProfileFragment profileFragment = (ProfileFragment) MainActivity.this
								.getSupportFragmentManager().findFragmentByTag(
										getString(mTextviewArray[3]));
						profileFragment.updatemessageview(0);
					} catch (Exception e) {
					}
				}
			}
		}
	}
}

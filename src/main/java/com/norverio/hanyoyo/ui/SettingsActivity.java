/*
 * Settings screen that shows the cache size and the installed version name, and offers back, clear
 * cache, check for update and log out. An update check passes the installed versionCode to
 * UpdateVersion. UpdateVersion reports back through mHandler with the message codes declared here.
 * The handler shows the update tip dialog, shows and advances the download progress dialog, and
 * hands the downloaded APK to installApk. Both dialogs are built in onCreate, before any handler
 * message can ask to show them.
 */
package com.norverio.hanyoyo.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.utils.DataCleanManager;
import com.norverio.hanyoyo.utils.UpdateResponData;
import com.norverio.hanyoyo.utils.UpdateVersion;

public class SettingsActivity extends BaseActivity {

	private ImageView back_img;
	private TextView clear_txt;
	private TextView version_check_txt;
	private TextView logout_txt;
	private RelativeLayout clear_layout;
	private RelativeLayout version_check_layout;

	private ProgressDialog progressDialog;
	private UpdateVersion updateVersion;
	private UpdateResponData updateResponData;
	private Dialog updateversionDialog;
	/**
	 * Set once a check has started, so later taps on the version row do nothing while this
	 * activity instance lives.
	 */
	private boolean hascheck = false;
	// 需要更新
	public static final int NEED_UPDATE_VERSION = 103;
	// 显示下载进度
	public static final int SHOW_DOWNLOAD_PROCESS = 104;
	// 更新下载进度
	public static final int FRESH_DOWNLOAD_PROCESS = 105;
	// 下载完成，隐藏进度
	public static final int DISMISS_DOWNLOAD_PROCESS = 106;
	// 新版本下载完成，移交安装apk
	public static final int NEW_VERSION_APK_INSTALL = 107;
	// apk更新下载失败
	public static final int UPDATE_APK_DOWNLOAD_FAILED = 108;

	private SharedPreferences sp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings);
		initView();
		// initView only registers listeners, and sp is first read on a logout click, so assigning
		// it after initView still works.
		sp = getSharedPreferences("adminInfo", MODE_PRIVATE);

		// mHandler is a field initializer and is set before onCreate runs. The tip and progress
		// dialogs built next must exist before the handler receives NEED_UPDATE_VERSION or
		// SHOW_DOWNLOAD_PROCESS.
		updateVersion = new UpdateVersion(SettingsActivity.this, mHandler);
		createUpdateVersionTipDialog();
		createProcessDialog();
	}

	/**
	 * 检查APK是否有新版本
	 */
	private void checkUpdateAPK() {
		// Without a network, or after an earlier check, the tap does nothing and shows no message.
		if (Common.isNetWorkConnected(SettingsActivity.this) && !hascheck) {
			PackageManager manager = getPackageManager();
			try {
				PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
				int apkcode = info.versionCode;
				updateVersion.checkUpdate(apkcode, true);
				// hascheck becomes true only if checkUpdate returns without the package lookup
				// throwing.
				hascheck = true;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 创建下载进度对话框
	 */
	private void createProcessDialog() {
		progressDialog = new ProgressDialog(SettingsActivity.this);
		progressDialog.setMessage(SettingsActivity.this.getResources().getString(R.string.downloading));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setProgress(100);
		// Not cancelable, so only the handler closes it, on DISMISS_DOWNLOAD_PROCESS or
		// UPDATE_APK_DOWNLOAD_FAILED.
		progressDialog.setCancelable(false);
	}

	/**
	 * 创建更新版本提示对话框
	 */
	private void createUpdateVersionTipDialog() {
		updateversionDialog = new Dialog(SettingsActivity.this, R.style.dialog);
		View view = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.update_version_tip, null);
		Button okButton = (Button) view.findViewById(R.id.ok_button);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The download starts only if the last NEED_UPDATE_VERSION message carried data
				// with a non-empty URL; the dialog closes either way.
				if (updateResponData != null && !TextUtils.isEmpty(updateResponData.download_url)) {
					updateVersion.downloadNewVersion(updateResponData.download_url);
				}
				updateversionDialog.dismiss();

			}
		});
		updateversionDialog.setContentView(view);

	}

	/**
	 * initView
	 */
	private void initView() {
		back_img = (ImageView) findViewById(R.id.back_img);
		clear_txt = (TextView) findViewById(R.id.clear_txt);
		version_check_txt = (TextView) findViewById(R.id.version_check_txt);
		logout_txt = (TextView) findViewById(R.id.logout_txt);
		clear_layout = (RelativeLayout) findViewById(R.id.clear_layout);
		version_check_layout = (RelativeLayout) findViewById(R.id.version_check_layout);
		clear_layout.setOnClickListener(onClickListener);
		version_check_layout.setOnClickListener(onClickListener);
		back_img.setOnClickListener(onClickListener);
		logout_txt.setOnClickListener(onClickListener);
		try {
			// If measuring the cache throws, the label keeps its text from the layout.
			clear_txt.setText(DataCleanManager.getTotalCacheSize(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		version_check_txt.setText(getString(R.string.current_version) + getVersion());
	}

	private String getVersion() {
		// Starts with the error string, so that string is what is shown if the package lookup
		// fails.
		String versionName = getResources().getString(R.string.Version_number_is_wrong);
		PackageManager pm = getPackageManager();
		try {
			PackageInfo packinfo = pm.getPackageInfo(getPackageName(), 0);
			versionName = packinfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}

	private View.OnClickListener onClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_img:
				finish();
				break;
			case R.id.clear_layout:
				// Cleaning runs synchronously on the UI thread between showing and hiding the
				// progress dialog, and the size label is then measured again.
				startProgressDialog(SettingsActivity.this, getString(R.string.clearing));
				DataCleanManager.cleanApplicationData(SettingsActivity.this, null);
				stopProgressDialog();
				Common.showToast(SettingsActivity.this, R.string.clear_finish, Gravity.BOTTOM);
				try {
					clear_txt.setText(DataCleanManager.getTotalCacheSize(SettingsActivity.this));
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.version_check_layout:
				checkUpdateAPK();
				break;
			case R.id.logout_txt:
				// 将保存的登录信息清空
				SharedPreferences.Editor editor = sp.edit();
				editor.remove("user_nick_name");
				editor.remove("user_account");
				editor.remove("user_id");
				editor.remove("gonggao_id");
				editor.commit();
				Intent intent = new Intent(SettingsActivity.this, LoginRegisterActivity.class);
				// NEW_TASK together with CLEAR_TASK empties the back stack, so Back from the login
				// screen cannot return to screens opened before logout.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				startActivity(intent);
				finish();
				break;
			default:
				break;

			}

		}
	};

	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// The message codes and bundle keys read below must match what UpdateVersion sends.
			if (msg.what == NEED_UPDATE_VERSION) {
				Bundle bundle = msg.getData();
				updateResponData = (UpdateResponData) bundle.getSerializable("download_apkdata");
				updateversionDialog.show();
			} else if (msg.what == SHOW_DOWNLOAD_PROCESS) { // 显示下载进度
				progressDialog.show();
			} else if (msg.what == FRESH_DOWNLOAD_PROCESS) { // 刷新下载进度
				Bundle bundle = msg.getData();
				int current_process = (Integer) bundle.get("current_process");
				int max_process = (Integer) bundle.get("max_process");
				// Float division avoids integer division, which would give 0 until the download
				// completes. For example, 512 of 2048 gives 0.25 and a progress value of 25.
				float result = ((float) current_process / (float) max_process);
				int finalresult = (int) (result * 100);
				progressDialog.setProgress(finalresult);
			} else if (msg.what == DISMISS_DOWNLOAD_PROCESS) { // 隐藏下载进度
				progressDialog.dismiss();
			} else if (msg.what == UPDATE_APK_DOWNLOAD_FAILED) {
				progressDialog.dismiss();
				Common.showToast(SettingsActivity.this, R.string.save, Gravity.CENTER);
			} else if (msg.what == NEW_VERSION_APK_INSTALL) {
				Bundle bundle = msg.getData();
				String apkpath = (String) bundle.get("update_apk_path");
				// The bundle's update_apk_path string is passed unchanged to installApk.
				updateVersion.installApk(apkpath);
			}

		};
	};

}

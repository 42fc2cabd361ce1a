/*
 * Checks a server for a newer app version, downloads the package on a background thread and opens
 * the system installer for it. Progress is reported through the Handler given to the constructor
 * as messages with integer what codes, so the owner of that Handler drives any dialog and decides
 * when to call downloadNewVersion and installApk. A downloaded file is kept only if it names this
 * app's package and carries the same signatures as the installed copy, and installApk repeats that
 * check before launching. Files are saved under DOWNLOAD_SAVE_PATH, which is chosen once at
 * construction.
 */
package com.norverio.hanyoyo.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;

import com.google.gson.Gson;
import com.norverio.hanyoyo.R;
import com.norverio.hanyoyo.common.Common;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import net.android.tools.afinal.FinalHttp;
import net.android.tools.afinal.http.AjaxCallBack;

import org.apache.http.entity.StringEntity;

public class UpdateVersion {
    private Context mContext;
    private Handler mHandler;
    /**
     * External storage root when it is mounted, otherwise a subfolder of the app's internal cache;
     * fixed for the object's life even if the mount state changes later.
     */
    public String DOWNLOAD_SAVE_PATH;

    public UpdateVersion(Context context, Handler handler) {
        this.mContext = context;
        this.mHandler = handler;

        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            DOWNLOAD_SAVE_PATH = Environment.getExternalStorageDirectory().getPath();
        } else {
            DOWNLOAD_SAVE_PATH = context.getCacheDir().getPath() + File.separator + "IntelligentLightdownload";
        }
    }

    /**
     * isFromMine decides whether the "already newest" and parse-error toasts appear; without it
     * those outcomes are silent.
     */
    public void checkUpdate(int current_version_code, final boolean isFromMine) {
        FinalHttp finalHttp = new FinalHttp();

        Map<String, Object> checkupdateParamMap = new HashMap<String, Object>();
        checkupdateParamMap.put("op", "checkupdate");
        checkupdateParamMap.put("apk_versioncode", current_version_code);
        checkupdateParamMap.put("package_name", mContext.getPackageName());

        String checkupdate_json = new Gson().toJson(checkupdateParamMap);

        try {
            StringEntity checkupdateEntity = new StringEntity(checkupdate_json, "UTF-8");
            finalHttp.post("https://api.example/index.php/Home/ApiRead/index", checkupdateEntity, null, new AjaxCallBack<Object>() {

                @Override
                public void onSuccess(Object t) {
                    super.onSuccess(t);
                    try {
                        String result = t.toString();
                        Log.e("water", "check result = " + result);
                        Gson gson = new Gson();
                        UpdateResponData checkupdate_resData = gson.fromJson(result, UpdateResponData.class);
                        // All three conditions must hold; a true has_update with an empty
                        // download_url is treated like no update.
                        if (checkupdate_resData.result && checkupdate_resData.has_update && !TextUtils.isEmpty(checkupdate_resData.download_url)) {
                            Message msg = new Message();
                            msg.what = 103;
                            Bundle bundle = new Bundle();
                            // The whole reply object goes into the Bundle under download_apkdata,
                            // which is why UpdateResponData is Serializable.
                            bundle.putSerializable("download_apkdata", checkupdate_resData);
                            msg.setData(bundle);
                            mHandler.sendMessage(msg);
                        }else if (isFromMine) {
                            Common.showToast(mContext, R.string.current_version_isnewest, Gravity.CENTER);
                        }
                    } catch (Exception e) {
                        if (isFromMine) {
                            Common.showToast(mContext, R.string.connect_failuer_toast, Gravity.CENTER);
                        }
                    }
                }

                @Override
                public void onFailure(Throwable t, int errorNo, String strMsg) {
                    // Transport failures show nothing, even when isFromMine is set.
                    super.onFailure(t, errorNo, strMsg);
                }
            });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    public void downloadNewVersion(final String download_url) {
        Message msg = new Message();//弹出dialog
        msg.what = 104;
        mHandler.sendMessage(msg);

        // The network read runs off the calling thread; all reporting goes back through mHandler.
        new Thread(new Runnable() {
            public void run() {
                downloadImpl(download_url);
            }
        }).start();
    }

    private void downloadImpl(String download_url) {
        HttpURLConnection conn = null;
        FileOutputStream fos = null;
        InputStream is = null;

        int loadProcess = 0;

        String[] download_url_s = download_url.split("/");
        // The file name is the last path segment: a URL ending in /app/new.apk saves to
        // DOWNLOAD_SAVE_PATH/new.apk.
        String filepath = DOWNLOAD_SAVE_PATH + File.separator + download_url_s[download_url_s.length - 1];

        try {
            URL url = new URL(download_url);
            conn = (HttpURLConnection) url.openConnection();
            is = conn.getInputStream();
            // getContentLength is -1 when the server sends no length, so max_process may be -1 in
            // progress messages.
            int max_process = conn.getContentLength();

            if (new File(filepath).exists()) {
                new File(filepath).delete();
            }

            File dir = new File(DOWNLOAD_SAVE_PATH);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            byte[] buf = new byte[1024];
            File file = new File(filepath);
            fos = new FileOutputStream(file);
            int len = 0;

            // Sends one progress message per chunk read, with the running byte total; e.g. reads
            // of 1024, 1024 and 500 bytes report 1024, 2048 and 2548.
            while ((len = is.read(buf)) != -1) {
                loadProcess += len;
                Message msg = new Message();
                msg.what = 105;
                Bundle bundle = new Bundle();
                bundle.putInt("current_process", loadProcess);
                bundle.putInt("max_process", max_process);
                msg.setData(bundle);
                mHandler.sendMessage(msg);

                fos.write(buf, 0, len);
            }
            fos.flush();
            fos.close();
            // Nulled so the finally block does not close it a second time.
            fos = null;

            // The stream is closed before this check so the package manager reads a complete file;
            // a mismatched file is deleted and its path is never reported.
            if (!isSignedAsInstalledPackage(filepath)) {
                file.delete();
                mHandler.sendEmptyMessage(108); // dismiss Dialog
                return;
            }

            // 106 is sent first, then 107 carrying the saved path, so the handler receives them in
            // that order.
            mHandler.sendEmptyMessage(106);

            Message apkpath_msg = new Message();//put update_apk path
            apkpath_msg.what = 107;
            Bundle apkpath_bundle = new Bundle();
            apkpath_bundle.putString("update_apk_path", filepath);
            apkpath_msg.setData(apkpath_bundle);
            mHandler.sendMessage(apkpath_msg);

        } catch (Exception e) {
            // Any error in connecting, reading or writing ends here; a partly written file stays
            // on disk until the next download of the same name deletes it.
            mHandler.sendEmptyMessage(108); // dismiss Dialog
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }

            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns true only when the archive parses, has at least one signature, names this app's
     * package, and its signature array equals the installed one element by element; a missing
     * installed package also gives false.
     */
    private boolean isSignedAsInstalledPackage(String apkPath) {
        try {
            PackageManager pm = mContext.getPackageManager();
            PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkPath, PackageManager.GET_SIGNATURES);
            if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0
                    || !mContext.getPackageName().equals(archiveInfo.packageName)) {
                return false;
            }
            PackageInfo installedInfo = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_SIGNATURES);
            return Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public void installApk(String update_apkPath) {
        // Checked again here because installApk accepts any path, not only one produced by
        // downloadImpl; a failing file is ignored without notice.
        if (!isSignedAsInstalledPackage(update_apkPath)) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK is required because mContext may not be an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        intent.setDataAndType(Uri.fromFile(new File(update_apkPath)), "application/vnd.android.package-archive");
        mContext.startActivity(intent);
    }
}

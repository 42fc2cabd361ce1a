/*
 * Gives FragmentActivity subclasses the same progress-dialog helpers as the plain base activity. A
 * single ProgressDialog is built on first use with the context passed in, reused with a new
 * message on later calls, and dismissed in onDestroy.
 */
package com.norverio.hanyoyo.ui;

import android.app.ProgressDialog;
import android.content.Context;
import android.support.v4.app.FragmentActivity;

public class BaseFragmentActivity extends FragmentActivity {
	private ProgressDialog progressDialog;

	public void startProgressDialog(Context context, String message) {
		if (isFinishing()) {
			return;
		}
		// Outside touches never cancel it, so only stopProgressDialog or onDestroy closes it.
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(context);
			progressDialog.setCanceledOnTouchOutside(false);
		}
		progressDialog.setMessage(message);
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	public void stopProgressDialog() {
		if (progressDialog != null && progressDialog.isShowing()) {
			try {
				progressDialog.dismiss();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onDestroy() {
		stopProgressDialog();
		super.onDestroy();
	}
}

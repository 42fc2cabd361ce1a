// Stand-in for afinal's AjaxCallBack: the callback FinalHttp answers on the main thread.
package net.android.tools.afinal.http;

public class AjaxCallBack<T> {

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	public boolean isProgress() {
		return true;
	}

	/** Kept for the app's override; FinalHttp reports no progress. */
	public AjaxCallBack<T> progress(boolean progress, int rate) {
		return this;
	}
}

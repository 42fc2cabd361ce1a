// Stand-in for afinal's AjaxCallBack: the callback FinalHttp answers on the main thread.
package net.android.tools.afinal.http;

public class AjaxCallBack<T> {

	private boolean progress = true;
	private int rate = 1000;

	public void onStart() {
	}

	public void onLoading(long count, long current) {
	}

	public void onSuccess(T t) {
	}

	public void onFailure(Throwable t, int errorNo, String strMsg) {
	}

	public boolean isProgress() {
		return progress;
	}

	public int getRate() {
		return rate;
	}

	/** progress: whether onLoading is called; rate: at most one onLoading per this many ms */
	public AjaxCallBack<T> progress(boolean progress, int rate) {
		this.progress = progress;
		this.rate = rate;
		return this;
	}
}

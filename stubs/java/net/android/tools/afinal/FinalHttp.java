// Stand-in for afinal's FinalHttp: HTTP requests with HttpURLConnection on a background thread, answers on the main thread.
package net.android.tools.afinal;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import net.android.tools.afinal.http.AjaxCallBack;
import net.android.tools.afinal.http.AjaxParams;

import org.apache.http.HttpEntity;

public class FinalHttp {

	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});

	/** Posts the entity's bytes; contentType null means the entity's own type. The answer is the body as a String. */
	public void post(String url, HttpEntity entity, String contentType, AjaxCallBack<? extends Object> callBack) {
		if (contentType == null && entity != null && entity.getContentType() != null) {
			contentType = entity.getContentType().getValue();
		}
		request(url, entity, null, contentType, null, callBack);
	}

	/** A form post (application/x-www-form-urlencoded). The answer is the body as a String. */
	public void post(String url, AjaxParams params, AjaxCallBack<? extends Object> callBack) {
		byte[] form;
		try {
			form = (params == null ? "" : params.toString()).getBytes("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		request(url, null, form, "application/x-www-form-urlencoded; charset=UTF-8", null, callBack);
	}

	/** A GET; the answer is the body as a String. */
	public void get(String url, AjaxCallBack<? extends Object> callBack) {
		request(url, null, null, null, null, callBack);
	}

	/** A GET written to the file target; the answer is that File. */
	public void download(String url, String target, AjaxCallBack<File> callBack) {
		request(url, null, null, null, new File(target), callBack);
	}

	private void request(final String url, final HttpEntity entity, final byte[] form, final String contentType,
			final File target, AjaxCallBack<? extends Object> cb) {
		@SuppressWarnings("unchecked")
		final AjaxCallBack<Object> callBack = (AjaxCallBack<Object>) cb;
		final Handler handler = new Handler(Looper.getMainLooper());
		callBack.onStart();
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = (HttpURLConnection) new URL(url).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(30000);
					if (entity != null || form != null) {
						conn.setRequestMethod("POST");
						conn.setDoOutput(true);
						if (contentType != null) {
							conn.setRequestProperty("Content-Type", contentType);
						}
						OutputStream out = conn.getOutputStream();
						if (entity != null) {
							entity.writeTo(out);
						} else {
							out.write(form);
						}
						out.close();
					}
					int code = conn.getResponseCode();
					// Any status outside 200 to 299 reaches onFailure with errorNo 0, whereas
					// afinal passes the HTTP status code as errorNo.
					if (code < 200 || code >= 300) {
						throw new IOException("HTTP " + code);
					}
					InputStream in = conn.getInputStream();
					OutputStream out = target != null ? new FileOutputStream(target) : new ByteArrayOutputStream();
					try {
						byte[] buf = new byte[8192];
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
						}
					} finally {
						out.close();
						in.close();
					}
					final Object result = target != null ? target
							: new String(((ByteArrayOutputStream) out).toByteArray(), charset(conn.getContentType()));
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onSuccess(result);
						}
					});
				} catch (final Exception e) {
					if (target != null) {
						target.delete();
					}
					handler.post(new Runnable() {
						@Override
						public void run() {
							callBack.onFailure(e, 0, e.toString());
						}
					});
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	private static String charset(String contentType) {
		if (contentType != null) {
			for (String part : contentType.split(";")) {
				part = part.trim();
				if (part.toLowerCase().startsWith("charset=")) {
					return part.substring(8).replace("\"", "").trim();
				}
			}
		}
		return "UTF-8";
	}
}

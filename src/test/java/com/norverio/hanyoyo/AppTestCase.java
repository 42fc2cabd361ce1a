package com.norverio.hanyoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TabHost;
import android.widget.TextView;

import backend.StandInServer;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.google.gson.JsonObject;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.ui.MainActivity;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Base of the job tests: the stand-in server, a fresh user, waiting for answers, following screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
	public static final String PASSWORD = "123456";
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 1000000));

	@BeforeClass
	public static void startServer() throws Exception {
		StandInServer.start();
	}

	/** Posts a JSON request to the stand-in server as the app does (for a test's setup only). */
	public static JsonObject post(String json) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://api.example/index.php/Home/ApiRead/index").openConnection();
		c.setDoOutput(true);
		c.setRequestMethod("POST");
		OutputStream out = c.getOutputStream();
		out.write(json.getBytes("UTF-8"));
		out.close();
		InputStream in = c.getInputStream();
		String body = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		in.close();
		return new Gson().fromJson(body, JsonObject.class);
	}

	/** Keeps the stand-in server, which answers one request at a time, on a request whose body has not come: the app's requests wait until the returned socket is closed. */
	public static Socket busyServer() throws Exception {
		Socket busy = new Socket("127.0.0.1", Integer.getInteger("http.proxyPort"));
		busy.getOutputStream().write(("POST http://api.example/index.php/Home/ApiRead/index HTTP/1.1\r\nHost: api.example\r\n"
				+ "Content-Length: 99\r\n\r\n").getBytes("UTF-8"));
		return busy;
	}

	/** A new unregistered 11-digit mobile number. */
	public static String newPhone() {
		return String.format("139%08d", PHONES.incrementAndGet() % 100000000);
	}

	/** Registers a new phone with the check code the server made for it; returns the phone. */
	public static String newUser() throws Exception {
		String phone = newPhone();
		post("{\"op\":\"getCheckcode\",\"mobile\":\"" + phone + "\",\"type\":1}");
		JsonObject r = post("{\"op\":\"userRegistered\",\"user_account\":\"" + phone + "\",\"check_code\":\""
				+ StandInServer.checkCode(phone) + "\",\"password\":\"" + PASSWORD + "\"}");
		assertEquals(r.toString(), true, r.get("result").getAsBoolean());
		return phone;
	}

	/** Registers and logs in a new user, stored in adminInfo as the app's login does; returns the user_id. */
	public static String loggedIn() throws Exception {
		String phone = newUser();
		JsonObject r = post("{\"op\":\"userLogin\",\"login_type\":0,\"user_account\":\"" + phone
				+ "\",\"password\":\"" + PASSWORD + "\"}");
		Common.saveUserAccount(prefs(), phone, PASSWORD, str(r, "user_id"), str(r, "user_name"),
				str(r, "user_head_icon"), str(r, "vip_due_time"), str(r, "hyy_number"), str(r, "id_card"),
				str(r, "student_id"));
		return str(r, "user_id");
	}

	private static String str(JsonObject o, String key) {
		return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("adminInfo", Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds (answers arrive from other threads), at most 10 s. */
	public static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out waiting for " + what);
			}
			Thread.sleep(20);
		}
	}

	/** Runs the steps with the stand-in server out of reach over the scheme ("http" or "https"), as without a network. */
	public static void offline(String scheme, Callable<?> steps) throws Exception {
		String serverPort = System.getProperty(scheme + ".proxyPort");
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		closed.close();
		System.setProperty(scheme + ".proxyPort", String.valueOf(closed.getLocalPort()));
		try {
			steps.call();
		} finally {
			System.setProperty(scheme + ".proxyPort", serverPort);
		}
	}

	/** Scrolls the list to its end with a finger if it is not there, then pulls it up past its end. */
	public static void pullUp(View pull) {
		GridView grid = ((PullToRefreshGridView) pull).getRefreshableView();
		for (int i = 0; i < 5 && (grid.getLastVisiblePosition() < grid.getCount() - 1
				|| grid.getChildAt(grid.getChildCount() - 1).getBottom() > grid.getHeight() - grid.getPaddingBottom()); i++) {
			drag(pull);
		}
		drag(pull);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));// the list waits a second before it says there is no more
	}

	private static void drag(View view) {
		long t = SystemClock.uptimeMillis();
		float[] ys = { 400, 380, 340, 300, 250, 150 };
		for (int i = 0; i < ys.length; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			MotionEvent e = MotionEvent.obtain(t, t + i * 50, action, 100, ys[i], 0);
			view.dispatchTouchEvent(e);
			e.recycle();
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void waitForToast(final String part) throws Exception {
		waitFor("a toast with \"" + part + "\"", () -> {
			String toast = ShadowToast.getTextOfLatestToast();
			return toast != null && toast.contains(part);
		});
	}

	/** Checks that the activity started the given screen, and starts it. */
	public static <T extends Activity> T next(Activity from, Class<T> screen) {
		return nextController(from, screen).get();
	}

	/** As next(), keeping the controller to pause and resume the screen. */
	public static <T extends Activity> ActivityController<T> nextController(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no screen started from " + from.getClass().getSimpleName(), intent);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return launch(screen, intent);
	}

	/** The main screen, past the first-run profile overlay (skipped). */
	public static MainActivity main() {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.hulue_btn);
		return main;
	}

	/** MainActivity as the user sees it after skipping the first-run panel, on its Profile tab. */
	public static MainActivity profileTab() throws Exception {
		final MainActivity main = main();
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		waitFor("the profile tab", () -> main.findViewById(R.id.personprofile_layout) != null);
		return main;
	}

	/** Opens the Profile tab, clicks one of its rows and follows to the screen it opens. */
	public static <T extends Activity> T fromProfileTab(int row, Class<T> screen) throws Exception {
		MainActivity main = profileTab();
		click(main, row);
		return next(main, screen);
	}

	/** Opens a tab and goes back home at once, before its categories come; returns to it once they have come. */
	public static void leaveBeforeLoaded(MainActivity main, int tab) throws Exception {
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		tabs.setCurrentTab(tab);
		String tag = tabs.getCurrentTabTag();
		tabs.setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		final Fragment left = main.getSupportFragmentManager().findFragmentByTag(tag);
		waitFor("the categories", () -> !left.getChildFragmentManager().getFragments().isEmpty());
		tabs.setCurrentTab(tab);
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static <T extends Activity> T start(Class<T> screen) {
		return start(screen, new Intent(RuntimeEnvironment.getApplication(), screen));
	}

	public static <T extends Activity> T start(Class<T> screen, Intent intent) {
		return launch(screen, intent).get();
	}

	private static <T extends Activity> ActivityController<T> launch(Class<T> screen, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static void click(Activity a, int id) {
		View v = a.findViewById(id);
		assertNotNull("no view " + id, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/** The question page shown now: the pager's child whose counter reads "n/N" for the current item. */
	public static View page(Activity a) {
		ViewPager pager = (ViewPager) a.findViewById(R.id.vote_submit_viewpager);
		String counter = (pager.getCurrentItem() + 1) + "/" + pager.getAdapter().getCount();
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (counter.equals(text(pager.getChildAt(i), R.id.activity_prepare_test_totalTv))) {
				return pager.getChildAt(i);
			}
		}
		throw new AssertionError("no page " + counter);
	}

	/** Clicks the options whose letters are given (e.g. "AC") on the page shown. */
	public static void choose(Activity a, String letters) {
		ViewGroup rows = (ViewGroup) page(a).findViewById(R.id.activity_prepare_test_radioBtnLayout);
		for (char letter : letters.toCharArray()) {
			for (int i = 0; i < rows.getChildCount(); i++) {
				if (text(rows.getChildAt(i), R.id.vote_submit_select_text_e).startsWith(letter + ":")) {
					rows.getChildAt(i).performClick();
				}
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static void nextQuestion(Activity a) {
		page(a).findViewById(R.id.activity_prepare_test_nextLayout).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Answers the pages from the one shown on, one string of letters a page, pressing next (submit on the last). */
	public static void answer(Activity a, String... pages) {
		for (String letters : pages) {
			choose(a, letters);
			nextQuestion(a);
		}
	}
}

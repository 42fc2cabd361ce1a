/*
 * Tests daily sign-in, points, VIP status, VIP codes, VIP recharge and paid content, mostly by
 * clicking through screens and polling with waitFor until server answers show up as text. Payment
 * answers come from the static fields PayTask.result and WXAPIFactory.payErrCode. One test swaps
 * them by reflection and restores them in finally. VIP state is checked through the
 * user_vip_deadline preference, the buy button and price of video 4, and the VipActivity status.
 * paidVideo, choosePackage and payAndExpect open the paid video, pick one of exactly three
 * packages, and pay with one way until a toast confirms the result.
 */
package com.norverio.hanyoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.norverio.hanyoyo.ui.AgreementActivity;
import com.norverio.hanyoyo.ui.MainActivity;
import com.norverio.hanyoyo.ui.PayForActivity;
import com.norverio.hanyoyo.ui.RechargeActivity;
import com.norverio.hanyoyo.ui.ScoreActivity;
import com.norverio.hanyoyo.ui.SignActivity;
import com.norverio.hanyoyo.ui.VideoDetailActivity;
import com.norverio.hanyoyo.ui.VipActivity;
import com.norverio.hanyoyo.ui.VipCodeActivity;
import com.norverio.hanyoyo.wxapi.WXPayEntryActivity;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J34-J39: daily sign-in, points, VIP, VIP code, buying VIP and buying content. */
public class PointsVipTest extends AppTestCase {

	@Test
	public void signInFromTheHomeTileMarksTodayAndRefusesASecondTimeTheSameDay() throws Exception {
		loggedIn();
		final MainActivity main = start(MainActivity.class);
		// Each poll builds a fresh view for the first child of the first group and clicks its
		// sign-in tile; polling stops once a started activity is queued.
		waitFor("the home tiles", () -> {
			ExpandableListAdapter a = ((PullToRefreshExpandableListView) main.findViewById(R.id.home_listview))
					.getRefreshableView().getExpandableListAdapter();
			if (a == null || a.getGroupCount() == 0) {
				return false;
			}
			View top = a.getChildView(0, 0, false, null, (ExpandableListView) null);
			top.findViewById(R.id.qiandao_layout).performClick();
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		final SignActivity sign = next(main, SignActivity.class);
		// This user starts at 0 points, so the first sign-in can be checked as exactly 10.
		waitFor("the score", () -> "0".equals(text(sign.getWindow().getDecorView(), R.id.score_txt)));
		click(sign, R.id.btn_signIn);
		waitForToast("签到成功");
		waitFor("the streak and the points", () -> "1".equals(text(sign.getWindow().getDecorView(), R.id.qiandao_day_txt))
				&& "10".equals(text(sign.getWindow().getDecorView(), R.id.score_txt)));
		assertEquals(View.VISIBLE, sign.findViewById(R.id.finish_layout).getVisibility());
		assertEquals("获得10积分", text(sign.getWindow().getDecorView(), R.id.finish_score_txt));
		// todayCell finds today's cell by its day number and colour; once signed, that cell's
		// background is no longer a plain ColorDrawable.
		assertFalse(todayCell(sign).getBackground() instanceof ColorDrawable);
		click(sign, R.id.left_img);
		Calendar last = Calendar.getInstance();
		last.add(Calendar.MONTH, -1);
		// Calendar.MONTH is zero-based, so 1 is added; in January, add(MONTH, -1) rolls the year
		// back too, giving the previous year and month 12.
		assertEquals(last.get(Calendar.YEAR) + "年" + (last.get(Calendar.MONTH) + 1) + "月",
				text(sign.getWindow().getDecorView(), R.id.popupwindow_calendar_month));
		click(sign, R.id.right_img);
		// After going back to this month, the redrawn grid must still mark today.
		assertFalse(todayCell(sign).getBackground() instanceof ColorDrawable);

		// The toast is reset so the refusal read next comes from the second click only.
		ShadowToast.reset();
		click(sign, R.id.btn_signIn);
		assertEquals("今日已签，明日继续", ShadowToast.getTextOfLatestToast());

		// A new SignActivity must rebuild the streak and the signed mark from what was stored,
		// then refuse a second sign-in for today.
		final SignActivity again = start(SignActivity.class);
		waitFor("the stored sign day", () -> "1".equals(text(again.getWindow().getDecorView(), R.id.qiandao_day_txt)));
		assertFalse(todayCell(again).getBackground() instanceof ColorDrawable);
		ShadowToast.reset();
		click(again, R.id.btn_signIn);
		assertEquals("今日已签，明日继续", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void streakCountsConsecutiveDaysBackFromTodayOnly() throws Exception {
		// the server signs today only, so earlier days are marks in the screen's own list
		assertStreak(1, 6, "7", 40);
		// Marking days 1 to 6 before today gives seven days in a row worth 40 points, and days 1
		// to 29 give thirty worth 310.
		assertStreak(1, 29, "30", 310);
		// Starting at day 2 leaves yesterday unmarked, so the gap cuts the streak to today alone:
		// 1 day and 10 points.
		assertStreak(2, 6, "1", 10);
	}

	/** Marks the days from first to last before today, signs in today and checks the streak and its points. */
	private void assertStreak(int first, int last, final String streak, int points) throws Exception {
		loggedIn();
		final SignActivity sign = start(SignActivity.class);
		@SuppressWarnings("unchecked")
		List<String> marks = (List<String>) field(SignActivity.class, "list").get(sign);
		for (int d = first; d <= last; d++) {
			marks.add(day(-d));
		}
		click(sign, R.id.btn_signIn);
		waitFor("a streak of " + streak, () -> streak.equals(text(sign.getWindow().getDecorView(), R.id.qiandao_day_txt)));
		assertEquals("已成功签到" + streak + "天", text(sign.getWindow().getDecorView(), R.id.qiandao_finish_day_txt));
		assertEquals("获得" + points + "积分", text(sign.getWindow().getDecorView(), R.id.finish_score_txt));
	}

	@Test
	public void myPointsOpenFromTheProfileAndShowTheServersScore() throws Exception {
		String userId = loggedIn();
		// Signing in through the server first gives 10 points before the profile loads.
		post("{\"op\":\"postsignday\",\"user_id\":\"" + userId + "\"}");
		final MainActivity main = profileTab();
		waitFor("the profile's score", () -> "10".equals(text(main.getWindow().getDecorView(), R.id.profile_score_txt)));
		// The 5 extra points are added after the profile shows 10, so ScoreActivity has to fetch
		// 15 itself instead of reusing the profile's figure.
		post("{\"op\":\"adduserscore\",\"user_id\":\"" + userId + "\",\"add_score_value\":5}");
		click(main, R.id.profile_score_layout);
		final ScoreActivity score = next(main, ScoreActivity.class);
		waitFor("the new score", () -> "15".equals(text(score.getWindow().getDecorView(), R.id.score_txt)));
	}

	@Test
	public void withoutVipTheProfileOffersToOpenItAndTheVipScreenShowsNone() throws Exception {
		loggedIn();
		final MainActivity main = profileTab();
		// Without VIP the VIP entry is GONE, the open-VIP entry is shown and no deadline is
		// stored.
		waitFor("the VIP entries", () -> main.findViewById(R.id.profile_vip_layout).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.profile_openvip_layout).getVisibility());
		assertEquals("", prefs().getString("user_vip_deadline", ""));
		// the hidden VIP entry's own listener opens the VIP screen
		click(main, R.id.profile_vip_layout);
		VipActivity vip = next(main, VipActivity.class);
		// VipActivity shows "未开通" when there is no deadline.
		assertEquals("未开通", text(vip.getWindow().getDecorView(), R.id.my_score_txt));
		click(vip, R.id.go_charge_btn);
		next(vip, RechargeActivity.class);
	}

	@Test
	public void vipCodeMustBeTypedAndTheServerRefusesIt() throws Exception {
		loggedIn();
		VipCodeActivity code = fromProfileTab(R.id.profile_vipcode_layout, VipCodeActivity.class);
		// An empty code is refused with a toast before any request is made.
		click(code, R.id.open_vipcode_btn);
		assertEquals("请输入VIP兑换码", ShadowToast.getTextOfLatestToast());
		type(code, R.id.huiyuanma_edit, "VIP-2024-0001");
		click(code, R.id.open_vipcode_btn);
		// The server refuses the typed code, and no deadline gets stored.
		waitForToast("兑换失败");
		assertEquals("", prefs().getString("user_vip_deadline", ""));
	}

	@Test
	public void buyingVipNeedsAPackageAndAWayAndBothPaymentsAnswerUnpaid() throws Exception {
		loggedIn();
		final MainActivity main = profileTab();
		waitFor("the open-VIP entry", () -> main.findViewById(R.id.profile_vip_layout).getVisibility() == View.GONE
				&& main.findViewById(R.id.profile_openvip_layout).getVisibility() == View.VISIBLE);
		click(main, R.id.profile_openvip_layout);
		final RechargeActivity recharge = next(main, RechargeActivity.class);
		// Paying is refused until a package is chosen, and then until a payment way is checked.
		click(recharge, R.id.pay_btn);
		assertEquals("请选择充值套餐", ShadowToast.getTextOfLatestToast());

		// Choosing package 1 and then 0 checks that the selection moves: package 0 costs 30.00 and
		// gets the 0xffd6e9ff background, while package 1 goes back to white.
		choosePackage(recharge, 1);
		choosePackage(recharge, 0);
		assertEquals("30.00", text(recharge.getWindow().getDecorView(), R.id.pay_num_txt));
		GridView grid = (GridView) recharge.findViewById(R.id.package_grid);
		assertEquals(0xffd6e9ff, ((ColorDrawable) grid.getAdapter().getView(0, null, grid).getBackground()).getColor());
		assertEquals(0xffffffff, ((ColorDrawable) grid.getAdapter().getView(1, null, grid).getBackground()).getColor());
		click(recharge, R.id.pay_btn);
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		// With the default answers, both Alipay and WeChat end in "支付失败" and no deadline.
		payAndExpect(recharge, R.id.zhifubao_radio, "支付失败");
		payAndExpect(recharge, R.id.weixin_radio, "支付失败");
		assertEquals("", prefs().getString("user_vip_deadline", ""));
	}

	@Test
	public void buyingAPaidVideoShowsTheAgreementAndLeavesItLockedWhenUnpaid() throws Exception {
		loggedIn();
		VideoDetailActivity video = paidVideo();
		// Video 4 is paid content, so without VIP its buy button shows and PayForActivity asks
		// 29.00.
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_detail_buy_txt).getVisibility());
		click(video, R.id.video_detail_buy_txt);
		final PayForActivity payFor = next(video, PayForActivity.class);
		assertEquals("29.00", text(payFor.getWindow().getDecorView(), R.id.pay_num_txt));
		waitFor("the open-VIP offer", () -> payFor.findViewById(R.id.open_vip_layout).getVisibility() == View.VISIBLE);
		click(payFor, R.id.xieyi_txt);
		next(payFor, AgreementActivity.class);
		click(payFor, R.id.open_vip_layout);
		next(payFor, RechargeActivity.class);
		click(payFor, R.id.pay_btn);
		assertEquals("请选择支付方式", ShadowToast.getTextOfLatestToast());

		payAndExpect(payFor, R.id.zhifubao_radio, "支付失败");
		payAndExpect(payFor, R.id.weixin_radio, "支付失败");
		// A newly opened copy of the video must still show the buy button, so nothing was
		// unlocked.
		assertEquals(View.VISIBLE, paidVideo().findViewById(R.id.video_detail_buy_txt).getVisibility());
	}

	@Test
	public void aPaidAnswerIsReportedButTheServerConfirmsNoPayment() throws Exception {
		loggedIn();
		final RechargeActivity recharge = start(RechargeActivity.class);
		choosePackage(recharge, 2);
		Field alipay = field(PayTask.class, "result");
		Field wx = field(WXAPIFactory.class, "payErrCode");
		// The original answers are saved and put back in finally, even when an assertion fails.
		Object unpaid = alipay.get(null);
		Object wxUnpaid = wx.get(null);
		try {
			// A resultStatus of 9000 counts as paid, so the app goes on to report it, and
			// "支付结果提交失败" shows because the server confirms no payment.
			alipay.set(null, "resultStatus={9000};memo={};result={partner=\"2088\"&success=\"true\"&sign=\"x\"}");
			payAndExpect(recharge, R.id.zhifubao_radio, "支付结果提交失败");
			// the status is found whatever the order of the parts and braces in the result
			alipay.set(null, "memo={处理成功};result={a={b};c={d}};resultStatus={9000}");
			payAndExpect(recharge, R.id.zhifubao_radio, "支付结果提交失败");
			// A status of 6001 counts as unpaid and gives the plain failure toast.
			alipay.set(null, "resultStatus={6001};memo={用户中途取消};result={}");
			payAndExpect(recharge, R.id.zhifubao_radio, "支付失败");
			// A WeChat error code of 0 counts as paid and, like 9000, ends in the report failure.
			wx.set(null, 0);
			payAndExpect(recharge, R.id.weixin_radio, "支付结果提交失败");
		} finally {
			alipay.set(null, unpaid);
			wx.set(null, wxUnpaid);
		}
		assertEquals("", prefs().getString("user_vip_deadline", ""));
	}

	@Test
	public void vipDeadlineUnlocksPaidContentOnlyWhileInTheFuture() throws Exception {
		loggedIn();
		long now = System.currentTimeMillis() / 1000;
		// The deadline is read as epoch seconds: one day ahead unlocks, one day behind does not,
		// and neither a year-month-day string nor an empty value unlocks.
		String[] deadlines = { String.valueOf(now + 86400), String.valueOf(now - 86400), "2099-01-01", "" };
		boolean[] unlocked = { true, false, false, false };
		for (int i = 0; i < deadlines.length; i++) {
			prefs().edit().putString("user_vip_deadline", deadlines[i]).commit();
			VideoDetailActivity video = paidVideo();
			assertEquals(deadlines[i], unlocked[i] ? View.GONE : View.VISIBLE,
					video.findViewById(R.id.video_detail_buy_txt).getVisibility());
			// Unlocked content shows "VIP" as its price text, and locked content shows the 29.00
			// price.
			assertEquals(deadlines[i], unlocked[i] ? "VIP" : "\uffe529.00",
					text(video.getWindow().getDecorView(), R.id.video_detail_price_txt));
			String shown = text(start(VipActivity.class).getWindow().getDecorView(), R.id.my_score_txt);
			// VipActivity shows a status for both numeric deadlines, the past one included (i <
			// 2), but shows "未开通" for the date string and the empty value.
			assertEquals(deadlines[i], i < 2, !"未开通".equals(shown));
		}
	}

	// ---------------------------------------------------------------- helpers

	private static VideoDetailActivity paidVideo() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoDetailActivity.class);
		intent.putExtra("video_id", 4);
		final VideoDetailActivity video = start(VideoDetailActivity.class, intent);
		// An empty price means the video's details have not loaded yet.
		waitFor("the video's price", () -> text(video.getWindow().getDecorView(), R.id.video_detail_price_txt).length() > 0);
		return video;
	}

	private static void choosePackage(final RechargeActivity recharge, int position) throws Exception {
		final GridView grid = (GridView) recharge.findViewById(R.id.package_grid);
		// Exactly three packages are expected, so positions run from 0 to 2.
		waitFor("the packages", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3);
		// The click passes the adapter's row view, and uses the position as the item id too.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
	}

	/** Pays with the chosen way and waits for the reported result's toast. */
	private static void payAndExpect(android.app.Activity screen, int way, String toast) throws Exception {
		// Resetting the toasts makes waitForToast wait for this payment's answer, not an earlier
		// one.
		ShadowToast.reset();
		((RadioButton) screen.findViewById(way)).setChecked(true);
		click(screen, R.id.pay_btn);
		if (way == R.id.weixin_radio) {
			// WeChat pay goes through WXPayEntryActivity, which must already be finishing when it
			// is checked.
			waitFor("the WeChat pay answer", () -> shadowOf(screen).peekNextStartedActivity() != null);
			assertTrue(next(screen, WXPayEntryActivity.class).isFinishing());
		}
		waitForToast(toast);
		// No further screen may start after the result toast.
		assertNull(shadowOf(screen).peekNextStartedActivity());
	}

	private static TextView todayCell(SignActivity sign) {
		ViewGroup calendar = (ViewGroup) sign.findViewById(R.id.popupwindow_calendar);
		String today = String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH));
		// Row 0 is skipped. A cell matches only if its text is today's day number and its text
		// colour is 0xffff5a5a, and the first match in row order wins.
		for (int r = 1; r < calendar.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) calendar.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++) {
				TextView cell = (TextView) row.getChildAt(c);
				if (today.equals(cell.getText().toString()) && cell.getCurrentTextColor() == 0xffff5a5a) {
					return cell;
				}
			}
		}
		throw new AssertionError("no cell for today");
	}

	private static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		// Same yyyy-MM-dd form as the marks in SignActivity's list; for example, day(-1) is
		// yesterday's date.
		return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
	}

	private static Field field(Class<?> type, String name) throws Exception {
		// getDeclaredField looks only at the class itself, and setAccessible opens private fields;
		// callers pass null as the instance for static ones.
		Field f = type.getDeclaredField(name);
		f.setAccessible(true);
		return f;
	}
}

/*
 * Drives the contest screens end to end under Robolectric: the details of a contest, its entry
 * form, the contestants' grid with school filter, search and notice, one contestant's profile,
 * photos, gifts and comments, and the voters' ranking. Each test logs in first, then reaches a
 * screen either by clicking through from the home tile or by starting the activity with the extras
 * its caller would send. Because the screens fill in from server replies, every check that depends
 * on them is placed behind a waitFor poll. Some steps post straight to the server (daily sign-in,
 * a gift) to set up points or votes before the screen is opened. The private helpers at the end
 * build these entry points and the form inputs, so tests reach each screen the same way.
 */
package com.norverio.hanyoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norverio.hanyoyo.adapter.LiuYanAdapter;
import com.norverio.hanyoyo.databean.APIData;
import com.norverio.hanyoyo.databean.EntersProfileData;
import com.norverio.hanyoyo.databean.LiuYanData;
import com.norverio.hanyoyo.ui.ActivityDetailActivity;
import com.norverio.hanyoyo.ui.ActivityEntersActivity;
import com.norverio.hanyoyo.ui.ActivityPersonProfileAcitivity;
import com.norverio.hanyoyo.ui.EntersDetailsActivity;
import com.norverio.hanyoyo.ui.GongGaoActivity;
import com.norverio.hanyoyo.ui.MainActivity;
import com.norverio.hanyoyo.ui.PicShowActivity;
import com.norverio.hanyoyo.ui.TouPiaoListActivity;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import photo.yongchun.library.view.ImageSelectorActivity;

/** J40-J46: the contest, its entry form, contestants, votes, comments and voters. */
public class ContestTest extends AppTestCase {

	/**
	 * Opens the contest the home tile names, checks that it is in its voting stage with a
	 * multi-line notice, and checks that sharing carries the contest's link.
	 */
	@Test
	public void homeTileShowsTheContestInVotingAndSharesIt() throws Exception {
		loggedIn();
		final ActivityDetailActivity detail = fromHomeTile();
		// The bottom button takes the voting label only once the details have arrived, so it
		// serves as the signal before the intro and notice texts are read.
		waitFor("the contest details", () -> text(detail.getWindow().getDecorView(), R.id.bottom_btn).equals(detail.getString(R.string.qutaopiao)));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.activity_jieshao_content).contains("投票阶段"));
		assertTrue(text(detail.getWindow().getDecorView(), R.id.activity_xuzhi_content_txt).contains("\n"));

		// Sharing goes through the overflow image and then its share entry; the started intent is
		// a chooser, and the SEND intent it wraps holds the shared text.
		click(detail, R.id.detail_more_img);
		click(detail, R.id.share_txt);
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, share.getAction());
		Intent send = share.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://hyy.example/share/activity/1"));
	}

	/**
	 * Files a complete entry for the contest in registration, then reopens that contest and checks
	 * that the entry shows as in review with the same values.
	 */
	@Test
	public void userEntersAContestWithFourPhotosAndSeesItInReview() throws Exception {
		loggedIn();
		ActivityPersonProfileAcitivity form = openEntryForm();
		pick(form, R.id.imageView1, photos(4));
		fill(form, "座右铭");
		String birthday = text(form.getWindow().getDecorView(), R.id.personprofile_birthday_txt);
		// The birthday is whatever the date dialog accepted by default, in year-month-day form
		// such as 2000-6-15; it is kept to compare with the stored entry later.
		assertTrue(birthday.matches("\\d{4}-\\d+-\\d+"));
		click(form, R.id.bottom_btn);
		// A sent entry is shown by swapping the form layout out for the empty layout, so waiting
		// on that layout's visibility is enough.
		waitFor("the entry sent", () -> form.findViewById(R.id.empty_layout).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, form.findViewById(R.id.huodong_personprofile_layout).getVisibility());
		// Every line Robolectric captured from the log is checked, including those written while
		// the entry was sent.
		for (ShadowLog.LogItem log : ShadowLog.getLogs())
			assertFalse(log.msg, log.msg.contains("110101200006150011"));// the ID card number is not logged
		click(form, R.id.sure_txt);
		assertTrue(form.isFinishing());

		// Opens contest 2 anew with status 1, as its details screen would be started by the app;
		// the server now knows the entry, so the button turns to the in-review label.
		ActivityDetailActivity detail = detail(2, 1);
		waitFor("the entry in review", () -> text(detail.getWindow().getDecorView(), R.id.bottom_btn).equals(detail.getString(R.string.baoming_shenheing)));
		click(detail, R.id.bottom_btn);
		// The bottom button opens the same profile activity as the form, now showing the user's
		// own entry and its review state.
		final ActivityPersonProfileAcitivity mine = next(detail, ActivityPersonProfileAcitivity.class);
		waitFor("my entry", () -> text(mine.getWindow().getDecorView(), R.id.bottom_btn).equals("资料审核中"));
		assertEquals("金小明", text(mine.getWindow().getDecorView(), R.id.personprofile_name_txt));
		assertEquals("座右铭", text(mine.getWindow().getDecorView(), R.id.personprofile_zuoyouming_txt));
		assertEquals("男", text(mine.getWindow().getDecorView(), R.id.personprofile_sex_txt));
		assertEquals(birthday, text(mine.getWindow().getDecorView(), R.id.personprofile_birthday_txt));
		// A fourth photo slot is shown only if four pictures came back with the entry.
		assertEquals(View.VISIBLE, mine.findViewById(R.id.imageView4).getVisibility());
	}

	/**
	 * The checks run in a fixed order: first no photos, then fewer than four, then an empty field
	 * (the motto is left blank here), and nothing is sent while any of them fails.
	 */
	@Test
	public void entryFormWantsFourPhotosAndEveryField() throws Exception {
		loggedIn();
		ActivityPersonProfileAcitivity form = openEntryForm();
		fill(form, "");
		click(form, R.id.bottom_btn);
		assertEquals(form.getString(R.string.add_profile_pic_null), ShadowToast.getTextOfLatestToast());
		pick(form, R.id.imageView1, photos(2));
		click(form, R.id.bottom_btn);
		assertEquals("请提交4张图片！", ShadowToast.getTextOfLatestToast());
		// Four more pictures from another tile pass the photo check, because the toast that
		// follows is about the motto.
		pick(form, R.id.imageView3, photos(4));
		click(form, R.id.bottom_btn);
		waitForToast(form.getString(R.string.personprofile_zuoyouming_hint));
		// The empty layout staying hidden shows the entry was never sent.
		assertEquals(View.GONE, form.findViewById(R.id.empty_layout).getVisibility());
	}

	/**
	 * The school list narrows the grid, the search works within the chosen school, and the notice
	 * both opens and clears the new-message dot.
	 */
	@Test
	public void contestantsFilterBySchoolSearchByNameAndShowTheNotice() throws Exception {
		loggedIn();
		final ActivityEntersActivity enters = contestants();
		assertEquals(enters.getString(R.string.all_school), text(enters.getWindow().getDecorView(), R.id.school_txt));
		// The dot is shown until the notice has been read; the last line of this test checks that
		// it goes away.
		assertEquals(View.VISIBLE, enters.findViewById(R.id.new_message).getVisibility());

		click(enters, R.id.school_txt);
		ListView schools = (ListView) enters.findViewById(R.id.scholl_listview);
		// The list has five rows, and row 1 is the school asserted below.
		assertEquals(5, schools.getAdapter().getCount());
		// No row view is needed, so null is passed with position 1 and id 1.
		schools.performItemClick(null, 1, 1);
		waitFor("the school's contestants", () -> names(enters).equals("金敏智,陈佳怡"));
		assertEquals("韩国语学院", text(enters.getWindow().getDecorView(), R.id.school_txt));

		EditText search = (EditText) enters.findViewById(R.id.search_edit);
		search.requestFocus();
		shadowOf(enters).setCurrentFocus(search); // the box typed in holds the focus (Robolectric tracks it apart)
		search.setText("陈佳怡");
		click(enters, R.id.search_txt);
		waitFor("the contestant found", () -> names(enters).equals("陈佳怡"));
		// The name belongs to a contestant of another school, so while a school is chosen the
		// search finds nothing and names returns an empty string.
		search.setText("王雪");// of another school
		click(enters, R.id.search_txt);
		waitFor("no contestant", () -> names(enters).isEmpty());

		click(enters, R.id.gonggao_txt);
		GongGaoActivity notice = next(enters, GongGaoActivity.class);
		assertEquals("投票规则公告", text(notice.getWindow().getDecorView(), R.id.title_txt));
		assertTrue(text(notice.getWindow().getDecorView(), R.id.tongzhi_txt).contains("签到"));
		assertEquals(View.INVISIBLE, enters.findViewById(R.id.new_message).getVisibility());
	}

	/**
	 * Opens the first contestant from the grid and checks the profile fields and the photo viewer.
	 */
	@Test
	public void contestantShowsTheProfileAndOpensThePhotos() throws Exception {
		loggedIn();
		ActivityEntersActivity enters = contestants();
		grid(enters).performItemClick(null, 0, 0);
		final EntersDetailsActivity player = next(enters, EntersDetailsActivity.class);
		waitFor("the profile", () -> text(player.getWindow().getDecorView(), R.id.user_name).equals("金敏智"));
		View root = player.getWindow().getDecorView();
		// The number is zero-padded to three digits and followed by the localized suffix, so sign
		// id 1 shows as 001 plus that suffix.
		assertEquals("001" + player.getString(R.string.hao), text(root, R.id.id_txt));
		assertEquals("双子座", text(root, R.id.user_xingzuo));
		// The intro and the motto share one text view, joined by a newline.
		assertEquals("热爱韩国文化，擅长韩语演讲。\n座右铭：坚持就是胜利。", text(root, R.id.jieshao_txt));
		assertEquals(View.VISIBLE, player.findViewById(R.id.image4).getVisibility());

		// Tapping the third image (index 2) opens the viewer on that page, with all four photos
		// paged.
		click(player, R.id.image3);
		PicShowActivity photos = next(player, PicShowActivity.class);
		ViewPager pager = (ViewPager) photos.findViewById(R.id.index_product_images_container);
		assertEquals(4, pager.getAdapter().getCount());
		assertEquals(2, pager.getCurrentItem());
	}

	/**
	 * Earns points by the daily sign-in, spends them on one gift for one vote, then checks that a
	 * second gift is refused once the points are gone.
	 */
	@Test
	public void giftAddsVotesForPointsAndIsRefusedWithoutEnough() throws Exception {
		String user = loggedIn();
		// Sent straight to the server so that the user has points before the profile loads; the
		// test expects 10.
		post("{\"op\":\"postsignday\",\"user_id\":\"" + user + "\"}");
		final EntersDetailsActivity player = contestant(2);
		final View root = player.getWindow().getDecorView();
		// Both the points label and the vote count must be filled before votes are read, otherwise
		// the parse below would see an empty string.
		waitFor("my points and the votes", () -> text(root, R.id.liwu_score_txt).equals(player.getString(R.string.liwu_myscore, 10))
				&& text(root, R.id.my_praise).length() > 0);
		// The vote count is shown as a number followed by the localized votes suffix; stripping
		// the suffix leaves the number.
		int votes = Integer.parseInt(text(root, R.id.my_praise).replace(player.getString(R.string.piao), ""));
		click(player, R.id.songliwu_btn);
		assertEquals(View.VISIBLE, player.findViewById(R.id.liwu_layout).getVisibility());
		// The first gift's label is formatted from 10 and 1, and the 10 matches the whole balance,
		// so one send uses it all up.
		assertEquals(player.getString(R.string.liwu_score, 10, 1), text(root, R.id.liwu1_txt));

		// The gift must be selected before send is pressed.
		click(player, R.id.liwu1_layout);
		click(player, R.id.liwu_send_txt);
		waitForToast(player.getString(R.string.send_gift_success));
		assertEquals((votes + 1) + player.getString(R.string.piao), text(root, R.id.my_praise));
		// Points drop from 10 to 0 after the gift, and the vote count rises by one.
		assertEquals(player.getString(R.string.liwu_myscore, 0), text(root, R.id.liwu_score_txt));

		// With 0 points the same send fails and the vote count stays as it was.
		click(player, R.id.liwu_send_txt);
		waitForToast(player.getString(R.string.send_gift_fail));
		assertEquals((votes + 1) + player.getString(R.string.piao), text(root, R.id.my_praise));
	}

	/**
	 * Checks three sends: an empty box opens no dialog, a box holding only a space is refused but
	 * its text kept, and a comment with an emoji is sent and shown with a picture.
	 */
	@Test
	public void commentWithAnEmojiShowsThePictureAndAnEmptyOneIsNotSent() throws Exception {
		loggedIn();
		final EntersDetailsActivity player = contestant(3);
		final View root = player.getWindow().getDecorView();
		waitFor("the comments", () -> text(root, R.id.liuyancount_txt).length() > 0);
		final LinearLayout list = (LinearLayout) player.findViewById(R.id.liuyan_listview);
		// The comment list is a LinearLayout filled with one child per comment, so its child count
		// is the number shown.
		final int before = list.getChildCount();
		click(player, R.id.geiliuyan_btn);
		assertEquals(View.VISIBLE, player.findViewById(R.id.send_layout).getVisibility());
		click(player, R.id.send_btn);
		// No dialog appeared, which shows that the empty send went nowhere.
		assertNull(ShadowDialog.getLatestDialog());

		EditText edit = (EditText) player.findViewById(R.id.send_comment_edit);
		edit.setText(" ");
		click(player, R.id.send_btn);
		waitForToast(player.getString(R.string.send_comment_fail));
		assertEquals(" ", edit.getText().toString());// kept for another try
		edit.setText("加油");
		// The cursor goes after the two characters so that the face is inserted at the end.
		edit.setSelection(2);
		click(player, R.id.face_img);
		GridView faces = (GridView) player.findViewById(R.id.chart_face_gv);
		// A face is inserted as a text token at the cursor; the token is what is sent and is later
		// drawn as a picture.
		faces.performItemClick(faces.getChildAt(0), 0, 0);
		String token = "#[face/png/f_static_000.png]#";
		assertEquals("加油" + token, edit.getText().toString());
		click(player, R.id.send_btn);
		// The new comment becomes child 0, the top of the list, and the count label rises by one.
		waitFor("my comment", () -> list.getChildCount() == before + 1);
		assertEquals(player.getString(R.string.liuyancount, before + 1), text(root, R.id.liuyancount_txt));
		TextView content = (TextView) list.getChildAt(0).findViewById(R.id.liuyan_content_txt);
		Spanned shown = (Spanned) content.getText();
		ImageSpan[] pictures = shown.getSpans(0, shown.length(), ImageSpan.class);
		assertEquals(1, pictures.length);
		// The picture replaces exactly the token: it starts after "加油" at index 2 and ends at 2 +
		// 29 = 31, since the token is 29 characters long.
		assertEquals(2, shown.getSpanStart(pictures[0]));
		assertEquals(2 + token.length(), shown.getSpanEnd(pictures[0]));
	}

	/**
	 * Runs the adapter on its own: the row view made for the user's own comment is reused for
	 * another user's comment and must end up with the same colours as a freshly made row.
	 */
	@Test
	public void aRecycledCommentRowShowsAnotherUsersCommentInItsOwnColours() {
		LiuYanData mine = new LiuYanData(), theirs = new LiuYanData();
		mine.is_oneself = true;
		mine.comment_content = theirs.comment_content = "加油";
		LiuYanAdapter adapter = new LiuYanAdapter(RuntimeEnvironment.getApplication(), Arrays.asList(mine, theirs));
		// The first call turns position 0 (own) into a view, which is then passed back as the
		// recycled view for position 1; the second call builds position 1 from nothing.
		View recycled = adapter.getView(1, adapter.getView(0, null, null), null), fresh = adapter.getView(1, null, null);
		for (int id : new int[] { R.id.liuyan_name_txt, R.id.liuyan_time_txt, R.id.liuyan_content_txt }) {
			assertEquals(((TextView) fresh.findViewById(id)).getCurrentTextColor(), ((TextView) recycled.findViewById(id)).getCurrentTextColor());
		}
	}

	/**
	 * Gives one gift through the server, then finds the user in the contestant's voters' ranking
	 * with one vote.
	 */
	@Test
	public void votersListShowsWhoGaveGifts() throws Exception {
		String user = loggedIn();
		post("{\"op\":\"postsignday\",\"user_id\":\"" + user + "\"}");
		// The gift goes to sign id 4 of contest 1 with gift 1, the same contestant opened below.
		post("{\"op\":\"AddGivingGifts\",\"user_id\":\"" + user + "\",\"activity_id\":1,\"sign_id\":4,\"vg_id\":1}");
		final EntersDetailsActivity player = contestant(4);
		// The voters' section is hidden until at least one voter is known.
		waitFor("the voters", () -> player.findViewById(R.id.dianzan_layout).getVisibility() == View.VISIBLE);
		click(player, R.id.more_dianzan_img);
		final TouPiaoListActivity voters = next(player, TouPiaoListActivity.class);
		final ListView list = (ListView) voters.findViewById(R.id.toupao_listview);
		waitFor("the ranking", () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
		// The ranking shows the nickname saved in preferences at login.
		String name = prefs().getString("user_nick_name", "");
		boolean found = false;
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built from the adapter directly, so the check does not depend on which rows
			// the list has laid out.
			View row = list.getAdapter().getView(i, null, list);
			found |= text(row, R.id.user_name).equals(name) && text(row, R.id.user_toupiao_count).equals(voters.getString(R.string.zhichi_piao, 1));
		}
		assertTrue(found);
	}

	/**
	 * With https unreachable, sharing shows a no-link toast and a page load fails; once the
	 * network is back, the next pull loads the page that failed.
	 */
	@Test
	@Config(qualifiers = "h1400dp")// the grid shows its last row whole, so that it can be pulled up
	public void withoutTheServerShareSaysSoAndAFailedPageLoadsOnTheNextPull() throws Exception {
		loggedIn();
		final ActivityEntersActivity enters = contestants();
		// The container of the pull-to-refresh grid; pullUp drives it like a finger.
		final ViewGroup pull = (ViewGroup) enters.findViewById(R.id.pull_refresh_list);
		offline("https", () -> {
			ActivityDetailActivity detail = detail(1, 2);
			click(detail, R.id.detail_more_img);
			click(detail, R.id.share_txt);
			assertEquals(detail.getString(R.string.share_null), ShadowToast.getTextOfLatestToast());
			pullUp(pull);
			// Child 2 of the container turns GONE once the failed load has finished.
			waitFor("the failed page", () -> pull.getChildAt(2).getVisibility() == View.GONE);
			return null;
		});
		pullUp(pull);
		// The failed second page comes on the next pull, bringing the grid from 4 to 5.
		waitFor("the second page", () -> grid(enters).getAdapter().getCount() == 5);
	}

	// ---------------------------------------------------------------- helpers

	private static ActivityDetailActivity detail(int contest, int status) {
		// Builds the same data object the app passes under huodong_data; contest 1 is opened with
		// status 2 (voting) and contest 2 with status 1.
		APIData data = new APIData();
		data.apiurl_state = true;
		data.apiurl_type = 6;
		data.activity_id = contest;
		data.activity_status = status;
		data.is_have_act = true;
		return start(ActivityDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ActivityDetailActivity.class).putExtra("huodong_data", data));
	}

	/** The contest that the home tab's tile names, opened from the tile. */
	private static ActivityDetailActivity fromHomeTile() throws Exception {
		final MainActivity main = main();
		// Waits for the tile first, because the home tab fills in after MainActivity starts.
		waitFor("the contest tile", () -> main.findViewById(R.id.huodong_layout) != null);
		// The tile may start nothing until its contest has arrived, so it is clicked on every poll
		// until an activity is queued; peek leaves that start queued for next to take.
		waitFor("the tile's contest", () -> {
			click(main, R.id.huodong_layout);
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		return next(main, ActivityDetailActivity.class);
	}

	/** The entry form of contest 2, in registration, reached from the home tile with the server's setting. */
	private static ActivityPersonProfileAcitivity openEntryForm() throws Exception {
		final ActivityDetailActivity detail;
		// Set only for the home-tile step and cleared in finally, even if the wait fails, so later
		// tests reach the contest they expect.
		System.setProperty("standin.contest", "2");
		try {
			detail = fromHomeTile();
		} finally {
			System.clearProperty("standin.contest");
		}
		// The contest's registration label is recognized by containing "20".
		waitFor("the contest in registration", () -> text(detail.getWindow().getDecorView(), R.id.bottom_btn).contains("20"));
		click(detail, R.id.bottom_btn);
		final ActivityPersonProfileAcitivity form = next(detail, ActivityPersonProfileAcitivity.class);
		// The motto row becomes visible once the form's fields have loaded, so checks and input
		// after this see the full form.
		waitFor("the form's fields", () -> form.findViewById(R.id.personprofile_zuoyouming_layout).getVisibility() == View.VISIBLE);
		return form;
	}

	/** The contestants of contest 1 (voting), opened from its details as the app does. */
	private static ActivityEntersActivity contestants() throws Exception {
		final ActivityDetailActivity detail = detail(1, 2);
		waitFor("the contest in voting", () -> text(detail.getWindow().getDecorView(), R.id.bottom_btn).equals(detail.getString(R.string.qutaopiao)));
		click(detail, R.id.bottom_btn);
		final ActivityEntersActivity enters = next(detail, ActivityEntersActivity.class);
		// The first page holds four contestants; waiting for exactly four ensures it has arrived.
		waitFor("the first page", () -> grid(enters).getAdapter() != null && grid(enters).getAdapter().getCount() == 4);
		return enters;
	}

	/** One contestant of contest 1, opened as the contestants' grid does. */
	private static EntersDetailsActivity contestant(int signId) {
		// Starts the profile directly with the extras the grid sends: the sign id, contest 1 and
		// status 2.
		return start(EntersDetailsActivity.class, new Intent(RuntimeEnvironment.getApplication(), EntersDetailsActivity.class)
				.putExtra("user_sign_id", signId).putExtra("activity_id", 1).putExtra("activity_status", 2));
	}

	/**
	 * Joins the grid's names with commas in grid order; an empty grid gives an empty string.
	 */
	private static String names(Activity enters) {
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < grid(enters).getAdapter().getCount(); i++)
			b.append(i > 0 ? "," : "").append(((EntersProfileData) grid(enters).getAdapter().getItem(i)).name);
		return b.toString();
	}

	private static void fill(Activity form, String motto) {
		type(form, R.id.personprofile_name_txt, "金小明");
		click(form, R.id.personprofile_sex_txt);
		// Item 0 of the sex dialog is the one the review test later reads back as 男.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		click(form, R.id.personprofile_birthday_txt);
		// Accepts the date dialog's default date; the idle step then runs the work it posted so
		// the field shows the date before the next input.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		type(form, R.id.personprofile_phonenum_txt, "13900000000");
		// This ID number is the one the entry test looks for in the log.
		type(form, R.id.personprofile_idcard_txt, "110101200006150011");
		type(form, R.id.personprofile_zuoyouming_txt, motto);
		type(form, R.id.personprofile_aihao_txt, "唱歌");
		type(form, R.id.personprofile_jianjie_txt, "韩语专业学生");
	}

	/** Taps the add-picture tile and answers the picker with the given files. */
	private static void pick(Activity form, int tile, ArrayList<String> paths) {
		// The tile must start the picker; the result is then delivered as the picker would, with
		// the paths under outputList.
		click(form, tile);
		Intent pick = shadowOf(form).getNextStartedActivity();
		assertEquals(ImageSelectorActivity.class.getName(), pick.getComponent().getClassName());
		shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("outputList", paths));
	}

	/** Small pictures in the Pictures folder, as the picker lists them. */
	private static ArrayList<String> photos(int count) throws Exception {
		// The files are written to the public Pictures folder, where the picker would find them,
		// so the paths the form receives point to real files.
		File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		dir.mkdirs();
		ArrayList<String> paths = new ArrayList<String>();
		for (int i = 1; i <= count; i++) {
			File f = new File(dir, "photo" + i + ".png");
			// Copied from the server's files folder relative to the working directory;
			// REPLACE_EXISTING lets calls with the same names overwrite earlier copies.
			Files.copy(Paths.get("stubs/server/files/player" + i + ".png"), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
			paths.add(f.getAbsolutePath());
		}
		return paths;
	}

	private static GridView grid(Activity enters) {
		// The grid sits inside the pull-to-refresh container, which holds it as its refreshable
		// view.
		return ((PullToRefreshGridView) enters.findViewById(R.id.pull_refresh_list)).getRefreshableView();
	}
}

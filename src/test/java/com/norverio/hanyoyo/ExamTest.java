/*
 * Robolectric tests that drive the exam screens through their UI and check results both on screen
 * and through `post` queries to the server. The covered flows are the test tab's categories, a
 * test's paper catalogue and favourite, mock-exam scoring and review, practice time-outs,
 * self-assessments, the user's taken tests and watched videos, and the test tab recovering after
 * loading while away. `openPaper` is the shared entry point: it starts `TestDetailActivity` for a
 * test id, opens its catalogue and taps a paper of the first chapter. `openExam` and `practice`
 * build on it to reach the mode-select and question screens. `runOutOfTime` writes the exam's
 * private clock fields by reflection so the time-out can be reached without waiting.
 */
package com.norverio.hanyoyo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norverio.hanyoyo.common.Common;
import com.norverio.hanyoyo.database.DBManager2;
import com.norverio.hanyoyo.databean.ErrorQuestionData;
import com.norverio.hanyoyo.ui.CheckErrorActivity;
import com.norverio.hanyoyo.ui.MainActivity;
import com.norverio.hanyoyo.ui.MyErrorItemActivity;
import com.norverio.hanyoyo.ui.MyTestActivity;
import com.norverio.hanyoyo.ui.MyVideoActivity;
import com.norverio.hanyoyo.ui.TestActivity;
import com.norverio.hanyoyo.ui.TestDetailActivity;
import com.norverio.hanyoyo.ui.TestModeSelectActivity;
import com.norverio.hanyoyo.ui.TestPracticeActivity2;
import com.norverio.hanyoyo.ui.TestPracticeActivity3;
import com.norverio.hanyoyo.ui.TestSimulationActivity1;
import com.norverio.hanyoyo.ui.VideoDetailActivity;

import java.lang.reflect.Field;
import java.net.Socket;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** J26-J33: tests by category, a test's papers, the mock exam, wrong answers, self-assessments, my tests and videos. */
public class ExamTest extends AppTestCase {

	@Test
	public void testTabOpensACategoryItsTestsAndATest() throws Exception {
		// `loggedIn` returns the user id, which later tests put into their server queries.
		loggedIn();
		final MainActivity main = start(MainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(2);
		waitFor("the test categories", () -> count(main.findViewById(R.id.listview)) == 3);
		ListView categories = (ListView) main.findViewById(R.id.listview);
		// Position 2 is the third of the three categories; it has no subcategories, so a
		// `TestActivity` starts straight away.
		categories.performItemClick(null, 2, 2); // a category without subcategories opens its tests at once
		TestActivity direct = next(main, TestActivity.class);
		final GridView all = ((PullToRefreshGridView) direct.findViewById(R.id.community_grid)).getRefreshableView();
		waitFor("the tests of the category", () -> count(all) == 2);

		// The first category has subcategories, so the tap starts no activity and fills the
		// `gview` grid with its two subcategories instead.
		categories.performItemClick(null, 0, 0);
		// Idling the main looper runs the click's queued work before anything is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(main).getNextStartedActivity());
		GridView subs = (GridView) main.findViewById(R.id.gview);
		assertEquals(2, subs.getAdapter().getCount());
		assertEquals("TOPIK I 模拟", text(subs.getAdapter().getView(0, null, subs), R.id.tv));
		subs.performItemClick(null, 0, 0);
		TestActivity tests = next(main, TestActivity.class);
		assertEquals("TOPIK I 模拟", text(tests.getWindow().getDecorView(), R.id.title_txt));
		final GridView grid = ((PullToRefreshGridView) tests.findViewById(R.id.community_grid)).getRefreshableView();
		waitFor("the tests of the subcategory", () -> count(grid) == 1);
		assertEquals("TOPIK I 第一套模拟题", text(grid.getAdapter().getView(0, null, grid), R.id.home_recommend_item_name_txt));
		grid.performItemClick(null, 0, 0);
		final TestDetailActivity detail = next(tests, TestDetailActivity.class);
		// The detail screen fills its name only after loading, so the name is polled rather than
		// read once.
		waitFor("the test's details", () -> "TOPIK I 第一套模拟题".equals(text(detail.getWindow().getDecorView(), R.id.test_detail_name_txt)));
	}

	@Test
	public void testDetailListsItsPapersOpensAFreeOneRefusesAPaidOneAndIsFavourited() throws Exception {
		String user = loggedIn();
		// Paper 1 is the second paper of the first chapter, the one-attempt formal mock exam whose
		// name is checked below.
		TestDetailActivity detail = openPaper(1, 1);
		ExpandableListAdapter papers = ((ExpandableListView) detail.findViewById(R.id.test_catelog_expendlist)).getExpandableListAdapter();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.test_catalog_layout).getVisibility());
		assertEquals(2, papers.getChildrenCount(0));
		assertEquals("正式模考（仅一次）", text(papers.getChildView(0, 1, true, null, null), R.id.child_name));
		// The paper tap inside `openPaper` has already started the mode-select screen; `next` only
		// collects it.
		TestModeSelectActivity select = next(detail, TestModeSelectActivity.class);
		waitFor("the paper's rules", () -> text(select.getWindow().getDecorView(), R.id.test_title_txt).equals("正式模考（仅一次）"));

		// Favouriting toggles: the first tap adds the test and the second removes it, and after
		// each tap the server's favourites list must show 1 and then 0 entries.
		click(detail, R.id.test_detail_favorite_txt);
		waitForToast("收藏成功");
		assertEquals(1, post("{\"op\":\"getfavoriterecommend\",\"user_id\":\"" + user + "\",\"page_no\":1}").getAsJsonArray("data").size());
		click(detail, R.id.test_detail_favorite_txt);
		waitForToast("已取消收藏");
		assertEquals(0, post("{\"op\":\"getfavoriterecommend\",\"user_id\":\"" + user + "\",\"page_no\":1}").getAsJsonArray("data").size());

		// Test 3 is paid: tapping its first paper without VIP shows the buy button and a toast,
		// and starts nothing.
		TestDetailActivity paid = openPaper(3, 0);
		assertEquals(View.VISIBLE, paid.findViewById(R.id.test_detail_buy_txt).getVisibility());
		waitForToast("请先购买该测试");
		assertNull(shadowOf(paid).getNextStartedActivity());
		// Sets a VIP deadline one day ahead, in epoch seconds (now in ms / 1000 + 86400). That is
		// enough for the same tap to open the paper.
		prefs().edit().putString("user_vip_deadline", "" + (System.currentTimeMillis() / 1000 + 86400)).commit();
		((ExpandableListView) paid.findViewById(R.id.test_catelog_expendlist)).performItemClick(null, 1, 0);
		Intent vip = shadowOf(paid).getNextStartedActivity();// a VIP opens the paper tapped
		// The intent carries the tapped paper's own id, 504, together with its name.
		assertEquals(504, vip.getIntExtra("test_id", 0));
		assertEquals("TOPIK II 阅读模拟", vip.getStringExtra("test_name"));
	}

	@Test
	public void mockExamAllRightScoresFullMarksAndAddsPoints() throws Exception {
		String user = loggedIn();
		TestSimulationActivity1 exam = openExam(1, 0);
		// The counter reads "current/total", so the paper has four questions.
		assertEquals("1/4", text(page(exam), R.id.activity_prepare_test_totalTv));
		// One string per question; "AC" picks two options for the multiple-choice third question.
		// All four right gives the full 50 marks.
		answer(exam, "A", "A", "AC", "B");
		assertEquals(View.VISIBLE, exam.findViewById(R.id.test_over_layout).getVisibility());
		assertEquals("50分", text(exam.getWindow().getDecorView(), R.id.test_mark_txt));
		assertEquals(View.VISIBLE, exam.findViewById(R.id.giving_layout).getVisibility());
		// Full marks earn 10 points, which must appear in the stored `user_score`.
		waitFor("the points for full marks", () -> "10".equals(prefs().getString("user_score", "")));
		waitFor("the test record", () -> post("{\"op\":\"gettestrecord\",\"user_id\":\"" + user + "\"}")
				.getAsJsonArray("data").size() == 1);
		// Taking the paper again hides the result and returns to question 1 of 4.
		click(exam, R.id.test_again_btn);
		assertEquals(View.GONE, exam.findViewById(R.id.test_over_layout).getVisibility());
		assertEquals("1/4", text(page(exam), R.id.activity_prepare_test_totalTv));
		click(exam, R.id.back_img); // leaving stops the exam's clock
	}

	@Test
	public void mockExamWantsAnAnswerScoresWrongOnesOffAndReviewsThem() throws Exception {
		loggedIn();
		TestSimulationActivity1 exam = openExam(1, 0);
		// Moving on with no option chosen is refused with a toast, and the counter stays at 1/4.
		nextQuestion(exam);
		assertEquals("请选择答案", ShadowToast.getTextOfLatestToast());
		assertEquals("1/4", text(page(exam), R.id.activity_prepare_test_totalTv));
		// Questions 1 and 2 get answers. The single "A" on the multiple-choice question is
		// refused, so the counter stops at 3/4.
		answer(exam, "B", "A", "A");
		assertEquals("多选题请至少选两个答案", ShadowToast.getTextOfLatestToast());
		assertEquals("3/4", text(page(exam), R.id.activity_prepare_test_totalTv));
		// "B" joins the "A" still chosen on question 3, making it AB against the right AC, and
		// question 4 gets "B". With questions 1 and 3 wrong, the mark is 20.
		answer(exam, "B", "B");
		assertEquals("20分", text(exam.getWindow().getDecorView(), R.id.test_mark_txt));
		// The points panel only shows for full marks.
		assertEquals(View.GONE, exam.findViewById(R.id.giving_layout).getVisibility());

		// Review lists the two wrong questions, 1/2 and 2/2.
		click(exam, R.id.see_error_btn);
		CheckErrorActivity review = next(exam, CheckErrorActivity.class);
		assertEquals("1/2", text(page(review), R.id.activity_prepare_test_totalTv));
		assertEquals("正确答案：A 서울（首尔）是韩国首都。", text(page(review), R.id.test_answer_des));
		nextQuestion(review);
		View multiple = page(review);
		assertEquals("(多选题)下列哪些是韩语元音？", text(multiple, R.id.activity_prepare_test_question));
		// Options in order: A green (right and chosen), B red (chosen but wrong), C green (right),
		// D grey.
		assertEquals("#61bc31 #d53235 #61bc31 #9a9a9a", colours(multiple));
		nextQuestion(review);
		// Moving on from the last reviewed question closes the review.
		assertTrue(review.isFinishing());

		// Wrong answers are kept in the local database; entry 1 is the multiple-choice one.
		// Reopening it from the wrong-answer book must show the same colours.
		DBManager2 db = new DBManager2(RuntimeEnvironment.getApplication());
		db.openDB();
		ErrorQuestionData wrong = db.queryAllErrorData().get(1);
		db.closeDB();
		MyErrorItemActivity item = start(MyErrorItemActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), MyErrorItemActivity.class).putExtra("data", wrong));
		assertEquals("(多选题)下列哪些是韩语元音？", text(item.getWindow().getDecorView(), R.id.activity_prepare_test_question));
		assertEquals("#61bc31 #d53235 #61bc31 #9a9a9a", colours(item.getWindow().getDecorView()));
		click(item, R.id.back_img);
		assertTrue(item.isFinishing());
	}

	@Test
	public void practiceShowsNoScoreAndAsksToSubmitAtEachTimeOut() throws Exception {
		loggedIn();
		TestModeSelectActivity select = next(openPaper(1, 0), TestModeSelectActivity.class);
		// The button's tag is set once the paper's questions have loaded, so the click waits for
		// it.
		waitFor("the paper's questions", () -> select.findViewById(R.id.lianxi_test_btn).getTag() != null);
		click(select, R.id.lianxi_test_btn);
		TestSimulationActivity1 exam = next(select, TestSimulationActivity1.class);
		// Two rounds check that the time-out still fires after a retake.
		for (int run = 0; run < 2; run++) {
			runOutOfTime(exam);
			ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sure).performClick();// 提交
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.VISIBLE, exam.findViewById(R.id.test_over_layout).getVisibility());
			// Practice mode ends without showing a mark.
			assertEquals(View.GONE, exam.findViewById(R.id.test_mark_txt).getVisibility());
			click(exam, R.id.test_again_btn);
		}
		click(exam, R.id.back_img); // leaving stops the exam's clock
	}

	@Test
	public void aMockExamWithoutATimeLimitSaysSoAndCloses() throws Exception {
		loggedIn();
		// Test 2's paper has no time limit. Opening it as an exam shows a message dialog, and its
		// button closes the exam.
		TestSimulationActivity1 exam = openExam(2, 0);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(exam.getString(R.string.cost_time_0), text(dialog.getWindow().getDecorView(), R.id.nifty_message));
		dialog.findViewById(R.id.nifty_button1).performClick();
		assertTrue(exam.isFinishing());
	}

	@Test
	public void aPaperForOneAttemptCannotBeTakenAgain() throws Exception {
		String user = loggedIn();
		// Paper 1 is the one-attempt paper; its three answers score 20.
		TestSimulationActivity1 exam = openExam(1, 1);
		answer(exam, "A", "A", "AC");
		assertEquals("20分", text(exam.getWindow().getDecorView(), R.id.test_mark_txt));
		// A retake is refused with a toast, and the result stays on screen.
		click(exam, R.id.test_again_btn);
		waitForToast("只能考一次");
		assertEquals(View.VISIBLE, exam.findViewById(R.id.test_over_layout).getVisibility());
		waitFor("the test record", () -> post("{\"op\":\"gettestrecord\",\"user_id\":\"" + user + "\"}")
				.getAsJsonArray("data").size() == 1);

		// Clears earlier toasts so the next wait cannot match the toast already shown.
		ShadowToast.reset();
		TestModeSelectActivity again = next(openPaper(1, 1), TestModeSelectActivity.class);
		waitFor("the paper's questions", () -> again.findViewById(R.id.moni_test_btn).getTag() != null);
		// Opening the same paper again is refused at the mode-select screen before any exam
		// starts.
		click(again, R.id.moni_test_btn);
		waitForToast("只能考一次");
		assertNull(shadowOf(again).getNextStartedActivity());
	}

	@Test
	public void selfAssessmentShowsTheResultOfItsScoreIntervalBoundsIncluded() throws Exception {
		String user = loggedIn();
		TestPracticeActivity2 quiz = practice(TestPracticeActivity2.class, 4);
		// Each row holds three answers, the expected mark and the expected start of the result.
		// The marks imply A = 10, B = 5 and C = 0 per question. So 10 and 20 test the upper bounds
		// of [0-10] and [11-20], 15 a middle value, and 0 and 30 the outer ends.
		String[][] runs = { { "C", "C", "C", "0分", "[0-10]" }, { "A", "C", "C", "10分", "[0-10]" },
				{ "A", "B", "C", "15分", "[11-20]初级水平" }, { "A", "A", "C", "20分", "[11-20]" },
				{ "A", "A", "A", "30分", "[21-30]" } };
		for (String[] run : runs) {
			answer(quiz, run[0], run[1], run[2]);
			assertEquals(View.VISIBLE, quiz.findViewById(R.id.test_over_layout).getVisibility());
			assertEquals(run[3], text(quiz.getWindow().getDecorView(), R.id.test_mark_txt));
			assertTrue(text(quiz.getWindow().getDecorView(), R.id.test_result_txt).startsWith(run[4]));
			click(quiz, R.id.test_again_btn);
		}
		waitFor("the test records", () -> post("{\"op\":\"gettestrecord\",\"user_id\":\"" + user + "\"}")
				.getAsJsonArray("data").size() > 0);
		// `getSubString` turns "lo-hi" into {lo, hi}. It returns null for another separator, for
		// three parts, or for parts that are not numbers.
		assertArrayEquals(new int[] { 11, 20 }, Common.getSubString("11-20", "-"));
		assertNull(Common.getSubString("11~20", "-"));
		assertNull(Common.getSubString("11-20-30", "-"));
		assertNull(Common.getSubString("a-b", "-"));
	}

	@Test
	public void descriptiveTestShowsWhatTheChosenOptionsSay() throws Exception {
		loggedIn();
		TestPracticeActivity3 quiz = practice(TestPracticeActivity3.class, 5);
		// The result joins the description of each chosen option, B then C, each followed by a
		// newline.
		answer(quiz, "B", "C");
		assertEquals(View.VISIBLE, quiz.findViewById(R.id.test_over_layout).getVisibility());
		assertEquals("建议多听多看，结合影视学口语。\n可以安排听说读写全面训练。\n",
				text(quiz.getWindow().getDecorView(), R.id.test_result_des_txt));
	}

	@Test
	public void myTestsListsATakenPaperAndReopensItsTest() throws Exception {
		String user = loggedIn();
		// A record for paper 501 is added on the server. The list shows it under test 1's name and
		// the chapter "模拟考试", and its button reopens test 1.
		post("{\"op\":\"addtestrecord\",\"user_id\":\"" + user + "\",\"test_id\":501,\"test_name\":\"模拟考试（可重考）\","
				+ "\"test_cover\":\"\",\"test_category\":1,\"test_mark\":50,\"test_detail_data\":\"{}\"}");
		MyTestActivity mine = fromProfileTab(R.id.profile_my_test_layout, MyTestActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.pull_refresh_list);
		waitFor("my tests", () -> count(list) == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("TOPIK I 第一套模拟题", text(row, R.id.test_ask_txt));
		assertEquals("模拟考试", text(row, R.id.test_chapter_name_txt));
		row.findViewById(R.id.start_test_btn).performClick();
		assertEquals(1, next(mine, TestDetailActivity.class).getIntent().getIntExtra("test_id", 0));
	}

	@Test
	public void myVideosListsTheWatchedOnesAndReopensOne() throws Exception {
		String user = loggedIn();
		// Logs video 2 as watched so that "my videos" has exactly one row.
		post("{\"op\":\"addVideolog\",\"type\":2,\"video_id\":2,\"user_id\":\"" + user + "\"}");
		MyVideoActivity mine = fromProfileTab(R.id.profile_my_video_layout, MyVideoActivity.class);
		final ListView list = (ListView) mine.findViewById(R.id.pull_refresh_list);
		waitFor("my videos", () -> count(list) == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("TOPIK 听力技巧", text(row, R.id.course_item_name_txt));
		row.findViewById(R.id.start_video_btn).performClick();
		assertEquals(2, next(mine, VideoDetailActivity.class).getIntent().getIntExtra("video_id", 0));
	}

	@Test
	public void testTabLeftBeforeItsCategoriesCameShowsThemOnReturn() throws Exception {
		// Not logged in here.
		final MainActivity main = start(MainActivity.class);
		leaveBeforeLoaded(main, 2);
		waitFor("the sub categories", () -> count(main.findViewById(R.id.gview)) == 2);
	}

	@Test
	public void testTabWhoseCategoriesComeWhileTheAppIsAwayShowsThemOnReturn() throws Exception {
		// `setup` takes the activity through create, start and resume.
		ActivityController<MainActivity> app = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = app.get();
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// While `busyServer` is open the categories stay pending. The socket closes only after the
		// activity has stopped, so the answer arrives while the app is away.
		try (Socket busy = busyServer()) {
			tabs.setCurrentTab(2);
			shadowOf(Looper.getMainLooper()).idle();
			// Pause, save state and stop stand in for the app going to the background.
			app.pause().saveInstanceState(new Bundle()).stop();
		}
		// The current tab's fragment is found by its tab tag; it gains child fragments once the
		// categories arrive.
		final Fragment tab = main.getSupportFragmentManager().findFragmentByTag(tabs.getCurrentTabTag());
		waitFor("the categories", () -> !tab.getChildFragmentManager().getFragments().isEmpty());
		// After restart and resume, the category with subcategories must show its two entries.
		app.restart().resume();
		waitFor("the sub categories", () -> count(main.findViewById(R.id.gview)) == 2);
	}

	/** Opens the first paper of a free test's catalogue in the given practice screen, its questions loaded. */
	private static <T extends Activity> T practice(Class<T> screen, int testId) throws Exception {
		final T quiz = next(openPaper(testId, 0), screen);
		// The pager exists with an adapter only once the questions have loaded.
		waitFor("the questions", () -> quiz.findViewById(R.id.vote_submit_viewpager) != null
				&& ((ViewPager) quiz.findViewById(R.id.vote_submit_viewpager)).getAdapter() != null);
		return quiz;
	}

	/** Leaves the exam one second on its clock and waits for the dialog that time is up. */
	private static void runOutOfTime(TestSimulationActivity1 exam) throws Exception {
		// Setting the private countdown to 0:01 lets the next tick end the time.
		Field minute = TestSimulationActivity1.class.getDeclaredField("minute");
		Field second = TestSimulationActivity1.class.getDeclaredField("second");
		minute.setAccessible(true);
		second.setAccessible(true);
		minute.setInt(exam, 0);
		second.setInt(exam, 1);
		// The content text picks out the time-up dialog from any other dialog.
		waitFor("the time-out dialog", () -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && text(d.getWindow().getDecorView(), R.id.dialog_content).contains("时间结束");
		});
	}

	/** The text colours of a question's options, in order, as #rrggbb. */
	private static String colours(View question) {
		ViewGroup rows = (ViewGroup) question.findViewById(R.id.activity_prepare_test_radioBtnLayout);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < rows.getChildCount(); i++) {
			int c = ((TextView) rows.getChildAt(i).findViewById(R.id.vote_submit_select_text_e)).getCurrentTextColor();
			// Masking drops the alpha byte and `%06x` zero-pads, so 0xff61bc31 becomes "#61bc31".
			b.append(i == 0 ? "" : " ").append(String.format("#%06x", c & 0xffffff));
		}
		return b.toString();
	}

	/** Opens a free test's catalogue and takes the given paper of its first chapter as a mock exam. */
	private static TestSimulationActivity1 openExam(int testId, int paper) throws Exception {
		TestModeSelectActivity select = next(openPaper(testId, paper), TestModeSelectActivity.class);
		// Waits for the tag that marks the questions as loaded; clicking earlier would find no
		// questions.
		waitFor("the paper's questions", () -> select.findViewById(R.id.moni_test_btn).getTag() != null);
		click(select, R.id.moni_test_btn);
		return next(select, TestSimulationActivity1.class);
	}

	/** Starts the test's detail screen and clicks the given paper of its first chapter. */
	private static TestDetailActivity openPaper(int testId, int paper) throws Exception {
		final TestDetailActivity detail = start(TestDetailActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), TestDetailActivity.class).putExtra("test_id", testId));
		waitFor("the test's catalogue", () -> ((ExpandableListView) detail.findViewById(R.id.test_catelog_expendlist))
				.getExpandableListAdapter() != null);
		// Switches the detail screen to its catalogue page.
		click(detail, R.id.test_mulu_radio);
		ExpandableListView papers = (ExpandableListView) detail.findViewById(R.id.test_catelog_expendlist);
		// Expanding group 0 gives its papers flat positions: the header is 0 and paper n is 1 + n,
		// so paper 1 is at position 2.
		papers.expandGroup(0);
		papers.performItemClick(null, 1 + paper, 0);
		// Runs the click's work so its started activity is recorded for `next`.
		shadowOf(Looper.getMainLooper()).idle();
		return detail;
	}

	/**
	 * Returns -1 for a missing view or adapter, so a poll for a count of 0 cannot pass before the
	 * list exists.
	 */
	private static int count(View list) {
		if (list == null) {
			return -1;
		}
		Adapter a = ((AdapterView<?>) list).getAdapter();
		return a == null ? -1 : a.getCount();
	}
}

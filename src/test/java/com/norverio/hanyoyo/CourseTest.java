/*
 * Drives the course screens under Robolectric: the course tab's category list and sub-category
 * grid, a paged course list, a course's page with catalogue, tests and related courses, playing or
 * buying a chapter, favourite and share, a chapter test, and the course history in the profile.
 * The helpers reach each screen and return only once its server data has arrived, by polling with
 * waitFor on an adapter, a count or a label. The course tab keeps its chosen row in the static
 * CourseFragment2.mPosition, so each test resets it afterward.
 */
package com.norverio.hanyoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.norverio.hanyoyo.fragment.CourseFragment2;
import com.norverio.hanyoyo.ui.CourseActivity;
import com.norverio.hanyoyo.ui.CourseDetailActivity;
import com.norverio.hanyoyo.ui.MainActivity;
import com.norverio.hanyoyo.ui.MyCourseActivity;
import com.norverio.hanyoyo.ui.PayForActivity;
import com.norverio.hanyoyo.ui.TestModeSelectActivity;
import com.norverio.hanyoyo.ui.TestSimulationActivity1;


import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J20-J25: courses by category, a course's page, playing, favourite and share, a chapter test, the history. */
public class CourseTest extends AppTestCase {

	/**
	 * Walks category and sub category into a list of five courses paged by four, then checks that
	 * a page which failed offline loads on the next pull and that paging stops after the last.
	 */
	@Test
	public void categoryGridOpensItsCoursesAndPullUpLoadsTheNextPage() throws Exception {
		loggedIn();
		MainActivity main = courseTab(1);
		// Confirms that row 1's sub categories are shown before switching back to row 0, so the
		// next wait really sees a switch.
		subs(main, "中级阅读");
		category(main, 0);
		subs(main, "发音与字母").performItemClick(null, 1, 1);// 初级语法: 5 courses, 4 a page
		final CourseActivity list = next(main, CourseActivity.class);
		assertEquals("初级语法", text(list.getWindow().getDecorView(), R.id.title_txt));
		// Only the first page of four is loaded at first.
		waitFor("the first page", () -> count(list) == 4);
		final View pull = list.findViewById(R.id.community_grid);
		offline("https", () -> {// the network is gone
			pullUp(pull);
			waitFor("the failed page", () -> ((ViewGroup) pull).getChildAt(2).getVisibility() == View.GONE);
			return null;
		});
		// The failed load left the first page as it was.
		assertEquals(4, count(list));
		pullUp(pull);// the page that failed comes now
		waitFor("the second page", () -> count(list) == 5);
		pullUp(pull);
		// Once all five are shown, a further pull brings only this toast and no more rows.
		waitForToast("没有更多内容了");
		assertEquals(5, count(list));
	}

	/**
	 * Row 2 has no sub categories, so clicking it opens its course list at once, and that list
	 * holds a single page.
	 */
	@Test
	public void aCategoryWithoutSubsOpensItsOnlyPageAndPagingStops() throws Exception {
		loggedIn();
		MainActivity main = courseTab(2);
		final CourseActivity list = next(main, CourseActivity.class);
		waitFor("the course list", () -> count(list) == 1);
		pullUp(list.findViewById(R.id.community_grid));
		waitForToast("没有更多内容了");
		assertEquals(1, count(list));
	}

	/**
	 * Opens the first course from its list and checks intro, catalogue, tests and related courses,
	 * then follows the related course.
	 */
	@Test
	public void coursePageShowsIntroCatalogueTestsAndRelatedCourses() throws Exception {
		loggedIn();
		final CourseDetailActivity course = fromList();
		assertEquals("韩语四十音速成", text(course.getWindow().getDecorView(), R.id.course_detail_name_txt));
		assertEquals("零基础学会韩文字母与发音规则。", text(course.getWindow().getDecorView(), R.id.course_introduce_txt));
		ExpandableListView catalogue = (ExpandableListView) course.findViewById(R.id.course_catelog_expendlist);
		assertEquals(2, catalogue.getExpandableListAdapter().getGroupCount());
		assertEquals(2, catalogue.getExpandableListAdapter().getChildrenCount(1));
		ExpandableListView tests = (ExpandableListView) course.findViewById(R.id.course_test_expendlist);
		assertEquals(2, tests.getExpandableListAdapter().getGroupCount());
		GridView related = (GridView) course.findViewById(R.id.gridview);
		assertEquals(1, related.getAdapter().getCount());// 收音规则精讲, the other course of its category

		// The tab bar is a RadioGroup, the first child of its container; checking its second
		// button switches from catalogue to details.
		RadioGroup tabs = (RadioGroup) ((LinearLayout) course.findViewById(R.id.ll_activity_tabbar_content)).getChildAt(0);
		tabs.check(tabs.getChildAt(1).getId());
		assertEquals(View.VISIBLE, course.findViewById(R.id.course_detail_layout).getVisibility());
		assertEquals(View.GONE, course.findViewById(R.id.course_catalog_layout).getVisibility());
		related.performItemClick(null, 0, 0);
		final CourseDetailActivity other = next(course, CourseDetailActivity.class);
		waitFor("the related course", () -> "收音规则精讲".equals(text(other.getWindow().getDecorView(), R.id.course_detail_name_txt)));
	}

	/**
	 * Plays a free chapter of course 2, then finds the course in the history and restarts it from
	 * there.
	 */
	@Test
	public void freeChapterPlaysAndGoesIntoTheHistory() throws Exception {
		loggedIn();
		CourseDetailActivity course = detail(2);
		View player = course.findViewById(R.id.video_player_item_1);
		assertEquals(View.GONE, player.getVisibility());
		// Group 0, child 1 is a free chapter, so it starts playing in place.
		clickChild((ExpandableListView) course.findViewById(R.id.course_catelog_expendlist), 0, 1);
		assertEquals(View.VISIBLE, player.getVisibility());
		assertEquals(View.GONE, course.findViewById(R.id.play_btn).getVisibility());

		final MyCourseActivity history = fromProfileTab(R.id.profile_my_course_layout, MyCourseActivity.class);
		final ListView rows = (ListView) history.findViewById(R.id.pull_refresh_list);
		waitFor("the course history", () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
		View row = rows.getAdapter().getView(0, null, rows);
		assertEquals("收音规则精讲", text(row, R.id.course_item_name_txt));
		row.findViewById(R.id.start_course_btn).performClick();
		Intent again = shadowOf(history).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), again.getComponent().getClassName());
		// The history row starts the course's page with the same courseid extra that detail uses.
		assertEquals(2, again.getIntExtra("courseid", 0));
	}

	/**
	 * Each way of playing or testing a paid course asks for a purchase; only the buy button moves
	 * on.
	 */
	@Test
	public void paidChapterAsksAUserWithoutVipToBuy() throws Exception {
		loggedIn();
		CourseDetailActivity course = detail(3);
		assertEquals("\uffe568.00", text(course.getWindow().getDecorView(), R.id.course_detail_price_txt));
		clickChild((ExpandableListView) course.findViewById(R.id.course_catelog_expendlist), 0, 0);
		waitForToast("请先购买该课程");
		assertEquals(View.GONE, course.findViewById(R.id.video_player_item_1).getVisibility());
		// Toasts are reset between steps so that each wait sees its own toast, not the one before.
		ShadowToast.reset();
		course.findViewById(R.id.play_btn).performClick();
		waitForToast("请先购买该课程");
		ShadowToast.reset();
		clickChild((ExpandableListView) course.findViewById(R.id.course_test_expendlist), 0, 0);
		waitForToast("请先购买该课程");
		// The refused test started no activity.
		assertNull(shadowOf(course).getNextStartedActivity());
		click(course, R.id.course_detail_buy_txt);
		Intent buy = shadowOf(course).getNextStartedActivity();
		assertEquals(PayForActivity.class.getName(), buy.getComponent().getClassName());
	}

	/**
	 * Adds, removes and re-adds course 1 as a favourite through separately opened pages, then
	 * shares it.
	 */
	@Test
	public void courseIsFavouritedUnfavouritedAndShared() throws Exception {
		loggedIn();
		CourseDetailActivity course = detail(1);
		click(course, R.id.course_detail_favorite_txt);
		waitForToast("收藏成功");
		ShadowToast.reset();
		// The favourite state comes from the server, so a newly opened page toggles it off.
		click(detail(1), R.id.course_detail_favorite_txt);// a page opened later knows it is a favourite
		waitForToast("已取消收藏");
		ShadowToast.reset();
		click(detail(1), R.id.course_detail_favorite_txt);
		waitForToast("收藏成功");

		// Shares from the first page opened, which still works after the other two.
		click(course, R.id.course_detail_share_txt);
		Intent chooser = shadowOf(course).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://hyy.example/share/course/1"));
	}

	/**
	 * Takes the two-question test of course 1's first chapter and checks the score.
	 */
	@Test
	public void chapterTestIsTakenAndScored() throws Exception {
		loggedIn();
		CourseDetailActivity course = detail(1);
		clickChild((ExpandableListView) course.findViewById(R.id.course_test_expendlist), 0, 0);
		final TestModeSelectActivity select = next(course, TestModeSelectActivity.class);
		// The simulation button is given a tag once the paper has loaded.
		waitFor("the paper", () -> select.findViewById(R.id.moni_test_btn).getTag() != null);
		assertEquals("元音测验", text(select.getWindow().getDecorView(), R.id.test_title_txt));
		click(select, R.id.moni_test_btn);
		TestSimulationActivity1 test = next(select, TestSimulationActivity1.class);
		assertEquals("1/2", text(page(test), R.id.activity_prepare_test_totalTv));
		answer(test, "A");// ㅏ 是元音: 正确
		assertEquals("2/2", text(page(test), R.id.activity_prepare_test_totalTv));
		answer(test, "B");// ㅜ
		assertEquals(View.VISIBLE, test.findViewById(R.id.test_over_layout).getVisibility());
		// The mark is shown in the finish layout and must contain 20.
		assertTrue(text(test.getWindow().getDecorView(), R.id.test_mark_txt).contains("20"));
	}

	/**
	 * Runs without logging in: the course tab is left before its categories arrive, and on return
	 * the first category's sub categories must appear.
	 */
	@Test
	public void courseTabLeftBeforeItsCategoriesCameShowsThemOnReturn() throws Exception {
		MainActivity main = start(MainActivity.class);
		leaveBeforeLoaded(main, 1);
		subs(main, "发音与字母");
	}

	// ---------------------------------------------------------------- helpers

	@After
	public void firstCategoryAgain() {
		// Runs after every test, passing or failing.
		CourseFragment2.mPosition = 0;// the tab a fresh start shows; a static, so it outlives a test
	}

	/** The main screen on its course tab, after a click on the category at that row. */
	private static MainActivity courseTab(int row) throws Exception {
		// Tab 1 is the course tab; the wait then expects its three categories.
		final MainActivity main = start(MainActivity.class);
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(1);
		waitFor("the course categories", () -> {
			ListView list = (ListView) main.findViewById(R.id.listview);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() == 3;
		});
		category(main, row);
		return main;
	}

	private static void category(MainActivity main, int row) {
		ListView list = (ListView) main.findViewById(R.id.listview);
		// Passes a freshly built row view with the row used as both position and id; the idle step
		// runs the work the click posted.
		list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	/** The grid of sub categories, once it shows the category whose first is the given one. */
	private static GridView subs(final MainActivity main, final String first) throws Exception {
		// The grid stays on screen across category switches, so it must show two sub categories
		// and the expected first before it counts as updated.
		waitFor("the sub categories from " + first, () -> {
			GridView grid = (GridView) main.findViewById(R.id.gview);
			return grid != null && grid.getAdapter() != null && grid.getAdapter().getCount() == 2
					&& first.equals(text(grid.getAdapter().getView(0, null, grid), R.id.tv));
		});
		return (GridView) main.findViewById(R.id.gview);
	}

	/** The first course's page, opened from the list of its category (初级: sub category 发音与字母). */
	private static CourseDetailActivity fromList() throws Exception {
		// Row 0 is the category whose first sub category is 发音与字母; that sub category lists two
		// courses, and the first is opened.
		MainActivity main = courseTab(0);
		subs(main, "发音与字母").performItemClick(null, 0, 0);
		final CourseActivity list = next(main, CourseActivity.class);
		waitFor("the course list", () -> count(list) == 2);
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.community_grid)).getRefreshableView();
		grid.performItemClick(null, 0, 0);
		return loaded(next(list, CourseDetailActivity.class));
	}

	/** A course's page as CourseActivity opens it. */
	private static CourseDetailActivity detail(int courseId) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CourseDetailActivity.class);
		intent.putExtra("courseid", courseId);
		// Returns once the page's data has arrived, like every path that opens a course page here.
		return loaded(start(CourseDetailActivity.class, intent));
	}

	private static CourseDetailActivity loaded(final CourseDetailActivity course) throws Exception {
		waitFor("the course details", () -> {
			// The catalogue's adapter is set only when the course's details have arrived.
			ExpandableListView list = (ExpandableListView) course.findViewById(R.id.course_catelog_expendlist);
			return list.getExpandableListAdapter() != null;
		});
		return course;
	}

	private static int count(CourseActivity list) {
		GridView grid = ((PullToRefreshGridView) list.findViewById(R.id.community_grid)).getRefreshableView();
		// Gives -1 before any adapter is set, so a wait for a count cannot pass before the first
		// load.
		return grid.getAdapter() == null ? -1 : grid.getAdapter().getCount();
	}

	/** Expands the group and clicks the child, as a tap on its row does. */
	private static void clickChild(ExpandableListView list, int group, int child) {
		// Expanding first gives the child a flat position in the list; without it the lookup finds
		// no row to click.
		list.expandGroup(group);
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(group, child));
		// The click uses the adapter's row view and item id at that flat position, as a tap on the
		// row would.
		list.performItemClick(list.getAdapter().getView(flat, null, list), flat, list.getAdapter().getItemId(flat));
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}
}

/*
 * Robolectric tests of the home tab and the screens it leads to. The covered features are the
 * banner and recommendation groups, pull-to-refresh (including failure and racing cases), search,
 * all videos, free and paid video detail, favourites, the tiles' web pages and lottery, a
 * contestant's picture viewer and the picture adapter's data swap. `homeList` waits for the four
 * home groups. `grid` builds a group's grid through the adapter, and `clickItem` and `browseCount`
 * act on that grid. `pullDown` sends a synthetic drag. The remaining helpers read server logs,
 * drawable resource ids, favourites counts and loaded URLs.
 */
package com.norverio.hanyoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.norverio.hanyoyo.adapter.PicShowAdapter;
import com.norverio.hanyoyo.adapter.SearchContentAdapter;
import com.norverio.hanyoyo.databean.BeanHomeRecommendData;
import com.norverio.hanyoyo.databean.HomeCourseData;
import com.norverio.hanyoyo.databean.HotContentData;
import com.norverio.hanyoyo.ui.CourseDetailActivity;
import com.norverio.hanyoyo.ui.EmptyActivity;
import com.norverio.hanyoyo.ui.EntersDetailsActivity;
import com.norverio.hanyoyo.ui.H5Activity;
import com.norverio.hanyoyo.ui.MainActivity;
import com.norverio.hanyoyo.ui.MoreVideoActivity;
import com.norverio.hanyoyo.ui.MyFavoriteActivity;
import com.norverio.hanyoyo.ui.PayForActivity;
import com.norverio.hanyoyo.ui.PicShowActivity;
import com.norverio.hanyoyo.ui.SearchActivity;
import com.norverio.hanyoyo.ui.SignActivity;
import com.norverio.hanyoyo.ui.TestDetailActivity;
import com.norverio.hanyoyo.ui.VideoDetailActivity;
import com.norverio.hanyoyo.widgets.JazzyViewPager;

import java.io.File;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

/** J13-J19: the home tab, search, all videos, a video and its favourite, my favourites, the tiles, a picture. */
public class HomeTest extends AppTestCase {
	/**
	 * Group indices in the home list: group 1 holds courses and group 3 holds videos.
	 */
	private static final int COURSES = 1, VIDEOS = 3;

	@Test
	public void homeTabShowsTheBannerAndRecommendationsThatOpenTheirScreensAndRefreshes() throws Exception {
		loggedIn();
		MainActivity main = main();
		ExpandableListView list = homeList(main);
		ViewPager banner = (ViewPager) list.findViewById(R.id.index_product_images_container);
		// Three banner pages start at page 0. Five seconds of looper time let the auto-scroll move
		// to page 1.
		assertEquals(3, banner.getAdapter().getCount());
		assertEquals(0, banner.getCurrentItem());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		assertEquals("the banner moves on by itself", 1, banner.getCurrentItem());
		// The banner page whose content type is 2 opens `TestDetailActivity` for test 1.
		bannerPage(banner, 2).performClick();
		Intent test = shadowOf(main).getNextStartedActivity();
		assertEquals(TestDetailActivity.class.getName(), test.getComponent().getClassName());
		assertEquals(1, test.getIntExtra("test_id", 0));

		clickItem(grid(list, COURSES), 1);
		Intent course = shadowOf(main).getNextStartedActivity();
		assertEquals(CourseDetailActivity.class.getName(), course.getComponent().getClassName());
		// The second course tile opens course 3.
		assertEquals(3, course.getIntExtra("courseid", 0));

		// The browse count is read before the video is opened; after a refresh the server's count
		// must be one higher.
		int seen = browseCount(grid(list, VIDEOS), 0);
		clickItem(grid(list, VIDEOS), 0);
		final VideoDetailActivity video = next(main, VideoDetailActivity.class);
		waitFor("the video page", () -> text(video.getWindow().getDecorView(), R.id.video_detail_name_txt).length() > 0);

		pullDown(main.findViewById(R.id.home_listview));
		// Both conditions are needed: the rebuilt list must again have four groups and carry the
		// new count.
		waitFor("the refreshed browse count", () -> list.getExpandableListAdapter().getGroupCount() == 4
				&& browseCount(grid(list, VIDEOS), 0) == seen + 1);
	}

	@Test
	public void homeTabShowsItsContentAgainAfterATabSwitch() throws Exception {
		loggedIn();
		MainActivity main = main();
		homeList(main);
		TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// Switches to tab 3 and back to tab 0, then checks that every group still shows expanded.
		tabs.setCurrentTab(3);
		shadowOf(Looper.getMainLooper()).idle();
		tabs.setCurrentTab(0);
		shadowOf(Looper.getMainLooper()).idle();
		ExpandableListView list = homeList(main);
		for (int group = 0; group < 4; group++) {
			assertTrue("group " + group + " shows", list.isGroupExpanded(group));
		}
		// The packed position turns the courses group header into a flat position. Tapping it must
		// not collapse the group.
		list.performItemClick(null, list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(COURSES)), 0);
		assertTrue("a group stays open", list.isGroupExpanded(COURSES));
	}

	@Test
	public void aHomeRefreshThatCannotReachTheServerStopsLoadingAndKeepsTheContent() throws Exception {
		loggedIn();
		MainActivity main = main();
		ExpandableListView list = homeList(main);
		ViewGroup pull = (ViewGroup) main.findViewById(R.id.home_listview);
		// The pull runs inside `offline`; the test waits until the loading label at child 0 is
		// hidden.
		offline("https", () -> {
			pullDown(pull);
			waitFor("the loading label to go", () -> pull.getChildAt(0).getVisibility() == View.GONE);
			return null;
		});
		// The label first read "正在加载", and the four groups are kept after the failed refresh.
		assertTrue("the pull showed it loads", ((TextView) pull.getChildAt(0)).getText().toString().startsWith("正在加载"));
		assertEquals(4, list.getExpandableListAdapter().getGroupCount());
	}

	@Test
	public void aPullWhileTheHomeTabIsStillLoadingShowsItsContentOnce() throws Exception {
		loggedIn();
		MainActivity main;
		// The first load is held by `busyServer` while a pull starts. Once released, `homeList`
		// must find exactly four groups, not a doubled list.
		try (Socket busy = busyServer()) {
			main = main();
			pullDown(main.findViewById(R.id.home_listview));
		}
		homeList(main);
	}

	@Test
	public void aSearchWithNoMatchShowsSoAndTheNextSearchOpensAResult() throws Exception {
		loggedIn();
		MainActivity main = main();
		homeList(main);
		click(main, R.id.search_layout);
		final SearchActivity search = next(main, SearchActivity.class);
		// A term with no match makes the empty text visible.
		type(search, R.id.search_edit, "没有这个词");
		click(search, R.id.search_txt);
		waitFor("the no-match text", () -> search.findViewById(R.id.search_empty_text).getVisibility() == View.VISIBLE);

		type(search, R.id.search_edit, "TOPIK");
		click(search, R.id.search_txt);
		final ExpandableListView list = (ExpandableListView) search.findViewById(R.id.search_listview);
		// "TOPIK" yields three groups: three items in group 0 and two in group 2. Group 2 is
		// expanded, and its first child opens video 2.
		waitFor("the results", () -> list.getVisibility() == View.VISIBLE && list.getExpandableListAdapter().getGroupCount() == 3);
		assertEquals(3, list.getExpandableListAdapter().getChildrenCount(0));
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(2));
		assertTrue("the results are shown", list.isGroupExpanded(2));
		int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForChild(2, 0));
		list.performItemClick(null, flat, 0);
		VideoDetailActivity video = next(search, VideoDetailActivity.class);
		assertEquals(2, video.getIntent().getIntExtra("video_id", 0));
	}

	@Test
	public void aRecycledSearchRowShowsNoNameOrPriceOfThePreviousResult() {
		// One group with two rows, a paid course and a blank one. Rendering the blank row into the
		// paid row's view must clear every field.
		BeanHomeRecommendData paid = new BeanHomeRecommendData(), blank = new BeanHomeRecommendData();
		paid.type = blank.type = BeanHomeRecommendData.RECOMMEND_COURSE_DATA;
		paid.courseData = new HomeCourseData();
		paid.courseData.course_title = "TOPIK 中级";
		paid.courseData.course_cost = "29";
		blank.courseData = new HomeCourseData();
		SearchContentAdapter adapter = new SearchContentAdapter(RuntimeEnvironment.getApplication(),
				Arrays.asList("课程"), Arrays.asList(Arrays.asList(paid, blank)));
		View row = adapter.getChildView(0, 0, false, null, null);
		// The cost "29" is shown with a "￥" prefix.
		assertEquals("￥29", text(row, R.id.home_recommend_item_price_txt));
		// Passing `row` as the convert view makes the adapter reuse it, as a scrolling list would.
		adapter.getChildView(0, 1, true, row, null);
		assertEquals("", text(row, R.id.home_recommend_item_name_txt));
		assertEquals("", text(row, R.id.home_recommend_item_price_txt));
		assertNull(((ImageView) row.findViewById(R.id.cover_img_tag)).getDrawable());
	}

	@Test
	public void allVideosOpenFromTheHomeTabAndPullingShowsTheNewList() throws Exception {
		loggedIn();
		MainActivity main = main();
		ExpandableListView list = homeList(main);
		// The "more" view in the videos group header opens the all-videos screen.
		list.getExpandableListAdapter().getGroupView(VIDEOS, true, null, list).findViewById(R.id.group_more).performClick();
		MoreVideoActivity more = next(main, MoreVideoActivity.class);
		final GridView grid = ((PullToRefreshGridView) more.findViewById(R.id.community_grid)).getRefreshableView();
		waitFor("all videos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 5);
		// Grid position 1 is video 2.
		int seen = browseCount(grid, 1);
		clickItem(grid, 1);
		final VideoDetailActivity video = next(more, VideoDetailActivity.class);
		assertEquals(2, video.getIntent().getIntExtra("video_id", 0));
		waitFor("the video page", () -> text(video.getWindow().getDecorView(), R.id.video_detail_name_txt).length() > 0);

		pullDown(more.findViewById(R.id.community_grid));
		waitFor("the refreshed browse count", () -> browseCount(grid, 1) == seen + 1);
	}

	@Test
	public void aFreeVideoPlaysIsLoggedAndIsFavourited() throws Exception {
		String user = loggedIn();
		MainActivity main = main();
		clickItem(grid(homeList(main), VIDEOS), 1);
		// The controller is kept so the page can be paused and resumed later.
		ActivityController<VideoDetailActivity> page = nextController(main, VideoDetailActivity.class);
		final VideoDetailActivity video = page.get();
		final ViewGroup images = (ViewGroup) video.findViewById(R.id.video_des_layout);
		waitFor("the video page", () -> images.getChildCount() == 1);
		// A free video shows no buy button.
		assertEquals(View.GONE, video.findViewById(R.id.video_detail_buy_txt).getVisibility());

		click(video, R.id.play_btn);
		assertEquals(View.VISIBLE, video.findViewById(R.id.video_player_item_1).getVisibility());
		// The trailing comma keeps this from matching ids such as 20.
		waitFor("the watched video on the server", () -> watched(user).contains("\"video_id\":2,"));

		click(video, R.id.video_detail_favorite_txt);
		waitForToast(video.getString(R.string.favorite_success));
		assertEquals(R.drawable.favorite_selected, imageOf(video, R.id.video_detail_favorite_txt));

		// Pause and resume re-read the page, so the browse count changes. The description's
		// picture container must still hold one picture, not two.
		final String views = text(images.getRootView(), R.id.video_detail_browser_count_txt);
		page.pause().resume();
		waitFor("the page read again", () -> !views.equals(text(images.getRootView(), R.id.video_detail_browser_count_txt)));
		assertEquals("the description's one picture", 1, images.getChildCount());
	}

	@Test
	public void aPaidVideoAsksAUserWithoutVipToBuyInsteadOfPlaying() throws Exception {
		String user = loggedIn();
		MainActivity main = main();
		// Position 2 is a paid video priced 29.00.
		clickItem(grid(homeList(main), VIDEOS), 2);
		final VideoDetailActivity video = next(main, VideoDetailActivity.class);
		waitFor("the buy button", () -> video.findViewById(R.id.video_detail_buy_txt).getVisibility() == View.VISIBLE);
		assertEquals("￥29.00", text(video.getWindow().getDecorView(), R.id.video_detail_price_txt));

		click(video, R.id.play_btn);
		waitForToast(video.getString(R.string.no_buy_course));
		assertEquals(View.GONE, video.findViewById(R.id.video_player_item_1).getVisibility());
		// A refused play logs nothing, so the server's log stays empty.
		assertEquals("[]", post("{\"op\":\"getVideolog\",\"user_id\":\"" + user + "\"}").get("data").toString());

		click(video, R.id.video_detail_buy_txt);
		Intent pay = shadowOf(video).getNextStartedActivity();
		assertEquals(PayForActivity.class.getName(), pay.getComponent().getClassName());
		// The pay screen gets content id 4 and pay type 3.
		assertEquals(4, pay.getIntExtra("content_id", 0));
		assertEquals(3, pay.getIntExtra("pay_type", 0));
	}

	@Test
	public void myFavouritesListAFavouriteThatOpensAndCanBeUnfavourited() throws Exception {
		String user = loggedIn();
		// Video 3 is favourited on the server before the list opens.
		post("{\"op\":\"favoritevideo\",\"video_id\":3,\"user_id\":\"" + user + "\"}");
		final MainActivity main = profileTab();
		click(main, R.id.profile_my_favorite_layout);
		ActivityController<MyFavoriteActivity> favs = nextController(main, MyFavoriteActivity.class);
		final ListView list = ((PullToRefreshListView) favs.get().findViewById(R.id.pull_refresh_list)).getRefreshableView();
		waitFor("my favourites", () -> favourites(list) == 1);

		// The list has a header row, so position 1 is the first favourite.
		list.performItemClick(null, 1, 0);
		final VideoDetailActivity video = next(favs.get(), VideoDetailActivity.class);
		assertEquals(3, video.getIntent().getIntExtra("video_id", 0));
		waitFor("the favourite mark", () -> imageOf(video, R.id.video_detail_favorite_txt) == R.drawable.favorite_selected);
		click(video, R.id.video_detail_favorite_txt);
		waitForToast(video.getString(R.string.cancel_favorite_success));
		assertEquals(R.drawable.favorite, imageOf(video, R.id.video_detail_favorite_txt));

		// Pause and resume reload the list, which must now be empty.
		favs.pause().resume();
		waitFor("my favourites without it", () -> favourites(list) == 0);
	}

	@Test
	public void homeTilesOpenTheirPagesAndTheSignInLottery() throws Exception {
		loggedIn();
		MainActivity main = main();
		ExpandableListView list = homeList(main);
		// The tile is tapped repeatedly until a start appears, because taps made before the
		// addresses arrive start nothing.
		waitFor("the tiles' addresses", () -> {
			list.findViewById(R.id.jifen_layout).performClick();
			return shadowOf(main).peekNextStartedActivity() != null;
		});
		assertTrue(loadedUrl(next(main, H5Activity.class)).endsWith("/files/points.html"));
		list.findViewById(R.id.xinyongka_layout).performClick();
		assertTrue(loadedUrl(next(main, H5Activity.class)).endsWith("/files/card.html"));
		list.findViewById(R.id.shangcheng).performClick();
		assertTrue(loadedUrl(next(main, H5Activity.class)).endsWith("/files/mall.html"));

		// The wifi tile opens a placeholder screen with the `wifi_empty` message.
		list.findViewById(R.id.wifi_layout).performClick();
		EmptyActivity wifi = next(main, EmptyActivity.class);
		assertEquals(main.getString(R.string.wifi_empty), text(wifi.getWindow().getDecorView(), R.id.message_txt));

		list.findViewById(R.id.qiandao_layout).performClick();
		SignActivity sign = next(main, SignActivity.class);
		click(sign, R.id.btn_choujiang);
		// The lottery button in the sign-in screen loads an http address.
		assertTrue(loadedUrl(next(sign, H5Activity.class)).startsWith("http://"));
	}

	@Test
	public void aContestantsPictureShowsFullScreenAndIsSaved() throws Exception {
		loggedIn();
		// Mounted external storage lets the picture be written.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Intent intent = new Intent(org.robolectric.RuntimeEnvironment.getApplication(), EntersDetailsActivity.class);
		intent.putExtra("user_sign_id", 1);
		intent.putExtra("activity_id", 1);
		intent.putExtra("activity_status", 2);
		final EntersDetailsActivity player = start(EntersDetailsActivity.class, intent);
		waitFor("the player's pictures", () -> player.findViewById(R.id.image_layout2).getVisibility() == View.VISIBLE);
		click(player, R.id.image2);
		PicShowActivity pics = next(player, PicShowActivity.class);
		ViewPager pager = (ViewPager) pics.findViewById(R.id.index_product_images_container);
		assertEquals(4, pager.getAdapter().getCount());
		// Four pictures; the viewer opens at index 1, the tapped `image2`.
		assertEquals(1, pager.getCurrentItem());

		View page = null;
		// Only attached pages are children of the pager. Each page's tag holds its URL, which
		// identifies photo1.
		for (int i = 0; i < pager.getChildCount(); i++) {
			if (String.valueOf(pager.getChildAt(i).getTag()).endsWith("/photo1.png")) {
				page = pager.getChildAt(i);
			}
		}
		assertNotNull(page);
		// A long press offers saving; the positive button confirms it.
		page.performLongClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitForToast("下载完成");
		// The saved file must exist under `byehou/` with some content.
		File saved = new File(Environment.getExternalStorageDirectory(), "byehou/photo1.png");
		assertTrue(saved.length() > 0);
	}

	@Test
	public void aPicturePagerShowsTheNewPicturesAfterAChange() {
		ArrayList<String> urls = new ArrayList<String>(Arrays.asList("http://app.example/files/photo1.png", "http://app.example/files/photo2.png"));
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PicShowActivity.class).putExtra("imageurls", urls);
		JazzyViewPager pager = (JazzyViewPager) start(PicShowActivity.class, intent).findViewById(R.id.index_product_images_container);
		// Two URLs give two attached pages.
		assertEquals(2, pager.getChildCount());
		List<View> views = Arrays.asList(new ImageView(pager.getContext()), new ImageView(pager.getContext()));
		((PicShowAdapter) pager.getAdapter()).chanageData(views.toArray(new View[2]), pager, urls);
		assertEquals(2, pager.getChildCount());
		assertTrue("the new pictures show", views.contains(pager.getChildAt(0)) && views.contains(pager.getChildAt(1)));
	}

	// ---------------------------------------------------------------- helpers

	private static ExpandableListView homeList(MainActivity main) throws Exception {
		final ExpandableListView list = ((PullToRefreshExpandableListView) main.findViewById(R.id.home_listview)).getRefreshableView();
		// The adapter and all four groups appear only after the home data has loaded.
		waitFor("the home content", () -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() == 4);
		return list;
	}

	/** The grid of one home group, as the list shows it. */
	private static GridView grid(ExpandableListView list, int group) {
		// Each group keeps its grid in child 0. A null convert view builds a fresh row on each
		// call.
		return (GridView) list.getExpandableListAdapter().getChildView(group, 0, true, null, list).findViewById(R.id.gridview);
	}

	private static void clickItem(AdapterView<?> grid, int position) {
		// The item view is built fresh, and the position is passed as both position and id.
		grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static int browseCount(AdapterView<?> grid, int position) {
		// The browse counter is plain digits; other text throws `NumberFormatException`.
		return Integer.parseInt(text(grid.getAdapter().getView(position, null, grid), R.id.home_recommend_item_browser_txt));
	}

	private static View bannerPage(ViewPager banner, int contentType) {
		for (int i = 0; i < banner.getChildCount(); i++) {
			// Banner pages are tagged with their `HotContentData`.
			if (((HotContentData) banner.getChildAt(i).getTag()).content_type == contentType) {
				return banner.getChildAt(i);
			}
		}
		// `fail` throws, so the null return is never reached.
		fail("no banner page of type " + contentType);
		return null;
	}

	/** A finger dragged down from the middle of the view. */
	private static void pullDown(View view) {
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		// A press, two moves down to +50 and +300 px over 60 ms, and a release.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x, y + 50, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, x, y + 300, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, y + 300, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String watched(String user) throws Exception {
		JsonObject r = post("{\"op\":\"getVideolog\",\"user_id\":\"" + user + "\"}");
		StringBuilder ids = new StringBuilder();
		for (JsonElement e : r.getAsJsonArray("data")) {
			// Joins each entry's JSON so a caller can search the whole log text.
			ids.append(e.toString());
		}
		return ids.toString();
	}

	private static int imageOf(Activity a, int id) {
		Drawable image = ((ImageView) a.findViewById(id)).getDrawable();
		// Returns 0 when no drawable is set; otherwise the resource id the drawable was created
		// from.
		return image == null ? 0 : shadowOf(image).getCreatedFromResId();
	}

	private static int favourites(ListView list) {
		// Returns -1 until the adapter exists. The wrapped adapter's count leaves out the header
		// row.
		return list.getAdapter() == null ? -1 : ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
	}

	private static String loadedUrl(H5Activity page) {
		// The last URL the page's WebView was asked to load.
		return shadowOf((WebView) page.findViewById(R.id.h5_webview)).getLastLoadedUrl();
	}
}

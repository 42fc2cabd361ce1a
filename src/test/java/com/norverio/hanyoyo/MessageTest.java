/*
 * Checks how push broadcasts feed the unread badges and the message list in MyMessageActivity.
 * push() broadcasts an intent like the push service's and then drains the main looper, so
 * receivers have run before any assertion. The badges come from two places. tabBadge scans
 * MainActivity's own layout. profileBadge switches to the profile tab and reads the fragment's
 * view. The second test writes rows through DBManager2 before MainActivity is built, so the badge
 * it first shows comes from stored messages.
 */
package com.norverio.hanyoyo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.norverio.hanyoyo.database.DBManager2;
import com.norverio.hanyoyo.fragment.ProfileFragment;
import com.norverio.hanyoyo.ui.MainActivity;
import com.norverio.hanyoyo.ui.MyMessageActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** J47: push messages, the unread badges and my messages. */
public class MessageTest extends AppTestCase {

	@Test
	public void aPushNotificationRaisesTheBadgesUntilItIsReadInMyMessages() throws Exception {
		loggedIn();
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		click(main, R.id.hulue_btn);
		TextView badge = tabBadge(main);
		// A freshly set-up MainActivity with no messages keeps the tab badge hidden.
		assertEquals(View.INVISIBLE, badge.getVisibility());

		// A notification carries its text in EXTRA_ALERT, and one unread message shows as "1" on
		// both badges.
		push(JPushInterface.ACTION_NOTIFICATION_RECEIVED, JPushInterface.EXTRA_ALERT, "新课程上线了");
		assertEquals(View.VISIBLE, badge.getVisibility());
		assertEquals("1", badge.getText().toString());
		// Switching tabs leaves the tab badge as the same TextView, so the `badge` reference read
		// earlier stays valid for the checks after resume.
		TextView profileBadge = profileBadge(main);
		assertEquals(View.VISIBLE, profileBadge.getVisibility());
		assertEquals("1", profileBadge.getText().toString());

		click(main, R.id.profile_message_layout);
		MyMessageActivity messages = next(main, MyMessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.message_list);
		// The one pushed notification is the only row, and its type text is R.string.notification,
		// unlike the custom message in the next test.
		assertEquals(1, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("新课程上线了", text(row, R.id.message_item_name_txt));
		assertEquals(messages.getString(R.string.notification), text(row, R.id.message_item_type_txt));

		// Both badges must be hidden once MainActivity is paused and resumed after the list has
		// been shown.
		controller.pause().resume();
		assertEquals(View.INVISIBLE, badge.getVisibility());
		assertEquals(View.INVISIBLE, profileBadge.getVisibility());
	}

	@Test
	public void moreThanNineUnreadShowNAndAMessageCanBeDeleted() throws Exception {
		loggedIn();
		// The rows go into the database before MainActivity is created, so the badge's starting
		// count of 9 comes from what is stored.
		DBManager2 db = new DBManager2(RuntimeEnvironment.getApplication());
		db.openDB();
		// The loop stops at 9 so the appended seconds stay two digits, and each row is later than
		// the one before; "通知9" is the newest of them.
		for (int i = 1; i <= 9; i++) {
			db.insertMessage("通知" + i, "2024-01-01 10:00:0" + i, 0, 0);
		}
		db.closeDB();
		MainActivity main = main();
		assertEquals("9", tabBadge(main).getText().toString());

		push(JPushInterface.ACTION_MESSAGE_RECEIVED, JPushInterface.EXTRA_MESSAGE, "今天签到有双倍积分");
		// A tenth unread message shows as the letter "n" on both badges, not "10".
		assertEquals("n", tabBadge(main).getText().toString());
		assertEquals("n", profileBadge(main).getText().toString());

		click(main, R.id.profile_message_layout);
		MyMessageActivity messages = next(main, MyMessageActivity.class);
		ListView list = (ListView) messages.findViewById(R.id.message_list);
		// The list has the nine stored rows plus the pushed one, newest first, so the custom
		// message sits at position 0 with the R.string.message type.
		assertEquals(10, list.getAdapter().getCount());
		View newest = list.getAdapter().getView(0, null, list);
		assertEquals("今天签到有双倍积分", text(newest, R.id.message_item_name_txt));
		assertEquals(messages.getString(R.string.message), text(newest, R.id.message_item_type_txt));

		// Long-clicking row 0 and confirming the dialog deletes it; idling the looper lets work
		// posted by the click finish before the counts are read.
		list.getOnItemLongClickListener().onItemLongClick(list, newest, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(9, list.getAdapter().getCount());
		// With the newest row gone, "通知9" moves to the top.
		assertEquals("通知9", text(list.getAdapter().getView(0, null, list), R.id.message_item_name_txt));
		db.openDB();
		// The deletion must also reach the database, not only the adapter.
		assertEquals(9, db.queryAllMessage().size());
		db.closeDB();
	}

	/** What the push service does when a notification or custom message arrives for the app. */
	private static void push(String action, String extra, String text) {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(action);
		// Android delivers a broadcast only to receivers whose intent filter lists every category
		// the intent has, so adding the package name aims it at receivers that declare that
		// category.
		intent.addCategory(app.getPackageName());
		intent.putExtra(extra, text);
		app.sendBroadcast(intent);
		// sendBroadcast only queues delivery, and idling the main looper runs the receivers before
		// push returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The badge on MainActivity's tabs (not the one inside the Profile tab). */
	private static TextView tabBadge(MainActivity main) {
		// Only direct children of mainlayout are searched, because the profile fragment's row also
		// has the id new_message and findViewById could return that one instead.
		ViewGroup layout = (ViewGroup) main.findViewById(R.id.mainlayout);
		for (int i = 0; i < layout.getChildCount(); i++) {
			if (layout.getChildAt(i).getId() == R.id.new_message) {
				return (TextView) layout.getChildAt(i);
			}
		}
		throw new AssertionError("no tab badge");
	}

	/** The badge of the Profile tab's message row, after switching to that tab. */
	private static TextView profileBadge(MainActivity main) throws Exception {
		((TabHost) main.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// Idling runs the tab switch's fragment work, so the profile fragment and its view exist
		// before the lookup.
		shadowOf(Looper.getMainLooper()).idle();
		ProfileFragment profile = (ProfileFragment) main.getSupportFragmentManager()
				.findFragmentByTag(main.getString(R.string.tab_mycenter));
		return (TextView) profile.getView().findViewById(R.id.new_message);
	}
}

/*
 * Tests the launcher path: a logged-in user goes straight from LoginRegisterActivity to
 * MainActivity, whose four tabs load content. A registered user who gives a wrong password stays
 * on the login screen, then gets in with the right one and has a user_id saved.
 */
package com.norverio.hanyoyo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TabHost;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.norverio.hanyoyo.ui.LoginRegisterActivity;
import com.norverio.hanyoyo.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;

/** J1 start and J2 log in, from the launcher. */
public class StartTest extends AppTestCase {

	@Test
	public void launcherOpensTheTabsWithContentForALoggedInUser() throws Exception {
		loggedIn();
		LoginRegisterActivity launcher = start(LoginRegisterActivity.class);
		// For a logged-in user the launcher finishes itself and starts MainActivity.
		assertTrue(launcher.isFinishing());
		final MainActivity main = next(launcher, MainActivity.class);
		final TabHost tabs = (TabHost) main.findViewById(android.R.id.tabhost);
		// ShadowTabHost exposes the tab specs by tag, and each of the four tab-name strings must
		// be a tag.
		ShadowTabHost tabSpecs = Shadow.extract(tabs);
		for (int name : new int[] { R.string.tab_home, R.string.tab_course, R.string.tab_test, R.string.tab_mycenter }) {
			assertNotNull(tabSpecs.getSpecByTag(main.getString(name)));
		}
		waitFor("the home recommendations", () -> {
			ExpandableListView list = ((PullToRefreshExpandableListView) main.findViewById(R.id.home_listview)).getRefreshableView();
			// The home list counts as loaded only once it has more than one group.
			return list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() > 1;
		});
		// Tab 1 must list at least two course categories, and tab 3 must show the profile's
		// account view.
		tabs.setCurrentTab(1);
		waitFor("the course categories", () -> {
			ListView list = (ListView) main.findViewById(R.id.listview);
			return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= 2;
		});
		tabs.setCurrentTab(3);
		waitFor("the profile tab", () -> main.findViewById(R.id.hanyoyo_account) != null);
	}

	@Test
	public void registeredUserLogsInAndAWrongPasswordStays() throws Exception {
		String phone = newUser();
		LoginRegisterActivity login = start(LoginRegisterActivity.class);
		type(login, R.id.user_phone_num_edit, phone);
		type(login, R.id.password_edit, "wrong-password");
		click(login, R.id.login_btn);
		waitForToast("失败");
		assertTrue(!login.isFinishing());
		// getNextStartedActivity returning null means the wrong password started no screen.
		assertNull(shadowOf(login).getNextStartedActivity());

		type(login, R.id.password_edit, PASSWORD);
		click(login, R.id.login_btn);
		waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
		next(login, MainActivity.class);
		// A user_id is stored only after the successful login.
		assertTrue(prefs().getString("user_id", "").length() > 0);
	}
}

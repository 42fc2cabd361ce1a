package com.norverio.hanyoyo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;

import backend.StandInServer;

import com.google.gson.JsonObject;
import com.norverio.hanyoyo.ui.BindPhoneActivity;
import com.norverio.hanyoyo.ui.EditPersonalInfoActivity;
import com.norverio.hanyoyo.ui.FeedBackActivity;
import com.norverio.hanyoyo.ui.ForgetPasswordActivity;
import com.norverio.hanyoyo.ui.LoginRegisterActivity;
import com.norverio.hanyoyo.ui.MainActivity;
import com.norverio.hanyoyo.ui.PersonProfileActivity;
import com.norverio.hanyoyo.ui.RegisterActivity;
import com.norverio.hanyoyo.ui.SettingsActivity;
import com.norverio.hanyoyo.ui.UpdatePasswordActivity;
import com.norverio.hanyoyo.wxapi.WXEntryActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import photo.yongchun.library.view.ImageSelectorActivity;

/** J3-J12: register, reset the password, QQ and WeChat log-in, the profile, password, settings and feedback. */
public class AccountTest extends AppTestCase {
	/**
	 * An 18-digit ID number that the app is expected to read as a man born 1990-3-7.
	 */
	private static final String ID_MALE_1990_3_7 = "110105199003071239";

	@Test
	public void registersWithACheckCodeAndIsLoggedIn() throws Exception {
		LoginRegisterActivity launcher = start(LoginRegisterActivity.class);
		click(launcher, R.id.register_txt);
		RegisterActivity register = next(launcher, RegisterActivity.class);
		String phone = newPhone();
		// waitFor runs inside the block, so plain http stays cut off until the main screen has
		// been started.
		offline("http", () -> {// the account and password go over TLS only
			fillAndRegister(register, phone, "验证码已发送", true);
			waitFor("the main screen", () -> shadowOf(register).peekNextStartedActivity() != null);
			return null;
		});
		next(register, MainActivity.class);
		// A successful registration stores the phone as user_account and a non-empty user_id in
		// adminInfo.
		assertEquals(phone, prefs().getString("user_account", ""));
		assertFalse(prefs().getString("user_id", "").isEmpty());
	}

	@Test
	public void registrationRefusesABadPhoneAWrongCodeNoConsentAndARegisteredPhone() throws Exception {
		RegisterActivity register = start(RegisterActivity.class);
		Button send = (Button) register.findViewById(R.id.send_phone_identifying_code_btn);
		// The empty-phone and bad-format toasts are read at once, without waiting, because they
		// come from the click itself and not from a server answer.
		click(register, R.id.send_phone_identifying_code_btn);
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		// Eleven digits, but this number is expected to fail the format check.
		type(register, R.id.user_phone_num_edit, "12345678901");
		click(register, R.id.send_phone_identifying_code_btn);
		assertEquals("手机号格式不正确", ShadowToast.getTextOfLatestToast());
		// The pause gives any wrongly sent request time to reach the server before the test checks
		// that no code was made.
		Thread.sleep(300);
		assertNull("no request was sent", StandInServer.checkCode("12345678901"));
		// A refused number must leave the send button usable.
		assertTrue(send.isEnabled());

		String phone = newPhone();
		// rightCode false types a code that differs in its sixth character, so the server's
		// wrong-code answer is awaited next.
		fillAndRegister(register, phone, "验证码已发送", false);
		waitForToast("验证码错误");
		// After this single click consent is off, so the right code is now refused for consent
		// alone, and that toast comes at once.
		click(register, R.id.xieyi_check);
		type(register, R.id.check_code_edit, StandInServer.checkCode(phone));
		click(register, R.id.register_btn);
		assertEquals("请先阅读并同意《用户协议》", ShadowToast.getTextOfLatestToast());

		// fillAndRegister still finds a code for this phone because newUser requested one when
		// registering it.
		String registered = newUser();
		RegisterActivity again = start(RegisterActivity.class);
		fillAndRegister(again, registered, "验证码发送失败", true);
		waitForToast("已注册");
		// Neither screen may have moved on, and no login was stored.
		assertNull(shadowOf(register).getNextStartedActivity());
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(prefs().getString("user_id", "").isEmpty());
	}

	@Test
	public void forgottenPasswordIsResetWithTheCheckCode() throws Exception {
		String phone = newUser();
		LoginRegisterActivity launcher = start(LoginRegisterActivity.class);
		click(launcher, R.id.forget_password_txt);
		ForgetPasswordActivity forget = next(launcher, ForgetPasswordActivity.class);
		type(forget, R.id.user_phonenum_edit, phone);
		click(forget, R.id.send_phone_identifying_code_btn);
		waitForToast("验证码已发送");
		type(forget, R.id.password_edit, "654321");
		type(forget, R.id.check_code_edit, StandInServer.checkCode(phone));
		offline("https", () -> {// the server can't be reached: the reset, not the code, failed
			click(forget, R.id.reset_password_btn);
			waitForToast("密码重置失败");
			return null;
		});
		// A failed reset keeps the screen open for another try with the same code.
		assertFalse(forget.isFinishing());

		click(forget, R.id.reset_password_btn);
		waitForToast("密码已重置");
		assertTrue(forget.isFinishing());
		// The launcher is still underneath, so the new password is tried on its login form.
		type(launcher, R.id.user_phone_num_edit, phone);
		type(launcher, R.id.password_edit, "654321");
		click(launcher, R.id.login_btn);
		waitFor("the main screen", () -> shadowOf(launcher).peekNextStartedActivity() != null);
		next(launcher, MainActivity.class);
	}

	@Test
	public void qqLogInThenBindsAPhone() throws Exception {
		RegisterActivity register = start(RegisterActivity.class);
		// No QQ screen is driven here; the test only waits for the bind screen to be started.
		click(register, R.id.qq_txt);
		waitFor("the bind screen", () -> shadowOf(register).peekNextStartedActivity() != null);
		BindPhoneActivity bind = next(register, BindPhoneActivity.class);
		// The QQ login has stored a user_id before any phone is bound.
		String userId = prefs().getString("user_id", "");
		assertFalse(userId.isEmpty());
		HttpURLConnection picture = (HttpURLConnection) new URL(prefs().getString("user_head_url", "")).openConnection();
		assertEquals("QQ's picture is served", 200, picture.getResponseCode());
		String phone = newPhone();
		type(bind, R.id.user_phone_num_edit, phone);
		click(bind, R.id.send_phone_identifying_code_btn);
		waitForToast("验证码已发送");
		type(bind, R.id.check_code_edit, StandInServer.checkCode(phone));
		type(bind, R.id.password_edit, PASSWORD);
		click(bind, R.id.register_btn);
		waitForToast("绑定成功");
		next(bind, MainActivity.class);
		assertEquals(phone, prefs().getString("user_account", ""));
		// Logging in by phone returns the QQ user's id, so the phone was bound to that account
		// rather than creating a new one.
		JsonObject login = post("{\"op\":\"userLogin\",\"login_type\":0,\"user_account\":\"" + phone + "\",\"password\":\"" + PASSWORD + "\"}");
		assertEquals(userId, login.get("user_id").getAsString());
	}

	@Test
	public void weChatLogInThenOpensTheBind() throws Exception {
		LoginRegisterActivity launcher = start(LoginRegisterActivity.class);
		click(launcher, R.id.register_txt);
		RegisterActivity register = next(launcher, RegisterActivity.class);
		click(register, R.id.weixin_txt);
		// WXEntryActivity finishes in onResp, so it must already be finishing once launched.
		WXEntryActivity entry = next(register, WXEntryActivity.class);
		assertTrue(entry.isFinishing());
		waitFor("the bind screen", () -> shadowOf(register).peekNextStartedActivity() != null);
		next(register, BindPhoneActivity.class);
		// the WeChat stand-in's openid is "o" and the code that its SDK stand-in handed to WXEntryActivity
		String openid = "o" + entry.getIntent().getStringExtra("wx_resp_code");
		JsonObject login = post("{\"op\":\"userLogin\",\"login_type\":1,\"wx_openid\":\"" + openid + "\"}");
		// The user_id the app saved must match the server's record for that openid.
		assertEquals(prefs().getString("user_id", "-"), login.get("user_id").getAsString());
		// The nickname is awaited because it arrives later; it is the prefix plus the openid's
		// last four characters, so openid o123456 gives the prefix followed by 3456.
		waitFor("WeChat's nickname", () -> prefs().getString("user_nick_name", "").equals("微信用户" + openid.substring(openid.length() - 4)));
		HttpURLConnection picture = (HttpURLConnection) new URL(prefs().getString("user_head_url", "")).openConnection();
		assertEquals("WeChat's picture is served", 200, picture.getResponseCode());
	}

	@Test
	public void firstRunPanelFillsSexAndBirthdayFromTheIdAndRefusesABadId() throws Exception {
		String userId = loggedIn();
		// loggedIn has stored a login, so the launcher must go straight to MainActivity.
		MainActivity main = next(start(LoginRegisterActivity.class), MainActivity.class);
		// A newly registered user sees the first-run panel.
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_info_layout).getVisibility());
		type(main, R.id.user_name_edittext, "小金");
		type(main, R.id.user_schoolid_edittext, "S2024001");
		// Replaces the last digit with 0, so the number fails validation while its first 17 digits
		// stay those of the valid ID.
		type(main, R.id.user_peopleid_edittext, ID_MALE_1990_3_7.substring(0, 17) + "0");
		click(main, R.id.wangcheng_btn);
		// The refusal is local: the toast is read at once and the panel stays open.
		assertEquals("身份证号不正确", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, main.findViewById(R.id.user_info_layout).getVisibility());

		type(main, R.id.user_peopleid_edittext, ID_MALE_1990_3_7);
		// Sex and birthday are filled as soon as the ID is typed, before any click.
		assertEquals("男", text(main.getWindow().getDecorView(), R.id.user_sex_edittext));
		// The birthday has no leading zeros: 19900307 becomes 1990-3-7.
		assertEquals("1990-3-7", text(main.getWindow().getDecorView(), R.id.user_birthday_edittext));
		click(main, R.id.wangcheng_btn);
		waitFor("the panel to close", () -> main.findViewById(R.id.user_info_layout).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, main.findViewById(R.id.mainlayout).getVisibility());
		// The panel's values must have reached the server, checked by a direct request.
		JsonObject profile = post("{\"op\":\"getpersonalprofilewithid\",\"user_id\":\"" + userId + "\"}");
		assertEquals("小金", profile.get("user_name").getAsString());
		assertEquals("男", profile.get("user_sex").getAsString());
		assertEquals("1990-3-7", profile.get("user_birthday").getAsString());
		assertEquals("S2024001", profile.get("user_student_id").getAsString());
		assertEquals(ID_MALE_1990_3_7, profile.get("user_idcard_no").getAsString());
	}

	@Test
	public void profileTabShowsMyProfile() throws Exception {
		// withProfile posts the profile directly, so the screen's values can only come from the
		// server.
		withProfile(loggedIn());
		PersonProfileActivity profile = fromProfileTab(R.id.personprofile_layout, PersonProfileActivity.class);
		View root = profile.getWindow().getDecorView();
		// The sex field serves as the sign that the server's answer has been shown.
		waitFor("the profile", () -> text(root, R.id.profile_sex_txt).equals("男"));
		assertEquals(prefs().getString("hyy_number", "-"), text(root, R.id.profile_id_txt));
		assertEquals("1990-3-7", text(root, R.id.profile_birthday_txt));
		assertEquals("S2024001", text(root, R.id.profile_school_txt));
		assertEquals(ID_MALE_1990_3_7, text(root, R.id.profile_major_txt));
	}

	@Test
	public void editsTheProfileWithTheDialogsAndANewAvatar() throws Exception {
		withProfile(loggedIn());
		// Puts one picture in the public Pictures folder so the image selector has an item to
		// pick.
		File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		pictures.mkdirs();
		Files.copy(Paths.get("stubs", "server", "files", "avatar.png"), new File(pictures, "me.png").toPath());
		PersonProfileActivity profile = fromProfileTab(R.id.personprofile_layout, PersonProfileActivity.class);
		View root = profile.getWindow().getDecorView();
		waitFor("the profile", () -> text(root, R.id.profile_sex_txt).equals("男"));
		click(profile, R.id.edit_txt);
		EditPersonalInfoActivity edit = next(profile, EditPersonalInfoActivity.class);

		click(edit, R.id.my_center_personal_sex_next);
		// Item 1 of the sex dialog is expected to be the female option.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		click(edit, R.id.my_center_personal_birthday_next);
		// DatePicker months are zero-based, so updateDate with month 10 means November and the
		// field must read 1985-11-20.
		AlertDialog date = ShadowAlertDialog.getLatestAlertDialog();
		((DatePicker) shadowOf(date).getView()).updateDate(1985, 10, 20);
		date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the dialog callbacks update the fields before they are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("女", text(edit.getWindow().getDecorView(), R.id.my_center_personal_sex_edit));
		assertEquals("1985-11-20", text(edit.getWindow().getDecorView(), R.id.my_center_personal_birthday_edit));

		click(edit, R.id.user_head_icon_img);
		ImageSelectorActivity selector = next(edit, ImageSelectorActivity.class);
		((ListView) find(selector.getWindow().getDecorView(), ListView.class)).setItemChecked(0, true);
		// Checks the first picture in the selector's first ListView, then presses its first Button
		// to confirm.
		find(selector.getWindow().getDecorView(), Button.class).performClick();
		assertTrue(selector.isFinishing());
		// The selector's result is handed to the edit screen by hand with receiveResult.
		shadowOf(edit).receiveResult(selector.getIntent(), shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());

		click(edit, R.id.finish_txt);
		waitFor("the profile to be saved", () -> edit.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		String head = prefs().getString("user_head_url", "");
		assertTrue(head, head.startsWith("http://app.example/files/head"));
		// Handing RESULT_OK to the profile screen makes it show the edited values.
		shadowOf(profile).receiveResult(edit.getIntent(), Activity.RESULT_OK, null);
		waitFor("the edited profile", () -> text(root, R.id.profile_sex_txt).equals("女"));
		assertEquals("1985-11-20", text(root, R.id.profile_birthday_txt));
	}

	@Test
	public void changesThePasswordButNotWithAWrongOldOne() throws Exception {
		loggedIn();
		String phone = prefs().getString("user_account", "");
		UpdatePasswordActivity update = fromProfileTab(R.id.profile_update_password_layout, UpdatePasswordActivity.class);
		// A wrong old password must be refused and leave the screen open.
		type(update, R.id.older_password_edit, "not-" + PASSWORD);
		type(update, R.id.new_password_edit, "abcdef");
		click(update, R.id.ok_btn);
		waitForToast("密码修改失败");
		assertFalse(update.isFinishing());

		// Only the old password is retyped; the new one, abcdef, is still in its field.
		type(update, R.id.older_password_edit, PASSWORD);
		click(update, R.id.ok_btn);
		waitForToast("密码修改成功");
		assertTrue(update.isFinishing());
		// A direct login with the new password proves the server stored the change.
		JsonObject login = post("{\"op\":\"userLogin\",\"login_type\":0,\"user_account\":\"" + phone + "\",\"password\":\"abcdef\"}");
		assertTrue(login.get("result").getAsBoolean());
	}

	@Test
	public void settingsClearTheCacheCheckForAnUpdateAndLogOut() throws Exception {
		loggedIn();
		MainActivity main = profileTab();
		File cached = new File(main.getCacheDir(), "cached.bin");
		try (FileOutputStream out = new FileOutputStream(cached)) {
			// Three MB of zeros makes the cache size label read in MB.
			out.write(new byte[3 * 1024 * 1024]);
		}
		click(main, R.id.profile_settings_layout);
		SettingsActivity settings = next(main, SettingsActivity.class);
		View root = settings.getWindow().getDecorView();
		// The label ends in MB while the file exists and no longer does after clearing.
		assertTrue(text(root, R.id.clear_txt), text(root, R.id.clear_txt).endsWith("MB"));
		click(settings, R.id.clear_layout);
		assertEquals("缓存已清除", ShadowToast.getTextOfLatestToast());
		assertFalse(cached.exists());
		assertFalse(text(root, R.id.clear_txt), text(root, R.id.clear_txt).endsWith("MB"));

		click(settings, R.id.version_check_layout);
		waitForToast("当前已是最新版本");

		click(settings, R.id.logout_txt);
		// Logging out clears user_id before the login screen is started.
		assertTrue(prefs().getString("user_id", "").isEmpty());
		LoginRegisterActivity launcher = next(settings, LoginRegisterActivity.class);
		assertFalse(launcher.isFinishing());
	}

	@Test
	public void sendsFeedback() throws Exception {
		loggedIn();
		FeedBackActivity feedback = fromProfileTab(R.id.profile_feedback_layout, FeedBackActivity.class);
		type(feedback, R.id.feedback_edit, "视频加载有点慢");
		type(feedback, R.id.feedback_contact_edit, "qq 10001");
		click(feedback, R.id.ok_btn);
		// The thank-you toast is awaited, then the screen must close.
		waitForToast("感谢您的反馈");
		assertTrue(feedback.isFinishing());
	}

	/** Gives the user a profile (name, sex, birthday, student id, ID number) on the server. */
	private static void withProfile(String userId) throws Exception {
		// Sex and birthday agree with ID_MALE_1990_3_7, as the first-run panel would derive them.
		post("{\"op\":\"updatepersonalprofile\",\"user_id\":\"" + userId + "\",\"user_name\":\"小金\",\"user_sex\":\"男\","
				+ "\"user_birthday\":\"1990-3-7\",\"user_student_id\":\"S2024001\",\"user_idcard_no\":\"" + ID_MALE_1990_3_7 + "\"}");
	}

	/** Types the phone, asks for a check code (the toast says how that went), types it (or a wrong one) and a password, and registers. */
	private static void fillAndRegister(RegisterActivity register, String phone, String sentToast, boolean rightCode) throws Exception {
		type(register, R.id.user_phone_num_edit, phone);
		click(register, R.id.send_phone_identifying_code_btn);
		// Waiting for the given toast ensures the server has answered the code request before its
		// code is read.
		waitForToast(sentToast);
		String code = StandInServer.checkCode(phone);
		type(register, R.id.check_code_edit, rightCode ? code : wrong(code));
		type(register, R.id.password_edit, PASSWORD);
		click(register, R.id.register_btn);
	}

	/**
	 * Keeps the first five characters and flips the sixth between 0 and 1, so 482910 becomes
	 * 482911 and 482913 becomes 482910; codes need at least six characters, and any beyond the
	 * sixth are dropped.
	 */
	private static String wrong(String code) {
		return code.substring(0, 5) + (code.charAt(5) == '0' ? '1' : '0');
	}

	/**
	 * Depth-first search returning the first view, the root included, that is an instance of type,
	 * or null if there is none.
	 */
	private static View find(View view, Class<? extends View> type) {
		if (type.isInstance(view)) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), type);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}

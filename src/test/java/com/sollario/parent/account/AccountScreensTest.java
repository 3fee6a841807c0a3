/*
 * Drives the parent's account screens in Robolectric: each test registers or reuses a parent, logs
 * in, starts a screen through the host, taps its views and polls with waitFor until the backend's
 * answers show, then checks texts, preferences, toasts, started intents and results. newMobile,
 * registerParent, login, started, open, assertOpens, type, toast, service, call and base come from
 * AccountTestBase; as used here, started gives the next intent a screen starts and open runs the
 * activity that intent names. The avatar test writes real PNG files with picture and answers the
 * crop screen's content Uri through CropResults, so the flow from gallery pick to the XMPP vCard
 * runs without a camera.
 */
package com.sollario.parent.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.sollario.parent.FragmentTabActivity;
import com.sollario.parent.LoginActivity;
import com.sollario.parent.ModifyProfileActivity;
import com.sollario.parent.MyOrderFormActivity;
import com.sollario.parent.ProxyUsersActivity;
import com.sollario.parent.R;
import com.sollario.parent.SelectActivity;
import com.sollario.parent.SendOptionActivity;
import com.sollario.parent.SettingActivity;
import com.sollario.parent.SollarioActivity;
import com.sollario.parent.SplashActivity;
import com.sollario.parent.TrainingCenterActivity;
import com.sollario.parent.UpdatePasswordAcitvity;
import com.sollario.parent.UserScoreActivity;
import com.sollario.parent.WebPageActivity;
import com.sollario.parent.util.ImageCache;
import com.sollario.parent.util.PreferenceUtils;
import com.sollario.parent.util.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** The "Mine" tab, profile, settings, password, web page and training filter screens. */
public class AccountScreensTest extends AccountTestBase {

	/** The gallery's crop screen, as the system has it: the result row names the cropped file in column 1. */
	public static class CropResults extends ContentProvider {
		/**
		 * The file every query reports; it is static, so the test sets it on the class before
		 * setupContentProvider registers the provider.
		 */
		static String path;

		public boolean onCreate() { return true; }
		/**
		 * Ignores the Uri, projection and selection and returns one row with _id 1 and _data path;
		 * _data is the MediaStore DATA column, so a reader that asks for DATA gets index 1 and,
		 * after moveToFirst, the cropped file's path.
		 */
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			MatrixCursor c = new MatrixCursor(new String[] { "_id", "_data" });
			c.addRow(new Object[] { 1, path });
			return c;
		}
		/**
		 * Every Uri is reported as image/jpeg, even though picture writes PNGs; the three write
		 * methods change nothing.
		 */
		public String getType(Uri u) { return "image/jpeg"; }
		public Uri insert(Uri u, ContentValues v) { return null; }
		public int delete(Uri u, String s, String[] a) { return 0; }
		public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
	}

	/**
	 * Writes a 120 by 120 PNG filled with one ARGB colour; PNG is lossless, so a later getPixel(5,
	 * 5) on the decoded bitmap must return exactly that colour. try-with-resources closes the
	 * stream before the file is returned.
	 */
	private static File picture(File dir, String name, int color) throws Exception {
		File f = new File(dir, name);
		Bitmap b = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	@Test
	public void mineTabShowsTheParentAndOpensEachScreen() throws Exception {
		String mobile = newMobile("139");
		registerParent(mobile, "mine11");
		ImageCache.getInstance().clear();
		// ImageCache was cleared before this login, and the avatar file is written after it into
		// the cache directory under the mobile number, so the photo check below can only match a
		// bitmap decoded from that file.
		FragmentTabActivity tabs = login(mobile, "mine11");
		// an avatar already in the disk cache under the account
		picture(StorageUtils.getCacheDirectory(app), mobile, 0xff00aa00);
		((TabHost) tabs.findViewById(android.R.id.tabhost)).setCurrentTab(3);
		// setCurrentTab(3) selects the fourth tab; idle runs the main looper's queued work so the
		// tab's views are filled before they are read.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("新同学妈妈", ((TextView) tabs.findViewById(R.id.text_user_name)).getText().toString());
		assertEquals("注册账号：" + mobile, ((TextView) tabs.findViewById(R.id.text_user_number)).getText().toString());
		ImageButton photo = (ImageButton) tabs.findViewById(R.id.image_photo);
		assertTrue(photo.getDrawable() instanceof BitmapDrawable);
		// 0xff00aa00 is the green written by picture above; finding it at (5, 5) shows the button
		// shows that file rather than a default drawable.
		assertEquals(0xff00aa00, ((BitmapDrawable) photo.getDrawable()).getBitmap().getPixel(5, 5));

		tabs.findViewById(R.id.image_change).performClick();
		assertOpens(ModifyProfileActivity.class, started(tabs, 2));
		// a new parent has no box: its cell, the box page and the about page fall back to 学生端
		GridView grid = (GridView) tabs.findViewById(R.id.gv_home_list);
		// The fourth cell is built straight from the adapter, and performItemClick then passes it
		// with position and id 3, the same as a tap on it.
		View cell = grid.getAdapter().getView(3, null, grid);
		assertEquals("学生端", ((TextView) cell.findViewById(R.id.collect_item_label)).getText().toString());
		grid.performItemClick(cell, 3, 3);
		SollarioActivity box = open(started(tabs, 2));
		assertEquals("学生端", ((TextView) box.findViewById(R.id.text_title)).getText().toString());
		assertEquals("关于学生端", ((TextView) box.findViewById(R.id.about_rzb_btn)).getText().toString());
		// The about row on the box page opens a page whose title repeats the fallback name.
		box.findViewById(R.id.relative_sollario).performClick();
		Activity about = open(started(box, 2));
		assertEquals("关于学生端", ((TextView) about.findViewById(R.id.text_title)).getText().toString());
	}

	@Test
	public void profileSubPagesBirthdayAndAvatarAreSavedAndShownOnReopening() throws Exception {
		String mobile = newMobile("150");
		registerParent(mobile, "prof11");
		login(mobile, "prof11");
		ModifyProfileActivity profile = host.start(ModifyProfileActivity.class, new Intent());
		TextView number = (TextView) profile.findViewById(R.id.text_user_number);
		// The account field first shows the login name, which is the mobile with j appended, the
		// same login_name the password test sends after its change.
		waitFor("the profile", 10, () -> (mobile + "j").equals(number.getText().toString()));

		// Each field is edited on its own sub-page; btn_release saves it, and linear_first_page
		// showing again is taken as the save having finished before the next field is opened.
		profile.findViewById(R.id.relative_user_number).performClick();
		type(profile, R.id.edit_user_number, "yu_mama");
		profile.findViewById(R.id.btn_release).performClick();
		waitFor("the account saved", 10, () -> profile.findViewById(R.id.linear_first_page).isShown());

		profile.findViewById(R.id.relative_user_signature).performClick();
		type(profile, R.id.edit_signature, "天天向上");
		profile.findViewById(R.id.btn_release).performClick();
		waitFor("the signature saved", 10, () -> profile.findViewById(R.id.linear_first_page).isShown());

		profile.findViewById(R.id.relative_user_address).performClick();
		android.widget.Spinner county = (android.widget.Spinner) profile.findViewById(R.id.sp_county);
		// The district list is filled late, so waitFor polls until it holds two entries before
		// index 1 is selected.
		waitFor("the districts", 10, () -> county.getAdapter() != null && county.getAdapter().getCount() == 2);
		county.setSelection(1); // 福田区
		// Runs the selection listener queued by setSelection before the street is typed.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		type(profile, R.id.edit_address, "深南大道100号");
		profile.findViewById(R.id.btn_release).performClick();
		waitFor("the address saved", 10, () -> profile.findViewById(R.id.linear_first_page).isShown());

		profile.findViewById(R.id.relative_user_birthday).performClick();
		DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
		// DatePicker months start at 0, so month 2 is March and the screen must show 2001-03-09.
		date.updateDate(2001, 2, 9);
		date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		waitFor("the birthday saved", 10, () -> !date.isShowing());
		assertEquals("2001-03-09", ((TextView) profile.findViewById(R.id.text_user_birthday)).getText().toString());

		// avatar: gallery, then the system crop, then the vCard on the XMPP server
		File cropped = picture(app.getCacheDir(), "cropped.png", 0xffaa0000);
		// path must be set before the chooser opens; the authority registered here is the one in
		// the content Uri handed back as the crop result below.
		CropResults.path = cropped.getPath();
		Robolectric.setupContentProvider(CropResults.class, "account.test.crop");
		profile.findViewById(R.id.relative_set_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_avatar_img).performClick();
		Intent pick = started(profile, 2);
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery result names the picked file directly; the screen answers it by starting the
		// crop screen, which is the next intent read.
		shadowOf(profile).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(cropped)));
		Intent crop = started(profile, 2);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// This content Uri is answered by CropResults, whose _data row points at cropped.png, the
		// red picture.
		shadowOf(profile).receiveResult(crop, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://account.test.crop/1")));
		// Waits until a bitmap is cached in memory under the mobile number, the same key the disk
		// file used in the Mine tab test.
		waitFor("the avatar uploaded", 15, () -> ImageCache.getInstance().getBitmapFromMemCache(mobile) != null);
		org.jivesoftware.smackx.packet.VCard card = new org.jivesoftware.smackx.packet.VCard();
		// The vCard is read back from the server for the account's JID, so a non-null avatar shows
		// that the upload reached it.
		card.load(com.sollario.parent.im.manager.XmppConnectionManager.getInstance().getConnection(), mobile + "@chat.example");
		assertNotNull(card.getAvatar());
		// another picture, and a crop that hands back no uri: the picked picture is shown and uploaded
		File second = picture(app.getCacheDir(), "second.png", 0xff0000aa);
		profile.findViewById(R.id.relative_set_avatar).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_avatar_img).performClick();
		// Here the crop result carries no data Uri; the pixel check needs the blue of second.png,
		// not the red of cropped.png, so the cached bitmap must have been replaced by the picked
		// picture.
		shadowOf(profile).receiveResult(started(profile, 2), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(second)));
		shadowOf(profile).receiveResult(started(profile, 2), Activity.RESULT_OK, new Intent());
		waitFor("the second picture uploaded", 15, () -> ImageCache.getInstance().getBitmapFromMemCache(mobile) != null
				&& ImageCache.getInstance().getBitmapFromMemCache(mobile).getPixel(5, 5) == 0xff0000aa);

		profile.finish();
		// A new screen after finish must show all four saved fields; waitFor polls on the account
		// field because it fills in late.
		ModifyProfileActivity again = host.start(ModifyProfileActivity.class, new Intent());
		TextView number2 = (TextView) again.findViewById(R.id.text_user_number);
		waitFor("the profile again", 10, () -> "yu_mama".equals(number2.getText().toString()));
		assertEquals("天天向上", ((TextView) again.findViewById(R.id.text_user_signature)).getText().toString());
		// The address reads province, city, the district picked above and the typed street, joined
		// without separators.
		assertEquals("广东省深圳市福田区深南大道100号", ((TextView) again.findViewById(R.id.text_user_address)).getText().toString());
		assertEquals("2001-03-09", ((TextView) again.findViewById(R.id.text_user_birthday)).getText().toString());
	}

	@Test
	public void settingsRowsOpenTheirScreensAndLogoutEndsTheSession() throws Exception {
		String mobile = newMobile("151");
		registerParent(mobile, "set111");
		FragmentTabActivity tabs = login(mobile, "set111");
		SettingActivity settings = host.start(SettingActivity.class, new Intent());
		// one title bar: settings draws its own, the tabs use the action bar
		assertNull(settings.getActionBar());
		// isShowing is read on the tabs' action bar, which the assertNull above shows the settings
		// screen does not have.
		assertTrue(tabs.getActionBar().isShowing());

		settings.findViewById(R.id.btn_set_sound).performClick();
		// Both toggles are read back with default false, so the asserts fail if the click never
		// wrote its key.
		assertTrue(PreferenceUtils.getPrefBoolean(app, "ringtone", false));
		settings.findViewById(R.id.btn_set_vibration).performClick();
		assertTrue(PreferenceUtils.getPrefBoolean(app, "vibration_list", false));
		settings.findViewById(R.id.relative_clear_cache).performClick();
		waitFor("the cache cleared", 3, () -> "清除完成".equals(toast()));

		settings.findViewById(R.id.relative_set_password).performClick();
		assertOpens(UpdatePasswordAcitvity.class, started(settings, 1));
		settings.findViewById(R.id.relative_about).performClick();
		assertOpens(UserScoreActivity.class, started(settings, 1));
		settings.findViewById(R.id.relative_replace).performClick();
		// Polls until the latest dialog is an AlertDialog with this message, since it only appears
		// after the version check answers.
		waitFor("the version dialog", 10, () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
				&& "已是最新版本".equals(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString()));
		settings.findViewById(R.id.main_help).performClick();
		Intent video = started(settings, 1);
		assertEquals(Intent.ACTION_VIEW, video.getAction());
		assertEquals("video/*", video.getType());
		settings.findViewById(R.id.relative_help_opinion_icon).performClick();
		assertOpens(SendOptionActivity.class, started(settings, 1));
		settings.findViewById(R.id.relative_help_phone_icon).performClick();
		assertOpens(ProxyUsersActivity.class, started(settings, 1));

		// Logout must end the XMPP session, finish both the settings screen and the tabs, and
		// empty temppassword; it is read with default x, so a missing key would fail the check.
		assertTrue(service().isAuthenticated());
		settings.findViewById(R.id.btn_exit_number).performClick();
		assertOpens(LoginActivity.class, started(settings, 1));
		assertTrue(settings.isFinishing());
		assertTrue(tabs.isFinishing());
		assertFalse(service().isAuthenticated());
		assertEquals("", PreferenceUtils.getPrefString(app, "temppassword", "x"));
	}

	@Test
	public void passwordChangeChecksTheOldOneAndTheNextAutoLoginUsesTheNewOne() throws Exception {
		String mobile = newMobile("152");
		registerParent(mobile, "first1");
		login(mobile, "first1");
		UpdatePasswordAcitvity change = host.start(UpdatePasswordAcitvity.class, new Intent());
		type(change, R.id.edit_old_password, "guess1");
		type(change, R.id.edit_new_password, "second2");
		type(change, R.id.edit_confirm_password, "second2");
		// The wrong old password, then a confirmation that differs, must each give their toast;
		// only the third submit, with all three fields right, saves and finishes the screen.
		change.findViewById(R.id.btn_sumbit).performClick();
		assertEquals(change.getString(R.string.old_password_wrong), toast());
		type(change, R.id.edit_old_password, "first1");
		type(change, R.id.edit_confirm_password, "second3");
		change.findViewById(R.id.btn_sumbit).performClick();
		assertEquals(change.getString(R.string.new_password_wrong), toast());
		type(change, R.id.edit_confirm_password, "second2");
		change.findViewById(R.id.btn_sumbit).performClick();
		waitFor("the change saved", 15, change::isFinishing);
		// Logging in with the old password after the change must now give code 101; login_name is
		// the mobile with j appended.
		assertEquals(101, call("/api/app/login_module/get_login_user.json", "login_name", mobile + "j",
				"password", "first1", "role", "4").get("code").getAsInt());

		// the next start logs in by itself, with the new password
		service().logout();
		// With the session ended by logout, SplashActivity must reach the tabs by itself with the
		// stored new password, within the 25 passed to started.
		SplashActivity splash = host.start(SplashActivity.class, new Intent());
		assertOpens(FragmentTabActivity.class, started(splash, 25));
		assertTrue(service().isAuthenticated());
	}

	@Test
	public void rechargeRecordsShowTheStandInsPage() throws Exception {
		// 13800000001 is the parent seeded in the backend, so no registration is needed.
		login("13800000001", "123456");
		MyOrderFormActivity orders = host.start(MyOrderFormActivity.class, new Intent());
		orders.findViewById(R.id.btn_release).performClick();
		Intent next = started(orders, 2);
		WebPageActivity page = open(next);
		assertEquals("我的充值记录", ((TextView) page.findViewById(R.id.text_title)).getText().toString());
		String url = shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
		// The page URL must start with the backend's base address, this path and the seeded
		// parent's userId; assertTrue prints the URL when it does not.
		assertTrue(url, url.startsWith(base() + "/payment/myRecharge.action?userId=13800000001"));
		// The page is fetched directly over HTTP to check the HTML the backend returns: the
		// child's name and the empty-records text.
		String html = read((HttpURLConnection) new URL(url).openConnection());
		assertTrue(html, html.contains("张小明") && html.contains("暂无充值记录"));
	}

	@Test
	public void trainingFilterReturnsItsPicks() throws Exception {
		// RequestItem.sBean is a static field kept across tests; it is set to null before the
		// screen starts.
		com.sollario.parent.util.RequestItem.sBean = null;
		SelectActivity select = host.start(SelectActivity.class,
				new Intent(app, SelectActivity.class));
		waitFor("the lists", 10, () -> !select.findViewById(R.id.progress_id).isShown());
		select.findViewById(R.id.subject_layout).performClick();
		ListView subjects = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
		// List positions count the 全部 row first, so position 2 here and on the type list picks the
		// second real entry.
		subjects.performItemClick(null, 2, 2); // 数学 (after 全部)
		select.findViewById(R.id.grade_layout).performClick();
		ListView grades = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
		grades.performItemClick(null, 1, 1); // 一年级
		select.findViewById(R.id.type_layout).performClick();
		ListView types = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_lv);
		types.performItemClick(null, 2, 2); // 网络班
		// the address picker opens once the provinces are in
		waitFor("the provinces", 10, () -> {
			// The click is repeated inside the poll, because the picker shows its province spinner
			// only once the provinces have arrived.
			select.findViewById(R.id.address_layout).performClick();
			return ShadowDialog.getLatestDialog().findViewById(R.id.spinner_province) != null;
		});
		android.app.Dialog address = ShadowDialog.getLatestDialog();
		android.widget.Spinner province = (android.widget.Spinner) address.findViewById(R.id.spinner_province);
		android.widget.Spinner area = (android.widget.Spinner) address.findViewById(R.id.spinner_area);
		province.setSelection(1); // 广东省 (after 全国)
		waitFor("the districts", 10, () -> area.getAdapter() != null && area.getAdapter().getCount() == 2);
		// District 0 is 南山区, as the expected address text below shows.
		area.setSelection(0);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		address.findViewById(R.id.sumbit_btn).performClick();
		assertEquals("广东省深圳市南山区", ((TextView) select.findViewById(R.id.addr_text)).getText().toString());

		select.findViewById(R.id.btn_release).performClick();
		// The result carries code 100 and an intent naming TrainingCenterActivity, with the picks
		// as ids and codes: 数学 gives 42, 一年级 gives 11, and 广东省深圳市南山区 gives 440000, 440300 and
		// 440305.
		assertEquals(100, shadowOf(select).getResultCode());
		Intent picks = shadowOf(select).getResultIntent();
		assertEquals(TrainingCenterActivity.class.getName(), picks.getComponent().getClassName());
		assertEquals(42, picks.getLongExtra("subject_id", 0));
		assertEquals(11, picks.getLongExtra("grade_id", 0));
		assertEquals("440000", picks.getStringExtra("province_code"));
		assertEquals("440300", picks.getStringExtra("city_code"));
		assertEquals("440305", picks.getStringExtra("district_code"));
		assertEquals("网络班", picks.getStringExtra("clz_type"));
	}
}

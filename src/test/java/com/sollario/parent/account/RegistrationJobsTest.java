/*
 * Drives the registration and forgotten-password screens end to end against the local
 * BackendServer that AccountTestBase starts, by clicking views and idling the main looper instead
 * of calling activity methods. The helpers chain together: openRegister reaches RegisterActivity
 * from the login screen, sendCode runs step 1, openStepThree adds the protocol tick and the
 * backend's code for step 2, and pick walks the cascading spinners one selection at a time.
 * Results are checked both on screen (toasts, view visibility, started intents) and with direct
 * form calls to the backend. Each test gets a fresh number from newMobile.
 */
package com.sollario.parent.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.Spinner;

import com.sollario.parent.CropImageActivity;
import com.sollario.parent.ForgetPasswordActivity;
import com.sollario.parent.FragmentTabActivity;
import com.sollario.parent.IsRegisterSuccessActivity;
import com.sollario.parent.LoginActivity;
import com.sollario.parent.R;
import com.sollario.parent.RegisterActivity;
import com.sollario.parent.provider.ChildrenProvider;
import com.sollario.parent.util.PreferenceUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;

/** Registration (three steps, avatar crop, result, automatic login) and the forgotten password. */
public class RegistrationJobsTest extends AccountTestBase {

	private RegisterActivity openRegister() throws Exception {
		// Enters through the login screen's register button, as a user would, and checks that the
		// intent reaches RegisterActivity before the host starts it.
		LoginActivity login = host.start(LoginActivity.class, new Intent());
		login.findViewById(R.id.register).performClick();
		Intent next = started(login, 2);
		assertOpens(RegisterActivity.class, next);
		return open(next);
	}

	/** Step 1: types the number and confirms it in the dialog; the stand-in sends the code. */
	private void sendCode(RegisterActivity reg, String mobile) throws Exception {
		type(reg, R.id.edit_user_phone, mobile);
		reg.findViewById(R.id.btn_next).performClick();
		// The confirm dialog is the latest one shown, and its sure button sits in the dialog's
		// custom view, which is why the lookup goes through shadowOf(dialog).getView(); step 2
		// counts as reached only once the verify-code panel turns visible.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		shadowOf(dialog).getView().findViewById(R.id.btn_dialog_sure).performClick();
		waitFor("step 2", 10, () -> reg.findViewById(R.id.relative_verify_code).getVisibility() == View.VISIBLE);
	}

	/** Steps 1 and 2 with the stand-in's code: the register screen at step 3. */
	private RegisterActivity openStepThree(String mobile) throws Exception {
		RegisterActivity reg = openRegister();
		// The protocol box is ticked before the number is sent, the same order the refusal test
		// uses.
		reg.findViewById(R.id.check_protocol).performClick();
		sendCode(reg, mobile);
		// backend.authCode gives the code the backend holds for this number, so exactly the
		// expected code is typed.
		type(reg, R.id.edit_verify_code, backend.authCode(mobile));
		reg.findViewById(R.id.btn_next_second).performClick();
		waitFor("step 3", 10, () -> reg.findViewById(R.id.scroll_register).getVisibility() == View.VISIBLE);
		return reg;
	}

	private void pick(Activity screen, int spinner, int position) throws Exception {
		Spinner s = (Spinner) screen.findViewById(spinner);
		// The spinner lists are filled by replies, so this waits until the adapter has more than
		// position entries; for position 1 that means at least two.
		waitFor("the list of spinner " + spinner, 10, () -> s.getAdapter() != null && s.getAdapter().getCount() > position);
		s.setSelection(position);
		// the selection's request and its reply land before the next pick (replies may race)
		long end = System.currentTimeMillis() + 700;
		// Idles in 100 ms steps for a fixed 700 ms, about six rounds, rather than waiting on a
		// condition, so that replies which change nothing visible also land.
		while (System.currentTimeMillis() < end) {
			shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
			Thread.sleep(20);
		}
	}

	@Test
	public void newParentRegistersWithCodeCascadeAndCroppedAvatarThenIsLoggedIn() throws Exception {
		String mobile = newMobile("136");
		RegisterActivity reg = openStepThree(mobile);

		// avatar: the gallery's pick goes through the crop screen
		File picture = new File(app.getCacheDir(), "gallery.png");
		// A 300×200 solid PNG in the cache folder plays the gallery picture; its path comes back
		// as the pick result's data, and the crop intent must carry that same path in its "path"
		// extra.
		Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
		b.eraseColor(0xff3366cc);
		try (FileOutputStream out = new FileOutputStream(picture)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		reg.findViewById(R.id.btn_avatar).performClick();
		Intent pickIntent = started(reg, 2);
		assertEquals(Intent.ACTION_PICK, pickIntent.getAction());
		// receiveResult hands the pick to the register screen's result handling as if the gallery
		// had returned; the crop result is fed back the same way below.
		shadowOf(reg).receiveResult(pickIntent, Activity.RESULT_OK, new Intent().setData(Uri.parse(picture.getPath())));
		Intent cropIntent = started(reg, 2);
		assertEquals(picture.getPath(), cropIntent.getStringExtra("path"));
		CropImageActivity crop = open(cropIntent);
		crop.findViewById(R.id.btn_crop_save).performClick();
		// The crop screen finishes with RESULT_OK and a path to a non-empty cropped file, and that
		// path later reappears as avatar_path on the result screen.
		Intent cropped = shadowOf(crop).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
		assertTrue(new File(cropped.getStringExtra("path")).length() > 0);
		shadowOf(reg).receiveResult(cropIntent, Activity.RESULT_OK, cropped);

		// the cascade: 广东省 深圳市 南山区 南山实验小学 二年级 (1)班
		pick(reg, R.id.sp_province, 0);
		pick(reg, R.id.sp_city, 0);
		pick(reg, R.id.sp_county, 0);
		pick(reg, R.id.sp_school, 0);
		pick(reg, R.id.sp_class, 0); // the first grade's classes are in before another grade is picked
		// Choosing grade index 1 reloads the classes, which must end with exactly one entry,
		// "(1)班", selected.
		pick(reg, R.id.sp_grade, 1);
		Spinner classes = (Spinner) reg.findViewById(R.id.sp_class);
		waitFor("the class of the second grade", 10, () -> classes.getCount() == 1 && "(1)班".equals(classes.getSelectedItem()));
		type(reg, R.id.edit_child_name, "王小雨");
		type(reg, R.id.edit_new_password, "rain2024");
		type(reg, R.id.edit_confirm_password, "rain2024");
		((android.widget.RadioButton) reg.findViewById(R.id.rbtn_ma)).setChecked(true);
		reg.findViewById(R.id.btn_confirm).performClick();

		// Up to 15 seconds for the registration reply, and is_ok must be true in the result
		// intent.
		Intent result = started(reg, 15);
		assertOpens(IsRegisterSuccessActivity.class, result);
		assertTrue(result.getBooleanExtra("is_ok", false));
		assertEquals(cropped.getStringExtra("path"), result.getStringExtra("avatar_path"));
		IsRegisterSuccessActivity success = open(result);
		success.findViewById(R.id.is_register_sucess_submit).performClick();
		Intent loginIntent = started(success, 2);
		assertOpens(LoginActivity.class, loginIntent);
		LoginActivity login = open(loginIntent); // logs in by itself
		Intent tabs = started(login, 25);
		assertOpens(FragmentTabActivity.class, tabs);
		// real_account holding the new number shows that the automatic login used it, and the
		// provider must then contain a row for the registered child.
		assertEquals(mobile, PreferenceUtils.getPrefString(app, "real_account", ""));
		try (Cursor c = app.getContentResolver().query(ChildrenProvider.CONTENT_URI, null, "name = ?",
				new String[] { "王小雨" }, null)) {
			assertTrue(c.moveToNext());
		}
		// A direct login with the number plus "j" and role 4 returns code 0, so the account also
		// exists on the backend under that login name.
		assertEquals(0, call("/api/app/login_module/get_login_user.json", "login_name", mobile + "j",
				"password", "rain2024", "role", "4").get("code").getAsInt());
		// 注册 again on the login screen: the register screen stays open
		assertFalse(openRegister().isFinishing());
	}

	@Test
	public void registrationRefusesBadNumbersAWrongCodeAndUnequalPasswords() throws Exception {
		RegisterActivity reg = openRegister();
		reg.findViewById(R.id.check_protocol).performClick();
		// Three refused forms (empty, seven digits, eleven digits starting with 2) each give the
		// same toast, and bad is the assertion message so a failure names the number that slipped
		// through.
		for (String bad : new String[] { "", "1380000", "23800000001" }) {
			type(reg, R.id.edit_user_phone, bad);
			reg.findViewById(R.id.btn_next).performClick();
			assertEquals(bad, "请您输入正确的手机号。", toast());
		}
		String mobile = newMobile("137");
		sendCode(reg, mobile);
		// Picks a code that surely differs from the real one: "000000" unless that is the real
		// code, in which case "111111".
		type(reg, R.id.edit_verify_code, "000000".equals(backend.authCode(mobile)) ? "111111" : "000000");
		reg.findViewById(R.id.btn_next_second).performClick();
		waitFor("the wrong-code message", 10, () -> "验证码输入错误,请重新输入".equals(toast()));
		// After the wrong code the screen stays on step 2.
		assertEquals(View.VISIBLE, reg.findViewById(R.id.relative_verify_code).getVisibility());

		type(reg, R.id.edit_verify_code, backend.authCode(mobile));
		reg.findViewById(R.id.btn_next_second).performClick();
		waitFor("step 3", 10, () -> reg.findViewById(R.id.scroll_register).getVisibility() == View.VISIBLE);
		type(reg, R.id.edit_new_password, "abc123");
		type(reg, R.id.edit_confirm_password, "abc124");
		reg.findViewById(R.id.btn_confirm).performClick();
		// Checked with no wait, so the mismatch toast appears right on the click.
		assertEquals(reg.getString(R.string.new_password_wrong), toast());
		assertEquals(304, call("/api/app/regist/regist_parent.json", "mobile", "13800000001", "password", "x",
				"child_name", "x", "clz_id", "101").get("code").getAsInt()); // nothing was registered meanwhile
		// The new number's login gets 101 rather than the 0 seen after a successful registration,
		// so the mismatched passwords created no account.
		assertEquals(101, call("/api/app/login_module/get_login_user.json", "login_name", mobile + "j",
				"password", "abc123", "role", "4").get("code").getAsInt());
	}

	@Test
	public void aProvinceWhoseCityHasOneCountyShowsThatCounty() throws Exception {
		String mobile = newMobile("153");
		RegisterActivity reg = openStepThree(mobile);
		Spinner county = (Spinner) reg.findViewById(R.id.sp_county);
		waitFor("广东省's counties", 10, () -> county.getCount() == 2); // the first cascade is in
		pick(reg, R.id.sp_province, 1); // 北京市: its one city has the one county 海淀区
		waitFor("海淀区", 10, () -> county.getCount() == 1 && "海淀区".equals(county.getSelectedItem()));
	}

	@Test
	public void forgottenPasswordIsResetThenTheNewOneLogsIn() throws Exception {
		String mobile = newMobile("138");
		registerParent(mobile, "old111");
		LoginActivity login = host.start(LoginActivity.class, new Intent());
		type(login, R.id.account, mobile);
		login.findViewById(R.id.forget_pwd).performClick();
		Intent next = started(login, 2);
		assertOpens(ForgetPasswordActivity.class, next);
		// The number typed on the login screen travels as the userNumber extra, which is why the
		// reset screen's first step needs no typing.
		assertEquals(mobile, next.getStringExtra("userNumber"));
		ForgetPasswordActivity forget = open(next);
		forget.findViewById(R.id.btn_next).performClick();
		waitFor("the code step", 10, () -> forget.findViewById(R.id.relative_verify_code).getVisibility() == View.VISIBLE);
		type(forget, R.id.edit_verify_code, backend.authCode(mobile));
		forget.findViewById(R.id.btn_next_second).performClick();
		waitFor("the password step", 10, () -> forget.findViewById(R.id.layout_new_password).getVisibility() == View.VISIBLE);
		type(forget, R.id.edit_new_password, "new222");
		type(forget, R.id.edit_confirm_password, "new222");
		forget.findViewById(R.id.btn_confirm).performClick();
		// A finished reset returns to the login screen, and the shared login helper then proves
		// the new password reaches the tabs.
		assertOpens(LoginActivity.class, started(forget, 10));

		login(mobile, "new222");
	}
}

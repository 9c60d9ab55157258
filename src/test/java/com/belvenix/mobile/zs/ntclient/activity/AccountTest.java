/*
 * Robolectric tests of the account screens against the local stub server: registering and logging
 * in, bad-login messages, logging in by mail, personal-centre edits, avatar upload and password
 * reset. Each test drives activities through the AppTestBase helpers, then checks the toast shown
 * and either the server's recorded state or the local user row. Random phone numbers from newPhone
 * keep new accounts from colliding across tests and runs.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.net.Uri;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.common.UserInfo;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.utils.DataServerOperation;
import com.qingyun.mobile.dswz.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

public class AccountTest extends AppTestBase {

	/**
	 * Searches the accounts the stub has recorded for this UID; null means it is absent, and a
	 * caller's getString on that result throws NullPointerException.
	 */
	private static JSONObject account(String uid) throws Exception {
		JSONArray accounts = state().getJSONArray("accounts");
		for (int i = 0; i < accounts.length(); i++)
			if (uid.equals(accounts.getJSONObject(i).getString("UID")))
				return accounts.getJSONObject(i);
		return null;
	}

	private static Log1Activity logIn(String username, String password) {
		// Starts a fresh login screen on every call so text typed earlier doesn't carry over;
		// callers check the outcome through toasts.
		Log1Activity login = start(Log1Activity.class);
		type(login, R.id.usename, username);
		type(login, R.id.usepassword, password);
		click(login, R.id.btn_lan_2);
		return login;
	}

	// 新注册一个账号并作为已登录的用户
	private static MySQliteOpenHelper newUser() {
		// Registers through the client call instead of the screen; the stored password "123456"
		// must match the registered one, because the personal-centre tests type it as the current
		// password.
		UserInfo res = DataServerOperation.Register(newPhone(), "123456");
		MySQliteOpenHelper helper = new MySQliteOpenHelper(app());
		helper.saveUserInfo(res.NickName, res.UserName, "123456", res.UID, res.Phone, res.Mail);
		return helper;
	}

	@Test
	public void registerThenLogIn() throws Exception {
		String phone = newPhone();
		Reg1Activity reg = start(Reg1Activity.class);
		type(reg, R.id.usename, phone);
		type(reg, R.id.usepassword, "secret");
		click(reg, R.id.btn_reg);
		waitForToast("注册成功，请登录");
		// A successful registration hands over to the login screen.
		assertEquals(Log1Activity.class.getName(), nextStarted().getComponent().getClassName());

		logIn(phone, "secret");
		waitForToast("登录成功！");
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
		MySQliteOpenHelper helper = new MySQliteOpenHelper(app());
		assertEquals(phone, helper.getUsername());
		assertEquals(phone, helper.getTelephone());
		// Logging in also keeps the password in preferences under mPassword, and a new login
		// screen shows the username already filled in.
		assertEquals("secret", PreferenceData.getMQString(app(), "mPassword", null));
		assertEquals(phone, text(start(Log1Activity.class), R.id.usename));
	}

	@Test
	public void badLoginsGiveTheirMessages() throws Exception {
		// Each case fails one check later than the one before: empty username, a number that fails
		// the mobile pattern, empty password, and finally the server's wrong-password answer.
		logIn("", "x");
		waitForToast(R.string.username_not_null);
		logIn("12345", "x");
		waitForToast("请输入正确的手机号");
		logIn("13800000000", "");
		waitForToast(R.string.password_not_null);
		logIn("13800000000", "wrong");
		waitForToast("密码错误");
		// A failed login must leave no stored user.
		assertEquals("", new MySQliteOpenHelper(app()).getUsername());
	}

	@Test
	public void mailLoginFillsInTheAccountsMail() throws Exception {
		// A mail address is accepted as the username; the stub records it against account "2",
		// which then becomes the stored user.
		logIn("wang@mail.example", "123456");
		waitForToast("登录成功！");
		assertEquals("wang@mail.example", account("2").getString("Mail"));
		assertEquals("2", new MySQliteOpenHelper(app()).getUserid());
	}

	@Test
	public void personalCentreChangesReachTheServerAndTheStoredUser() throws Exception {
		MySQliteOpenHelper helper = newUser();
		String uid = helper.getUserid();
		// Each row gives the key extra that picks which item to edit, the new value, and the
		// server field that must change. The password change comes last because every edit types
		// "123456" as the current password.
		String[][] changes = { { "rl_changenk", "小李", "NickName" }, { "rl_changephone", newPhone(), "Phone" },
				{ "rl_changemail", "li@mail.example", "Mail" }, { "rl_changepwd", "654321", "Password" } };
		for (String[] change : changes) {
			PasswordActivity activity = start(PasswordActivity.class, new Intent(app(), PasswordActivity.class).putExtra("key", change[0]));
			type(activity, R.id.edt_password, "123456");
			type(activity, R.id.edt_new, change[1]);
			click(activity, R.id.btn_ok);
			// The activity finishes only after the server has accepted the change.
			waitFor(activity::isFinishing);
			assertEquals(change[1], account(uid).getString(change[2]));
		}
		// The changed phone is written to the local row as well as to the server.
		assertEquals(changes[1][1], helper.getTelephone());
		assertEquals("小李", text(start(MyInfoActivity.class), R.id.tv_name));
		// The current password is now "654321", so typing the old one must be rejected.
		PasswordActivity wrong = start(PasswordActivity.class, new Intent(app(), PasswordActivity.class).putExtra("key", "rl_changenk"));
		type(wrong, R.id.edt_password, "123456");
		type(wrong, R.id.edt_new, "x");
		click(wrong, R.id.btn_ok);
		waitForToast("密码错误");
	}

	@Test
	public void avatarFromTheAlbumIsCroppedAndUploaded() throws Exception {
		String uid = newUser().getUserid();
		MyInfoActivity info = start(MyInfoActivity.class);
		click(info, R.id.set_my);
		// Index 1 presses the negative button, which here chooses the album.
		clickDialog(1); // 相册
		ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// Results are fed in order: the pick returns a content URI, which must lead to a crop
		// request, and the crop's result carries the bitmap under "data".
		shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(info).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		Bitmap photo = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// The upload runs in the background; the stub counts uploads for each UID, so a positive
		// count means it arrived.
		waitFor(() -> state().getJSONObject("avatars").optInt(uid) > 0);
		assertTrue(((ImageView) info.findViewById(R.id.set_my)).getDrawable() instanceof BitmapDrawable);
		// Storing a user with UID "-1", which the stub does not know, makes the same crop result
		// fail to upload.
		new MySQliteOpenHelper(app()).saveUserInfo("", newPhone(), "123456", "-1", "", ""); // 服务器没有的用户
		shadowOf(info).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		waitForToast("头像上传失败");
	}

	@Test
	public void resetAnswersForKnownAndUnknownAccounts() throws Exception {
		String username = newUser().getUsername();
		ResetActivity reset = start(ResetActivity.class);
		type(reset, R.id.usename, username);
		click(reset, R.id.btn_reset);
		waitForToast("新密码已发送至" + username);
		// A number the tests never register, so the stub reports that the user does not exist.
		type(reset, R.id.usename, "13000000000");
		click(reset, R.id.btn_reset);
		waitForToast("用户不存在");
	}
}

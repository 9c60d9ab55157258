/*
 * Shared base for the Robolectric tests. It starts the local stub server once per JVM if nothing
 * is listening on port 80, and offers helpers to start activities, type, click, answer dialogs and
 * wait for background work by running the main looper until a condition holds. state() reads what
 * the stub has recorded so tests can check effects on the server side; the tests assume the app's
 * requests reach this stub.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 测试的共用部分：替代服务器、等待后台任务、常用操作
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	// 127.0.0.1:80 上没有服务器时启动 stubs/server.py，测试结束时停止
	@BeforeClass
	public static void startServer() throws Exception {
		// A server that is already running, for example one started by an earlier test class in
		// the same JVM, is reused.
		if (serverAnswers())
			return;
		final Process server = new ProcessBuilder("python3", "stubs/server.py").inheritIO().start();
		// The shutdown hook stops the Python process when the JVM exits, since it stays up across
		// test classes.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		// Polls up to 100 times, 100 ms apart, so about 10 seconds; if it never answers, setup
		// goes on and the tests' requests fail instead.
		for (int i = 0; i < 100 && !serverAnswers(); i++)
			Thread.sleep(100);
	}

	private static boolean serverAnswers() {
		// A successful TCP connect is enough; try-with-resources closes the socket right away.
		try (Socket socket = new Socket("127.0.0.1", 80)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 运行主线程，直到条件成立 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Ten-second limit. Each round runs the main looper so that posted callbacks such as
		// toasts and UI updates execute, then sleeps 10 ms to give background threads time.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	static void waitForToast(String text) throws Exception {
		// Compares only the latest toast, so an earlier toast with the same text in the same test
		// also satisfies it.
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void waitForToast(int stringId) throws Exception {
		waitForToast(app().getString(stringId));
	}

	static <T extends Activity> T start(Class<T> cls, Intent intent) {
		// setup() moves the activity through create, start and resume until it is visible.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static <T extends Activity> T start(Class<T> cls) {
		return start(cls, new Intent(app(), cls));
	}

	static Intent nextStarted() {
		// Takes the next recorded start off the queue; null when there is none, which HomeTest's
		// polling loop depends on.
		return shadowOf(app()).getNextStartedActivity();
	}

	static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** 点击最近的对话框的按钮（0 确定，1 取消） */
	static void clickDialog(int index) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// 0 presses the positive button and any other index the negative one; idling afterwards
		// lets the click handlers run.
		dialog.getButton(index == 0 ? AlertDialog.BUTTON_POSITIVE : AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** 服务器收到的内容 */
	static JSONObject state() throws Exception {
		return new JSONObject(WAPI.get_content_from_remote_url("http://api.newsapp.example/stub/state", 5000));
	}

	/** 以数据文件里的用户登录 */
	static MySQliteOpenHelper login() {
		MySQliteOpenHelper helper = new MySQliteOpenHelper(app());
		// UID "1" with this phone number matches an account in the stub's data.
		helper.saveUserInfo("老王", "13800000000", "123456", "1", "13800000000", "");
		return helper;
	}

	static String newPhone() {
		// "139" plus eight zero-padded random digits; for example, 0.00421 × 1e8 gives 421000 and
		// the result "13900421000", which passes isMobileNO.
		return "139" + String.format("%08d", (long) (Math.random() * 1e8));
	}

	/** 写一张图片文件 */
	static File pictureFile() throws Exception {
		// A 40 × 30 PNG in the cache directory, overwritten on each call.
		File file = new File(app().getCacheDir(), "picture.png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}
}

/*
 * Robolectric tests of the home screen and the screens around it, run against the stub: tiles and
 * cached banners and categories, pull-to-refresh, downloading and installing an update, exit
 * confirmation, a push notice shown once, settings navigation and the image viewer. Most checks
 * wait for preference keys that the home screen writes after its background loads, because those
 * keys show that a load has finished.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.ntclient.push.DownloadService;
import com.belvenix.mobile.zs.ntclient.push.PushService;
import com.qingyun.mobile.dswz.R;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;

public class HomeTest extends AppTestBase {

	/**
	 * The null default lets waitFor conditions tell a key that was never written from one that
	 * was.
	 */
	private static String pref(String key) {
		return PreferenceData.getMQString(app(), key, null);
	}

	@Test
	public void homeShowsTilesServedBannerAndCachesCategories() throws Exception {
		MainActivity main = start(MainActivity.class);
		assertEquals("南宁问政", text(main, R.id.tv_title_title));
		assertEquals(View.VISIBLE, main.findViewById(R.id.btn_search_title).getVisibility());
		// On the home screen the title bar shows search and hides upload.
		assertEquals(View.GONE, main.findViewById(R.id.btn_upload_title).getVisibility());
		// Waits for both a banner key and a category key, since they are written by separate
		// loads.
		waitFor(() -> pref("HOMEADVDATA1") != null && pref("501") != null);
		assertEquals("http://api.newsapp.example/img/banner.png", pref("HOMEADVDATA1"));
		assertNotNull(((ImageView) main.findViewById(R.id.myViewPager)).getDrawable());
		// Category titles are stored with their numeric ids as keys.
		assertEquals("公安局", pref("1"));
		assertEquals("住建局", pref("5"));
		assertEquals("青秀区", pref("501"));
		// 直播页的直播流和横幅
		assertEquals("http://hls.station.example/hls/nnwz.m3u8", pref("zburl"));
		assertEquals("http://api.newsapp.example/img/live.png", pref("NEWHOMEADVDATA2"));
		// Starting the home screen also starts PushService.
		assertEquals(PushService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

		int[] tiles = { R.id.rel_main, R.id.ll_1, R.id.ll_2, R.id.ll_3, R.id.ll_4, R.id.ll_5, R.id.ll_6 };
		// Each tile opens voteNewActivity with exactly one true boolean extra naming its section,
		// except the fifth, which has none; the size check also catches any unexpected extra.
		String[] extras = { "zb", "back", "wlwz", "zxdc", null, "news", "bmrx" };
		for (int i = 0; i < tiles.length; i++) {
			click(main, tiles[i]);
			Intent it = nextStarted();
			assertEquals(voteNewActivity.class.getName(), it.getComponent().getClassName());
			assertEquals(extras[i] == null ? 0 : 1, it.getExtras() == null ? 0 : it.getExtras().size());
			if (extras[i] != null)
				assertTrue(it.getBooleanExtra(extras[i], false));
		}
	}

	@Test
	public void pullingDownReloadsTheBanner() throws Exception {
		MainActivity main = start(MainActivity.class);
		waitFor(() -> pref("HOMEADVDATA1") != null);
		// Clearing the key lets the wait below see it written again by the reload.
		PreferenceData.putMQString(main, "NEWHOMEADVDATA2", "");
		View view = main.findViewById(R.id.refreshable_view);
		long t = SystemClock.uptimeMillis();
		// A 300-pixel drag down at x = 50: press at 100, move to 400, release at 400.
		float[] ys = { 100, 400, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < 3; i++)
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, actions[i], 50, ys[i], 0));
		waitFor(() -> !"".equals(pref("NEWHOMEADVDATA2")));
	}

	@Test
	public void servedNewVersionIsDownloadedAndInstalled() throws Exception {
		// Ties this action to a real service instance so the home screen's bindService gets
		// DownloadService's binder.
		Intent bind = new Intent("com.belvenix.mobile.zs.ntclient.push.DownloadService").setPackage(app().getPackageName());
		DownloadService service = Robolectric.setupService(DownloadService.class);
		shadowOf(app()).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName(app(), DownloadService.class), service.onBind(bind));
		start(MainActivity.class);
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals(app().getString(R.string.update_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		assertEquals("http://api.newsapp.example/autoupdate/nnwz.apk", pref("UP_URL"));
		// Confirming starts the download on the service's own thread, so the install intent is
		// polled every 20 ms for up to 10 seconds instead of waiting on the main looper.
		clickDialog(0);
		Intent install = null;
		for (long end = System.currentTimeMillis() + 10000; install == null && System.currentTimeMillis() < end; Thread.sleep(20))
			install = nextStarted();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The downloaded file must not be empty.
		assertTrue(new String(Files.readAllBytes(new File(install.getData().getPath()).toPath()), "UTF-8").length() > 0);
	}

	@Test
	public void backAsksToExitAndOnlyConfirmingExits() throws Exception {
		MainActivity main = start(MainActivity.class);
		click(main, R.id.btn_back_title);
		assertEquals(app().getString(R.string.exit_message),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		// Cancel must leave the process running; only confirming kills it.
		clickDialog(1);
		assertFalse(ShadowProcess.wasKilled(android.os.Process.myPid()));
		click(main, R.id.btn_back_title);
		clickDialog(0);
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	@Test
	public void servedNoticeBecomesANotificationOnce() throws Exception {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		// The second run is a new service instance that sees the PUSH_ID saved by the first, so it
		// posts nothing; with nothing to wait for, a fixed sleep gives it time before the count is
		// checked.
		Robolectric.buildService(PushService.class).create().startCommand(0, 1);
		waitFor(() -> shadowOf(nm).size() == 1);
		Notification notification = shadowOf(nm).getAllNotifications().get(0);
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(voteNewActivity.class.getName(), open.getComponent().getClassName());
		assertTrue(open.getBooleanExtra("fromNotification", false));
		assertEquals("http://www.nntv.cn/nnwz/news.html?id=2", open.getStringExtra("newsInfo"));
		// 已显示过的不再通知
		Robolectric.buildService(PushService.class).create().startCommand(0, 2);
		Thread.sleep(500);
		assertEquals(1, shadowOf(nm).size());
	}

	@Test
	public void settingsRowsOpenTheirScreens() throws Exception {
		SettingActivity setting = start(SettingActivity.class);
		assertEquals("设置", text(setting, R.id.tv_title_title));
		click(setting, R.id.rl_feedback);
		assertEquals(FeedbackActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(setting, R.id.rl_info);
		// With no stored user the info row asks the user to log in, and confirming opens the login
		// screen; after login() the same row opens MyInfoActivity directly.
		clickDialog(0);
		assertEquals(Log1Activity.class.getName(), nextStarted().getComponent().getClassName());
		login();
		click(setting, R.id.rl_info);
		assertEquals(MyInfoActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void imageViewShowsThePictureAndBackCloses() throws Exception {
		// The imagepath extra points to the file written by pictureFile.
		Intent intent = new Intent(app(), ImageViewActivity.class).putExtra("imagepath", pictureFile().getPath());
		ImageViewActivity activity = start(ImageViewActivity.class, intent);
		assertEquals("南宁问政", text(activity, R.id.tv_title_title));
		assertNotNull(((ImageView) activity.findViewById(R.id.iv_image)).getDrawable());
		click(activity, R.id.btn_back_title);
		assertTrue(activity.isFinishing());
	}
}

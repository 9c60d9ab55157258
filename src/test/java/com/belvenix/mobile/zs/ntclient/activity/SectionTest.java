/*
 * Tests voteNewActivity, one web-page screen that shows a section chosen by a boolean extra. Each
 * section sets its own title and page address, and login details are appended to the address once
 * the user is logged in. Other tests check a pull-down reload, opening from a notification, the
 * login prompts on the vote list and the upload button, JavaScript confirm dialogs, and the "injs"
 * JavaScript interface, which returns login details only to pages on the site's own host.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.qingyun.mobile.dswz.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class SectionTest extends AppTestBase {

	/**
	 * The extra's name selects the section; null adds no extra, which opens the vote list.
	 */
	private static voteNewActivity open(String extra) {
		Intent intent = new Intent(app(), voteNewActivity.class);
		if (extra != null)
			intent.putExtra(extra, true);
		return start(voteNewActivity.class, intent);
	}

	private static ShadowWebView web(voteNewActivity activity) {
		return shadowOf((WebView) activity.findViewById(R.id.wb));
	}

	@Test
	public void eachSectionLoadsItsPageWithTheLoginDetails() throws Exception {
		// Each row is the extra, the title shown and the page name loaded.
		String[][] sections = { { "news", "问政新闻", "news" }, { "zb", "问政直播", "live_telecast" },
				{ "back", "往期回顾", "look_old" }, { "wlwz", "我来问政", "wlwz" }, { "wdwz", "我的问政", "wodewenzheng" },
				{ "zxdc", "在线调查", "diaocha" }, { null, "投票", "vote_list" } };
		login();
		for (String[] s : sections) {
			voteNewActivity activity = open(s[0]);
			assertEquals(s[1], text(activity, R.id.tv_title_title));
			// Once logged in, the address carries username=老王 and uid=1 as query parameters.
			assertEquals("http://www.nntv.cn/nnwz/" + s[2] + ".html?username=老王&uid=1", web(activity).getLastLoadedUrl());
		}
		// The "bmrx" page is loaded without login parameters.
		assertEquals("http://www.nntv.cn/nnwz/bmdh.html", web(open("bmrx")).getLastLoadedUrl());
		voteNewActivity wlwz = open("wlwz");
		// The upload and settings buttons are shown only in the wlwz section.
		assertEquals(View.VISIBLE, wlwz.findViewById(R.id.btn_upload_title).getVisibility());
		click(wlwz, R.id.btn_upload_title);
		assertEquals(AddFileActivity.class.getName(), nextStarted().getComponent().getClassName());
		click(wlwz, R.id.btn_upload_set);
		assertEquals(SettingActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void pullingDownReloadsThePage() throws Exception {
		voteNewActivity activity = open("news");
		WebView webView = (WebView) activity.findViewById(R.id.wb);
		// A different page is loaded first, so the reload has to go back to the section's own
		// page.
		webView.loadUrl("http://www.nntv.cn/nnwz/other.html");
		View view = activity.findViewById(R.id.refreshable_view);
		long t = SystemClock.uptimeMillis();
		// DOWN at y = 100 and UP at y = 400 give a 300 px pull-down on the refreshable view.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 100, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 50, 400, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 50, 400, 0));
		// The test never logs in, so the reloaded address has no query.
		assertEquals("http://www.nntv.cn/nnwz/news.html", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void notificationLoadsItsPage() throws Exception {
		Intent intent = new Intent(app(), voteNewActivity.class).putExtra("fromNotification", true)
				.putExtra("newsInfo", "http://www.nntv.cn/nnwz/news.html?id=2");
		voteNewActivity activity = start(voteNewActivity.class, intent);
		assertEquals("http://www.nntv.cn/nnwz/news.html?id=2", web(activity).getLastLoadedUrl());
		click(activity, R.id.btn_back_title);
		// Back from a notification-opened page starts MainActivity.
		assertEquals(MainActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void voteListAsksALoggedOutUserToLogIn() throws Exception {
		// The vote list opened while logged out shows a dialog at once.
		voteNewActivity activity = open(null);
		clickDialog(0);
		assertEquals(Log1Activity.class.getName(), nextStarted().getComponent().getClassName());
		activity = open(null);
		clickDialog(1);
		// The dialog's second button finishes the screen.
		assertTrue(activity.isFinishing());
		activity = open("wlwz");
		// In wlwz, while logged out, btn_upload_title1 asks the user to log in the same way.
		click(activity, R.id.btn_upload_title1);
		clickDialog(0);
		assertEquals(Log1Activity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void pageConfirmationGetsTheUsersAnswer() throws Exception {
		WebView webView = (WebView) open("news").findViewById(R.id.wb);
		WebChromeClient client = shadowOf(webView).getWebChromeClient();
		boolean[] confirmed = { false };
		// The receiver writes the confirm result into an array, because a lambda can only change
		// an effectively final variable through it.
		JsResult yes = new JsResult(r -> confirmed[0] = r.getResult()), no = new JsResult(null);
		// true means the client has taken over the prompt and shows its own dialog.
		assertTrue(client.onJsConfirm(webView, "", "确定投票？", yes));
		clickDialog(0);
		// The first dialog button confirms the JsResult.
		assertTrue(confirmed[0]);
		assertTrue(client.onJsConfirm(webView, "", "确定投票？", no));
		// The second JsResult is not cancelled until the second dialog button is pressed.
		assertFalse(shadowOf(no).wasCancelled());
		clickDialog(1);
		assertTrue(shadowOf(no).wasCancelled());
	}

	@Test
	public void pagesOnTheSiteGetTheLoginDetailsOthersNot() throws Exception {
		voteNewActivity activity = open("news");
		WebView webView = (WebView) activity.findViewById(R.id.wb);
		voteNewActivity.InJavaScript injs = (voteNewActivity.InJavaScript) shadowOf(webView).getJavascriptInterface("injs");
		// Without this, loadUrl would not run the client callbacks, and the interface would never
		// learn the current page.
		shadowOf(webView).performSuccessfulPageLoadClientCallbacks();
		webView.loadUrl("http://www.nntv.cn/nnwz/news.html");
		idle();
		// Logged out, all three values are empty, giving ",,".
		assertEquals(",,", injs.runOnAndroidJavaScript());
		login();
		// After login, the interface returns name, uid and phone, joined by commas.
		assertEquals("老王,1,13800000000", injs.runOnAndroidJavaScript());
		// A page with the same path on another host gets empty values even when logged in.
		webView.loadUrl("http://evil.example/nnwz/news.html");
		idle();
		assertEquals(",,", injs.runOnAndroidJavaScript());
	}
}

/*
 * Checks two live-stream screens end to end through Robolectric, using AppTestBase helpers to
 * start activities, wait on conditions, click and log in. The first test holds back background
 * work until the category list is on screen, then checks that the categories become pager tabs and
 * that a stream row opens its HLS address. The second test loads the cached banner data first,
 * then drives the live page: the stream button, the banner image, the JavaScript call that passes
 * login details to the page, and posting a comment both logged out and logged in.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.qingyun.mobile.dswz.R;

import java.util.concurrent.CountDownLatch;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowWebView;

public class LiveTest extends AppTestBase {

	@Test
	public void categoriesBecomeTabsWithTheirStreams() throws Exception {
		CountDownLatch answer = new CountDownLatch(1);
		// AsyncTask.execute runs its tasks one at a time, so this task, which waits on the latch,
		// holds back anything the activity queues the same way until countDown below.
		AsyncTask.execute(() -> { // 分类的应答在界面显示之后到达
			try {
				answer.await();
			} catch (InterruptedException e) {
			}
		});
		LiveListActivity activity = start(LiveListActivity.class);
		// Released only after start returns, so the activity's first layout has no categories yet.
		answer.countDown();
		assertEquals(app().getString(R.string.live), text(activity, R.id.tv_title_title));
		ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_content_livelist);
		// Two categories give two pager pages and two fragments; both must exist before the tabs
		// and the first fragment's list are read.
		waitFor(() -> pager.getAdapter().getCount() == 2 && activity.getSupportFragmentManager().getFragments().size() == 2);
		// The tab strip is the indicator's first child, and the tabs are that strip's children,
		// numbered from 0.
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.indicator_livelist)).getChildAt(0);
		assertEquals("广播直播", ((TextView) tabs.getChildAt(1)).getText().toString());
		ListView list = (ListView) activity.getSupportFragmentManager().getFragments().get(0).getView()
				.findViewById(R.id.lv_fragment_livelist);
		waitFor(() -> list.getAdapter().getCount() == 2);
		// Position 1 is the second stream row; the adapter returns a TextView for it, with or
		// without a convertView.
		assertEquals("南宁公共频道", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
		// A click on row 1 is expected to start an intent whose data is that row's stream address.
		list.performItemClick(null, 1, 1);
		assertEquals("http://hls.station.example/hls/public.m3u8", nextStarted().getDataString());
	}

	@Test
	public void livePageShowsTheServedStreamBannerAndComments() throws Exception {
		start(MainActivity.class);
		// The MainActivity start is only there to store NEWHOMEADVDATA2; the live page is opened
		// after it is present.
		waitFor(() -> PreferenceData.getMQString(app(), "NEWHOMEADVDATA2", null) != null);
		WenZhengZbActivity activity = start(WenZhengZbActivity.class);
		click(activity, R.id.rel_zb);
		assertEquals("http://hls.station.example/hls/nnwz.m3u8", nextStarted().getDataString());
		waitFor(() -> PreferenceData.getMQString(app(), "HOMEADVDATA2", null) != null);
		// The banner view is an ImageView, and a drawable appears only once HOMEADVDATA2 has been
		// stored.
		assertNotNull(((ImageView) activity.findViewById(R.id.myViewPager)).getDrawable());

		WebView webView = (WebView) activity.findViewById(R.id.wb);
		ShadowWebView web = shadowOf(webView);
		// Makes the shadow run the WebViewClient page-load callbacks on each loadUrl, so the
		// page-finished handler can inject its JavaScript call.
		web.performSuccessfulPageLoadClientCallbacks();
		webView.loadUrl("http://wenzheng.station.example/nnwz/live_telecast.html");
		idle();
		// When logged out, the page gets an empty argument.
		assertEquals("javascript:sendToAndroid('')", web.getLastLoadedUrl());
		click(activity, R.id.btn_tw);
		// Logged out, the comment button opens a dialog whose first button starts Log1Activity.
		clickDialog(0);
		assertEquals(Log1Activity.class.getName(), nextStarted().getComponent().getClassName());

		login();
		webView.loadUrl("http://wenzheng.station.example/nnwz/live_telecast.html");
		idle();
		// After login, the argument carries the logged-in values, separated by commas.
		assertEquals("javascript:sendToAndroid('1,13800000000,13800000000')", web.getLastLoadedUrl());
		click(activity, R.id.btn_tw);
		// An empty edit box is refused with a toast before anything is sent.
		waitForToast(R.string.comment_not_null);
		type(activity, R.id.edt, "支持问政");
		click(activity, R.id.btn_tw);
		waitForToast("发送成功，请等待审核");
		// Comments sit in state() under "comments", keyed by "158"; the newest is the last one in
		// the array.
		JSONArray comments = state().getJSONObject("comments").getJSONArray("158");
		assertEquals("支持问政", comments.getJSONObject(comments.length() - 1).getString("content"));
		assertEquals("", text(activity, R.id.edt));
	}
}

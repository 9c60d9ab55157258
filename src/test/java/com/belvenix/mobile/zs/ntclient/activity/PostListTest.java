package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qingyun.mobile.dswz.R;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PostListTest extends AppTestBase {

	@Test
	public void postsArePagedReloadedAndOpened() throws Exception {
		FirstWZActivity activity = start(FirstWZActivity.class);
		PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.lv_content_uploadlist);
		ListView list = refresh.getRefreshableView();
		// Position 0 is the pull indicator header, so the posts sit at positions 1 to 10.
		waitFor(() -> list.getAdapter().getCount() == 11); // 第一页十条和下拉提示
		// getItem(1) is the first post, not the header at position 0.
		NewsInfo first = (NewsInfo) list.getAdapter().getItem(1);
		assertEquals("video", first.type);
		// The view made for row 2 is passed back in as convertView for row 1, so the assertions
		// below check that the adapter resets visibility and text and does not keep the old row's
		// state.
		View row = list.getAdapter().getView(1, list.getAdapter().getView(2, null, list), list); // 无图的行重用于有图的
		assertEquals(View.VISIBLE, row.findViewById(R.id.main_rel).getVisibility());
		assertEquals(first.title, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(first.comment_count, ((TextView) row.findViewById(R.id.tv_yuedu)).getText().toString());
		// Selecting the last row puts the list at its end, so it can no longer scroll down and an
		// upward drag counts as a pull-up.
		list.setSelection(10);
		drag(refresh, -10); // 到底后上拉，加载下一页
		// Two more rows: 11 + 2 = 13, the second page.
		waitFor(() -> list.getAdapter().getCount() == 13);
		list.setSelection(12);
		drag(refresh, -10);
		// A pull-up at the end of the second page adds no rows and only shows the end toast.
		waitForToast(R.string.the_end);
		list.smoothScrollToPosition(0); // 下拉提示不能选中，滚回顶部
		// 20 moves of +10 px give a 200 px pull-down while the list is at its top; the first page
		// replaces the loaded pages, so the count drops back to 11.
		drag(refresh, 10); // 顶部下拉，重新加载
		waitFor(() -> list.getAdapter().getCount() == 11);

		// row is the view from the getView call above, handed to the click as the clicked view for
		// position 1.
		list.performItemClick(row, 1, 1);
		Intent open = nextStarted();
		assertEquals(1, open.getIntExtra("page", 0));
		// The detail activity is started with the very intent the click produced, so it gets the
		// same extras.
		NewsDetailActivity detail = start(NewsDetailActivity.class, open);
		assertEquals(first.title, text(detail, R.id.tv_title));
		assertTrue(text(detail, R.id.tv_content).length() > 0);

		// The thumbnail click listener was set by the adapter in getView, so it works on a view
		// that is not attached to the list.
		row.findViewById(R.id.iv_thumb).performClick();
		Intent play = nextStarted();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(first.downurl, play.getDataString());
		// With no active network, the same click shows the no_net toast and starts nothing.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		row.findViewById(R.id.iv_thumb).performClick();
		assertEquals(app().getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadNeedsLogin() throws Exception {
		FirstWZActivity activity = start(FirstWZActivity.class);
		// The upload button is hidden while logged out, so the test calls the activity's click
		// handler directly.
		assertEquals(View.GONE, activity.findViewById(R.id.btn_upload_title).getVisibility());
		activity.onClick(activity.findViewById(R.id.btn_upload_title));
		clickDialog(0);
		// Logged out, the first dialog button starts Log1Activity for a result.
		assertEquals(Log1Activity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		login();
		// A fresh activity is started after login, so the logged-in state is read on creation.
		activity = start(FirstWZActivity.class);
		activity.onClick(activity.findViewById(R.id.btn_upload_title));
		assertEquals(MyUploadActivity.class.getName(), nextStarted().getComponent().getClassName());
	}

	@Test
	public void bothTabsListTheirCategories() throws Exception {
		FirstWZNewActivity activity = start(FirstWZNewActivity.class);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.laucher_tab_top1)).getChildAt(0);
		assertEquals("往期回顾", ((TextView) tabs.getChildAt(0)).getText().toString());
		assertEquals("问政观察室", ((TextView) tabs.getChildAt(1)).getText().toString());
		// The first tab starts selected, in the dark colour; the other is grey.
		assertEquals(app().getColor(R.color.text_dark), ((TextView) tabs.getChildAt(0)).getCurrentTextColor()); // 选中的
		assertEquals(app().getColor(R.color.text_grey), ((TextView) tabs.getChildAt(1)).getCurrentTextColor());
		// && stops early, so list() is called only once both fragments exist and their views can
		// be looked up.
		waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 2
				&& list(activity, 0).getAdapter().getCount() == 10 && list(activity, 1).getAdapter().getCount() == 3);
		ListView second = list(activity, 1);
		// Unlike the pull-to-refresh list, this list has no header, so position 0 is its first
		// post.
		second.performItemClick(null, 0, 0);
		NewsInfo post = (NewsInfo) nextStarted().getSerializableExtra("newsInfo");
		assertEquals(((NewsInfo) second.getAdapter().getItem(0)).title, post.title);
		// The post passed on keeps the id of the first row of the second tab.
		assertEquals(401, post.id);
	}

	/** 等列表滚完，再用手指拖动：二十次移动，每次 step 像素 */
	private static void drag(View view, int step) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		long t = SystemClock.uptimeMillis();
		// i = 0 is DOWN, 1 to 20 are MOVE and 21 is UP, 10 ms apart.
		for (int i = 0; i <= 21; i++) {
			int action = i == 0 ? MotionEvent.ACTION_DOWN : i == 21 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, action, 50, 250 + Math.min(i, 20) * step, 0));
		}
	}

	private static ListView list(FirstWZNewActivity activity, int index) {
		// getView is null until the fragment has made its view, so callers wait for both fragments
		// first.
		View view = activity.getSupportFragmentManager().getFragments().get(index).getView();
		return (ListView) view.findViewById(R.id.lv_fragment_livelist);
	}
}

package com.belvenix.mobile.zs.ntclient.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qingyun.mobile.dswz.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class PostListTest extends AppTestBase {

	@Test
	public void postsArePagedReloadedAndOpened() throws Exception {
		FirstWZActivity activity = start(FirstWZActivity.class);
		PullToRefreshListView refresh = (PullToRefreshListView) activity.findViewById(R.id.lv_content_uploadlist);
		ListView list = refresh.getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() == 11); // 第一页十条和下拉提示
		NewsInfo first = (NewsInfo) list.getAdapter().getItem(1);
		assertEquals("video", first.type);
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(first.title, ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
		assertEquals(first.comment_count, ((TextView) row.findViewById(R.id.tv_yuedu)).getText().toString());
		activity.onPullUpToRefresh(refresh);
		waitFor(() -> list.getAdapter().getCount() == 13);
		activity.onPullUpToRefresh(refresh);
		waitForToast(R.string.the_end);
		activity.onPullDownToRefresh(refresh);
		waitFor(() -> list.getAdapter().getCount() == 11);

		list.performItemClick(row, 1, 1);
		Intent open = nextStarted();
		assertEquals(1, open.getIntExtra("page", 0));
		NewsDetailActivity detail = start(NewsDetailActivity.class, open);
		assertEquals(first.title, text(detail, R.id.tv_title));
		assertTrue(text(detail, R.id.tv_content).length() > 0);

		row.findViewById(R.id.iv_thumb).performClick();
		Intent play = nextStarted();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(first.downurl, play.getDataString());
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		row.findViewById(R.id.iv_thumb).performClick();
		assertEquals(app().getString(R.string.no_net), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void uploadNeedsLogin() throws Exception {
		FirstWZActivity activity = start(FirstWZActivity.class);
		assertEquals(View.GONE, activity.findViewById(R.id.btn_upload_title).getVisibility());
		activity.onClick(activity.findViewById(R.id.btn_upload_title));
		clickDialog(0);
		assertEquals(Log1Activity.class.getName(), shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
		login();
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
		waitFor(() -> activity.getSupportFragmentManager().getFragments().size() == 2
				&& list(activity, 0).getAdapter().getCount() == 10 && list(activity, 1).getAdapter().getCount() == 3);
		ListView second = list(activity, 1);
		second.performItemClick(null, 0, 0);
		NewsInfo post = (NewsInfo) nextStarted().getSerializableExtra("newsInfo");
		assertEquals(((NewsInfo) second.getAdapter().getItem(0)).title, post.title);
		assertEquals(401, post.id);
	}

	private static ListView list(FirstWZNewActivity activity, int index) {
		View view = activity.getSupportFragmentManager().getFragments().get(index).getView();
		return (ListView) view.findViewById(R.id.lv_fragment_livelist);
	}
}

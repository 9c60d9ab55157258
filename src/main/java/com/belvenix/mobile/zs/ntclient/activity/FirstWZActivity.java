/*
 * Shows a paged list of news items loaded from a remote category feed: pulling down reloads from
 * page one and pulling up appends the next page. Both pulls start UpLoadTask, which fetches and
 * parses one page in the background. On the UI thread it then either replaces or extends mList and
 * refreshes the adapter. mNextPageInfo is shared state: it holds the address of the page to fetch,
 * is handed to the parser, and an empty next page marks the end. Tapping an item opens its detail
 * screen, tapping a video thumbnail plays it, and the upload button requires a login.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NextPageInfo;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.NetworkUtils;
import com.handmark.pulltorefresh.library.MyListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.qingyun.mobile.dswz.R;

import java.util.ArrayList;
import java.util.List;

/*
 * 第一个往期回顾界面
 * 
 */
public class FirstWZActivity extends BasePlayerActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<MyListView>,
		AdapterView.OnItemClickListener,
		MyAlertDialog.OnMyAlertDialogButtonClickedListener {
	/**
	 * Request code for the login screen; onActivityResult uses it to run checkLogin again after
	 * the user returns.
	 */
	public static final int TOLOGIN = 10000;
	private PullToRefreshListView mListView;
	private LayoutInflater mInflater;
	private List<NewsInfo> mList;
	private AsyncImageLoader mImageLoader;
	private NextPageInfo mNextPageInfo;
	private UpLoadListAdapter mAdapter;
	private ProgressBar mWait_pb;
	private MySQliteOpenHelper mHelper;
	private String mUsername;// 用户名
	private boolean isLogin;// 是否登录

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// mWait_pb is only assigned in initBase, so this line needs the base onCreate to have run
		// initBase already.
		mWait_pb.setVisibility(View.VISIBLE);
		mNextPageInfo = new NextPageInfo("http://wenzheng.example/?"
				+ "json=get_category_posts&id=3&page=1");
		// The first load uses "up" mode, so mList is cleared before the first page is added.
		new UpLoadTask("up").execute();
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_uploadlist;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "往期回顾");
	}

	@Override
	protected void initBase() {
		mWait_pb = (ProgressBar) findViewById(R.id.pb_wait_uploadlist);
		mImageLoader = new AsyncImageLoader();
		mInflater = LayoutInflater.from(this);
		mListView = (PullToRefreshListView) findViewById(R.id.lv_content_uploadlist);
		mList = new ArrayList<NewsInfo>();
		mAdapter = new UpLoadListAdapter();
		mListView.setAdapter(mAdapter);
		mListView.setOnRefreshListener(this);
		mListView.setOnItemClickListener(this);
		mHelper = new MySQliteOpenHelper(this);
		checkLogin();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TOLOGIN) // 登录回来后重新检查
			checkLogin();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_title: // 返回
			finishCurrentActivity();
			break;
		case R.id.btn_upload_title: // 我要上传
			if (!isLogin) {
				ModelUtils.showToLoginDialog(this, this);
			} else {
				Intent intent = new Intent(FirstWZActivity.this,
						MyUploadActivity.class);
				startToActivity(intent);
			}
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent();
		i.setClass(this, NewsDetailActivity.class);
		// List position 1 is treated as mList index 0. For example, position 11 opens mList item
		// 10, and the page extra is (11 - 1) / 10 + 1 = 2, which matches pages of ten items.
		i.putExtra("newsInfo", mList.get(position - 1));
		i.putExtra("page", (position - 1) / 10 + 1);
		startToActivity(i);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<MyListView> refreshView) {

		// Resetting mNextPageInfo to page one makes the reload start over; the "up" mode then
		// drops the old entries.
		mNextPageInfo = new NextPageInfo("http://wenzheng.example/?"
				+ "json=get_category_posts&id=3&page=1");
		new UpLoadTask("up").execute();
		if (mWait_pb.isShown())
			mWait_pb.setVisibility(View.GONE);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<MyListView> refreshView) {
		// An empty next page, as left by the last parse, means there are no more pages. The end
		// toast and onRefreshComplete are delayed by one second on a worker thread, then moved
		// back with runOnUiThread because widget calls must run on the UI thread.
		if ("".equals(mNextPageInfo.getNextPage())) {

			new Thread() {
				@Override
				public void run() {
					super.run();
					try {
						Thread.sleep(1000);// 延时一秒
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							ModelUtils.showToast(FirstWZActivity.this,
									R.string.the_end);
							mListView.onRefreshComplete();
						}
					});
				}
			}.start();
		} else {
			new UpLoadTask("down").execute();
			if (mWait_pb.isShown())
				mWait_pb.setVisibility(View.GONE);
		}
	}

	@Override
	public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog,
			int index) {
		// Any button other than index 1 opens the login screen for a result, so onActivityResult
		// can refresh isLogin.
		if (index != 1) { // 非取消按钮时去登录
			startToActivityForResult(new Intent(this, Log1Activity.class),
					TOLOGIN);
		}
	}

	/**
	 * 配置ListView的adapter
	 * 
	 */
	private class UpLoadListAdapter extends BaseAdapter implements
			View.OnClickListener {

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled: a new row looks up its child views once and keeps them in a
			// NewsHolder tag, and a reused row takes them back from that tag.
			NewsHolder holder = null;
			if (convertView == null) {
				holder = new NewsHolder();
				convertView = mInflater.inflate(R.layout.list_item_news, null);
				holder.title = (TextView) convertView
						.findViewById(R.id.tv_title);
				holder.publishtime = (TextView) convertView
						.findViewById(R.id.tv_publishtime);
				holder.thumb = (ImageView) convertView
						.findViewById(R.id.iv_thumb);
				holder.main_rel = (RelativeLayout) convertView
						.findViewById(R.id.main_rel);
				holder.dv = (ImageView) convertView.findViewById(R.id.iv_dv);
				holder.yuedu = (TextView) convertView
						.findViewById(R.id.tv_yuedu);

				convertView.setTag(holder);
			} else {
				holder = (NewsHolder) convertView.getTag();
			}

			NewsInfo newsinfo = mList.get(position);
			holder.title.setText(newsinfo.title);// 标题
			holder.publishtime.setText(newsinfo.publishtime);// 发布时间
			holder.yuedu.setText(newsinfo.comment_count);// 阅读

			String imageurl = newsinfo.thumburl;
			// With no thumbnail URL the whole image area is hidden. Otherwise it is made visible
			// again, because a recycled row may have hidden it.
			if (imageurl == null || "".equals(imageurl)) {
				holder.thumb.setImageResource(R.drawable.default_thumb);
				holder.main_rel.setVisibility(View.GONE);
			} else { // 有图片
				holder.main_rel.setVisibility(View.VISIBLE);
				mImageLoader.LoadSmallImage(imageurl, holder.thumb);
			}

			if ("video".equals(newsinfo.type)) {
				holder.dv.setVisibility(View.VISIBLE);
				holder.thumb.setTag(newsinfo);
				holder.thumb.setOnClickListener(this);
			} else {
				holder.dv.setVisibility(View.GONE);
				// A recycled row may still carry the click listener set for an earlier video row;
				// making the thumbnail unclickable keeps that listener from firing for non-video
				// items.
				holder.thumb.setClickable(false);
			}
			return convertView;
		}

		private class NewsHolder {
			TextView title;
			TextView publishtime;
			ImageView thumb;
			ImageView dv;
			RelativeLayout main_rel;
			TextView yuedu;
		}

		@Override
		public void onClick(View v) {
			if (!NetworkUtils.isOpenNetwork(FirstWZActivity.this)) {
				ModelUtils.showNoNetToast(FirstWZActivity.this);
			} else {
				// getView sets this tag to the row's NewsInfo only for video rows, and only those
				// thumbnails get this listener.
				NewsInfo ni = (NewsInfo) v.getTag();
				playUrl(ni.downurl);
			}

		}
	}

	/**
	 * 获取上传列表数据任务
	 * 
	 */
	private class UpLoadTask extends AsyncTask<Object, Void, ArrayList<NewsInfo>> {
		private String position = "";

		public UpLoadTask(String position) {
			super();
			this.position = position;
		}

		@Override
		protected ArrayList<NewsInfo> doInBackground(Object... params) {
			// Runs on the background thread. The parser appends the parsed items to dataList and
			// updates mNextPageInfo for the next pull.
			String scontent = WAPI.get_content_from_remote_url(mNextPageInfo
					.getNextPage(), 4000);
			ArrayList<NewsInfo> dataList = new ArrayList<NewsInfo>();
			WAPI.parse_fwz_detail_list_content(scontent, dataList, mNextPageInfo);
			return dataList;
		}

		@Override
		protected void onPostExecute(ArrayList<NewsInfo> dataList) {
			super.onPostExecute(dataList);

			// In "up" mode the fetched page replaces the list; in "down" mode it is appended after
			// the pages already shown.
			if ("up".equals(position)) {
				mList.clear();
			}
			mList.addAll(dataList);
			mAdapter.notifyDataSetChanged();
			mListView.onRefreshComplete();
			if (mWait_pb.isShown())
				mWait_pb.setVisibility(View.GONE);
		}
	}

	/**
	 * 检查是否已登录
	 * 
	 * @return 是否到登录
	 */
	private boolean checkLogin() {
		mUsername = mHelper.getUsername();// 获取是否有用户名
		// Any stored user name other than the empty string counts as logged in.
		if (!"".equals(mUsername)) {
			isLogin = true;// 已登录
		} else {
			isLogin = false;// 未登录
		}
		return isLogin;// 返回登录状态
	}
}

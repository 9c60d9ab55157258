/*
 * Shows live streams grouped into category tabs. On creation CategoryLoadTask fetches the live
 * categories for FidModel's live id in the background, and WAPI turns them into one
 * LiveListFragment per category. Back on the UI thread these are appended to mList, which backs
 * both the FragmentPagerAdapter and the page indicator. Each fragment, once its view is created,
 * loads its own stream list with LoadLiveListTask using its category id. Tapping a stream hands
 * that entry's playUrl to the hosting BasePlayerActivity.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.model.FidModel;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.news.CategoryInfo;
import com.belvenix.mobile.zs.ntclient.model.news.LiveInfo;
import com.qingyun.mobile.dswz.R;
import com.viewpagerindicator.PageIndicator;

import java.util.ArrayList;
import java.util.List;

public class LiveListActivity extends BasePlayerActivity implements View.OnClickListener {
	private ViewPager mViewPager;
	private PageIndicator mIndicator;
	private ProgressBar mWait_pb;
	private LiveAdapter mAdapter;
	/**
	 * Shared by LiveAdapter for page count, fragments and tab titles; it starts empty in initBase
	 * and is filled only in CategoryLoadTask.onPostExecute.
	 */
	private List<LiveListFragment> mList;
	private class LiveAdapter extends FragmentPagerAdapter {

		public LiveAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return mList.get(position);
		}

		@Override
		public int getCount() {
			return mList.size();
		}
		
		@Override
		public CharSequence getPageTitle(int position) {
			// The tab title comes from the fragment's CategoryInfo, so every fragment in mList
			// needs setInfo called first; for example, position 2 shows the third fragment's
			// info.title.
			return mList.get(position).getInfo().title;
		}
	}
	
	private class CategoryLoadTask extends AsyncTask<Object, Void, List<LiveListFragment>> {
		
		protected void onPreExecute() {
			super.onPreExecute();
			mWait_pb.setVisibility(View.VISIBLE);
		}
		
		@Override
		protected List<LiveListFragment> doInBackground(Object... params) {
			FidModel fm = FidModel.getInstance();
			int fid = fm.getLive().id;
			// Runs off the UI thread; the live category id from FidModel is appended as the fid
			// query parameter.
			String scontent = WAPI.get_content_from_remote_url("http://news.example:80/plugin.php?id=nantong_source:api_get_category&fid=" + fid, 10000);
			List<LiveListFragment> dataList = new ArrayList<LiveListFragment>();
			WAPI.parse_category_content_live(scontent, dataList);
			
			return dataList;
		}

		@Override
		protected void onPostExecute(List<LiveListFragment> dataList) {
			super.onPostExecute(dataList);
			// Adding to mList alone does not refresh the pager, so the adapter and the indicator
			// are both notified before the spinner hides; if no categories are parsed the pager
			// stays empty.
			mList.addAll(dataList);
			mAdapter.notifyDataSetChanged();
			mIndicator.notifyDataSetChanged();
			mWait_pb.setVisibility(View.GONE);
		}
		
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// onPreExecute uses mWait_pb and onPostExecute uses mList and mAdapter, so the fields set
		// in initBase must already exist when this runs.
		new CategoryLoadTask().execute();
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_livelist;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,R.string.live);
	}

	@Override
	protected void initBase() {
		mList = new ArrayList<LiveListFragment>();
		mAdapter = new LiveAdapter(getSupportFragmentManager());
		mWait_pb = (ProgressBar) findViewById(R.id.pb_wait_livelist);
		mIndicator = (PageIndicator) findViewById(R.id.indicator_livelist);
		mViewPager = (ViewPager) findViewById(R.id.vp_content_livelist);
		
		mViewPager.setAdapter(mAdapter);
		mIndicator.setViewPager(mViewPager);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		}

	}

	public static class LiveListFragment extends Fragment implements
			AdapterView.OnItemClickListener {

		/**
		 * Category this page shows; it must be set through setInfo before onCreateView, because
		 * LoadLiveListTask reads info.id.
		 */
		private CategoryInfo info;
		private ListView mListView;
		private ArrayList<LiveInfo> mList;
		private BasePlayerActivity superActivity;
		private LiveListAdapter mAdapter;
		private ProgressBar mWait_pb;
		private LayoutInflater mInflater;

		public CategoryInfo getInfo() {
			return info;
		}

		public void setInfo(CategoryInfo info) {
			this.info = info;
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
			// Kept so LiveListAdapter.getView can inflate rows with it.
			mInflater = inflater;
			// The cast requires the host to be a BasePlayerActivity; onItemClick relies on it to
			// play a stream.
			superActivity = (BasePlayerActivity) getActivity();
			View v = inflater.inflate(R.layout.fragment_livelist, null);
			mWait_pb = (ProgressBar) v
			.findViewById(R.id.pb_fragment_livelist);
			mListView = (ListView) v.findViewById(R.id.lv_fragment_livelist);
			// A fresh list on every view creation, so a recreated view starts empty and reloads
			// its entries from the network.
			mList = new ArrayList<LiveInfo>();
			mAdapter = new LiveListAdapter();
			mListView.setAdapter(mAdapter);
			mListView.setOnItemClickListener(this);
			new LoadLiveListTask().execute();
			return v;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			// Row positions equal mList indexes, because rows are built in list order from mList.
			superActivity.playUrl(mList.get(position).playUrl);
		}
		private class LiveListAdapter extends BaseAdapter {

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
				ItemHolder holder;
				// Rows are recycled: a new row is inflated only when no convertView is offered,
				// and the ItemHolder kept in its tag avoids repeated findViewById calls.
				if (convertView == null) {
					holder = new ItemHolder();
					convertView = mInflater.inflate(R.layout.list_item_live, null);
					holder.title = (TextView)convertView.findViewById(R.id.tv_title);
					convertView.setTag(holder);
				} else {
					holder = (ItemHolder) convertView.getTag();
				}
				holder.title.setText(mList.get(position).title);
				return convertView;
			}
			class ItemHolder{
				TextView title;
			}

		}
		
		private class LoadLiveListTask extends AsyncTask<Object, Void, ArrayList<LiveInfo>> {
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				mWait_pb.setVisibility(View.VISIBLE);
			}
			@Override
			protected ArrayList<LiveInfo> doInBackground(Object... params) {
				String scontent = WAPI.get_content_from_remote_url("http://news.example:80/plugin.php?id=nantong_source:api_get_articles&fid=" + info.id, 10000);
				ArrayList<LiveInfo> dataList = new ArrayList<LiveInfo>();
				// The parser fills dataList in place; it is returned so onPostExecute can append
				// it on the UI thread.
				WAPI.parse_live_list_content(scontent, dataList);
				return dataList;
			}
			@Override
			protected void onPostExecute(ArrayList<LiveInfo> dataList) {
				super.onPostExecute(dataList);
				mList.addAll(dataList);
				mAdapter.notifyDataSetChanged();
				mWait_pb.setVisibility(View.GONE);
			}

		}
		
	}
}

/*
 * Lists the first page of articles in one category, loaded once when the view is created. LoadTask
 * fetches and parses the page off the UI thread, then appends the posts through the adapter and
 * hides the progress bar. Rows show title, time, count, an optional thumbnail through a shared
 * image loader and a video badge; tapping a row opens the detail screen. Subclasses change only
 * the category number.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.AsyncImageLoader;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.model.news.NextPageInfo;
import com.qingyun.mobile.dswz.R;

import java.util.ArrayList;

/**
 * 往期回顾的文章列表
 * 
 */
public class WZFirstFragment extends Fragment implements
		AdapterView.OnItemClickListener {
	private ArrayList<NewsInfo> mList = new ArrayList<NewsInfo>();
	/**
	 * One loader per fragment, so its bitmap cache lasts as long as the fragment.
	 */
	private AsyncImageLoader mImageLoader = new AsyncImageLoader();
	private ArrayAdapter<NewsInfo> mAdapter;
	private ProgressBar mWait_pb;

	/** 文章分类 */
	protected int getCategory() {
		return 3;
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_livelist, null);
		mWait_pb = (ProgressBar) v.findViewById(R.id.pb_fragment_livelist);
		ListView listView = (ListView) v.findViewById(R.id.lv_fragment_livelist);
		// Resource id 0 is never inflated, because getView inflates its own row layout.
		mAdapter = new ArrayAdapter<NewsInfo>(getActivity(), 0, mList) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are reused, so every field, visibility included, is set again on each call;
				// the loader likewise keeps only the newest URL for each ImageView.
				if (convertView == null)
					convertView = inflater.inflate(R.layout.list_item_news, null);
				NewsInfo ni = getItem(position);
				((TextView) convertView.findViewById(R.id.tv_title)).setText(ni.title);
				((TextView) convertView.findViewById(R.id.tv_publishtime)).setText(ni.publishtime);
				((TextView) convertView.findViewById(R.id.tv_yuedu)).setText(ni.comment_count);
				ImageView thumb = (ImageView) convertView.findViewById(R.id.iv_thumb);
				convertView.findViewById(R.id.main_rel).setVisibility(
						"".equals(ni.thumburl) ? View.GONE : View.VISIBLE);
				// An empty thumburl hides the thumbnail block and skips the load; a reused view
				// may keep an old bitmap, but it stays hidden.
				if (!"".equals(ni.thumburl))
					mImageLoader.LoadSmallImage(ni.thumburl, thumb);
				convertView.findViewById(R.id.iv_dv).setVisibility(
						"video".equals(ni.type) ? View.VISIBLE : View.GONE);
				return convertView;
			}
		};
		listView.setAdapter(mAdapter);
		listView.setOnItemClickListener(this);
		new LoadTask().execute();
		return v;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent i = new Intent(getActivity(), NewsDetailActivity.class);
		i.putExtra("newsInfo", mList.get(position));
		// Page number for a page size of 10, e.g. position 23 gives 23 / 10 + 1 = 3.
		i.putExtra("page", position / 10 + 1);
		startActivity(i);
	}

	private class LoadTask extends AsyncTask<Object, Void, ArrayList<NewsInfo>> {
		@Override
		protected ArrayList<NewsInfo> doInBackground(Object... params) {
			String url = "http://wenzheng.example/?json=get_category_posts&id="
					+ getCategory() + "&page=1";
			ArrayList<NewsInfo> dataList = new ArrayList<NewsInfo>();
			// A failed fetch yields null and the parser then adds nothing, so the list just stays
			// empty.
			WAPI.parse_fwz_detail_list_content(
					WAPI.get_content_from_remote_url(url, 4000), dataList,
					new NextPageInfo(url));
			return dataList;
		}

		@Override
		protected void onPostExecute(ArrayList<NewsInfo> result) {
			// The adapter wraps mList, so addAll fills mList as well and onItemClick indexes the
			// same data.
			mAdapter.addAll(result);
			mWait_pb.setVisibility(View.GONE);
		}
	}
}

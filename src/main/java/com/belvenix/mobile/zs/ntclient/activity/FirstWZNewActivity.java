/*
 * Hosts two tabbed pages in a ViewPager with a tab indicator: WZFirstFragment backs the first tab
 * and WZSecFragment the second.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.belvenix.mobile.zs.common.imageswitchwall.ImageSwitchWall;
import com.belvenix.mobile.zs.common.voteview.UmeTabPageIndicator;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.qingyun.mobile.dswz.R;

public class FirstWZNewActivity extends BasePlayerActivity implements
		View.OnClickListener, ImageSwitchWall.OnItemClickListener{
	/**
	 * Tab titles. Their count sets the number of pages, so each entry needs a matching case in
	 * TypeAdapter.getItem, which otherwise returns null.
	 */
	private final String[] title = { "往期回顾", "问政观察室" };

	@Override
	public void onItemClick(ViewGroup vg, View v, int position) {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_title: // 返回
			finishCurrentActivity();
			break;
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_wenzhengnew;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "往期回顾");
	}

	@Override
	protected void initBase() {
		// The pager gets its adapter before the indicator is bound to it, so the indicator works
		// from a pager that already has its pages and titles.
		ViewPager pager = (ViewPager) this.findViewById(R.id.pager1);
		TypeAdapter mAdapter = new TypeAdapter(this.getSupportFragmentManager());
		pager.setAdapter(mAdapter);
		UmeTabPageIndicator pageIndicator = (UmeTabPageIndicator) this
				.findViewById(R.id.laucher_tab_top1);
		pageIndicator.setViewPager(pager);
	}

	private class TypeAdapter extends FragmentPagerAdapter {

		public TypeAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			// Positions map to fragments in the same order as the title array: 0 is the first
			// title and 1 the second.
			switch (position) {
			case 0:
				fragment = new WZFirstFragment();
				break;
			case 1:
				fragment = new WZSecFragment();
				break;
			default:
				break;
			}
			return fragment;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return title[position];
		}

		@Override
		public int getCount() {
			return title.length;
		}
	}
	
}

/*
 * Lets the user pick up to three labels, either districts or categories depending on the
 * "district" intent extra, and returns the chosen ids to the caller. initBase builds the option
 * list from numbered preference keys and pre-selects any ids passed in "ides". Each grid cell
 * toggles its own check mark and adds or removes its id from idss in district mode, or idprt in
 * category mode. The confirm button hands back that list.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvenix.mobile.zs.common.ChoseInfo;
import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.common.bottomtabview.MyGridView;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.qingyun.mobile.dswz.R;

import java.util.ArrayList;

/**
 * 添加标签（选择分类或区域）
 * 
 * 
 */
public class GameActivity extends BasePlayerActivity implements
		View.OnClickListener {
	private ArrayList<ChoseInfo> Leave;
	/**
	 * Chosen district ids; only filled in district mode.
	 */
	private ArrayList<Integer> idss;
	/**
	 * Ids passed in by the caller as the starting selection; may be null.
	 */
	private ArrayList<Integer> ides;
	/**
	 * Chosen category ids; only filled in category mode.
	 */
	private ArrayList<Integer> idprt;
	private boolean district;

	@Override
	protected int setLayout() {
		return R.layout.activity_weibo;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				"添加标签");

	}

	// 确定或返回
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llverify:
			Intent i = new Intent();
			// With nothing selected, the toast is shown and break leaves the switch before
			// setResult, so the screen stays open.
			if (district) {
				if (idss.size() == 0) {
					Toast.makeText(GameActivity.this, "请至少选择一项",
							Toast.LENGTH_SHORT).show();
					break;
				}
				i.putIntegerArrayListExtra("idss", idss);
			} else {
				if (idprt.size() == 0) {
					Toast.makeText(GameActivity.this, "请至少选择一项",
							Toast.LENGTH_SHORT).show();
					break;
				}
				i.putIntegerArrayListExtra("idprt", idprt);
			}
			// Returns result code 1 with the list under "idss" in district mode or "idprt" in
			// category mode.
			setResult(1, i);
			this.finish();
			break;

		case R.id.btn_back_title: // 返回
			finishCurrentActivity();
			break;
		default:
			break;
		}
	}

	/**
	 * 初始化视图组件
	 * 
	 */
	protected void initBase() {
		LinearLayout llverify = (LinearLayout) findViewById(R.id.llverify);
		MyGridView leave = (MyGridView) findViewById(R.id.leave_port);
		llverify.setOnClickListener(this);
		idss = new ArrayList<Integer>();
		idprt = new ArrayList<Integer>();
		Leave = new ArrayList<ChoseInfo>();
		ides = getIntent().getIntegerArrayListExtra("ides");
		district = getIntent().getBooleanExtra("district", false);
		TextView tv = (TextView) findViewById(R.id.tv_title_title);
		if (district) {
			tv.setText("选择区域");
			// District options come from preference keys counting up from 501 until the first
			// missing key. For example, with keys 501 and 502 stored and 503 absent, two options
			// with ids 501 and 502 are listed. Category mode does the same starting from key 1.
			for (int i = 501; ; i++) {
				if (PreferenceData.getMQString(this, String.valueOf(i), null) == null)
					break;
				ChoseInfo info = new ChoseInfo();
				info.setId(i);
				info.setInfo(PreferenceData.getMQString(this, String.valueOf(i),
						""));
				Leave.add(info);
			}
			if (ides != null) {
				if (ides.size() > 0) {
					idss.addAll(ides);
				}
			}
		} else {
			tv.setText("选择分类");
			for (int i = 1; PreferenceData.getMQString(this, String.valueOf(i),
					null) != null; i++) {
				ChoseInfo info = new ChoseInfo();
				info.setId(i);
				info.setInfo(PreferenceData.getMQString(this, String.valueOf(i),
						""));
				Leave.add(info);
			}
			if (ides != null) {
				if (ides.size() > 0) {
					idprt.addAll(ides);
				}
			}
		}
		LeaveAdapter adapter = new LeaveAdapter();
		leave.setAdapter(adapter);
	}

	private class LeaveAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return Leave.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call, so the check mark is rebuilt from the id list
			// each time rather than carried over in a reused view.
			View view = View.inflate(getApplicationContext(),
					R.layout.add_matter_item, null);
			RelativeLayout flpo;
			flpo = (RelativeLayout) view.findViewById(R.id.flpo);
			TextView tv_name;
			tv_name = (TextView) view.findViewById(R.id.addmatter_item_name);
			final ImageView choose_yes1 = (ImageView) view
					.findViewById(R.id.choose_yes1);
			tv_name.setText(Leave.get(position).getInfo());

			if ((district ? idss : idprt).contains(Leave.get(position).getId())) {
				choose_yes1.setVisibility(View.VISIBLE);
			}

			flpo.setTag(position);
			flpo.setOnClickListener(new View.OnClickListener() {

				boolean checked;

				@Override
				public void onClick(View v) {

					// The check mark's visibility is the selection state, and checked is
					// recomputed from it on every click.
					if (choose_yes1.getVisibility() == View.VISIBLE) {
						checked = true;
					} else {
						checked = false;
					}
					if (checked) {
						choose_yes1.setVisibility(View.GONE);
						checked = true;
						if (district) {
							// Removes by index k, not by value, and returns after the first
							// matching id.
							for (int k = 0; k < idss.size(); k++) {
								if (Leave.get((Integer) v.getTag()).getId() == idss
										.get(k)) {
									idss.remove(k);
									return;
								}
							}
						} else {
							for (int k = 0; k < idprt.size(); k++) {
								if (Leave.get((Integer) v.getTag()).getId() == idprt
										.get(k)) {
									idprt.remove(k);
									return;
								}
							}
						}
					} else {
						// Only the list for the current mode ever gets entries, so this caps that
						// list at three. A fourth tap shows the toast and leaves the cell
						// unchecked.
						if (idss.size() == 3||idprt.size()==3) {
							Toast.makeText(GameActivity.this, "最多只能选择三项",
									Toast.LENGTH_SHORT).show();
						} else {
							choose_yes1.setVisibility(View.VISIBLE);
							checked = false;
							if (district) {
								idss.add(Leave.get((Integer) v.getTag())
										.getId());
							} else {
								idprt.add(Leave.get((Integer) v.getTag())
										.getId());
							}
						}
					}
				}
			});

			return view;

		}

	}

}

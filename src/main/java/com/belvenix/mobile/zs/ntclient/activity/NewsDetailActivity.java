/*
 * Shows one article passed in as a serialized NewsInfo extra: its title, publish time, and content
 * rendered from HTML into styled text. Only the title bar's back button is handled.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.qingyun.mobile.dswz.R;

/**
 * 文章详情：标题、时间和内容
 * 
 */
public class NewsDetailActivity extends BaseActivity implements
		View.OnClickListener {

	@Override
	protected int setLayout() {
		return R.layout.activity_newsdetail;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				"往期回顾");
	}

	@Override
	protected void initBase() {
		// Needs the "newsInfo" extra, which the list screen sets; the content field holds HTML and
		// is rendered as styled text.
		NewsInfo ni = (NewsInfo) getIntent().getSerializableExtra("newsInfo");
		((TextView) findViewById(R.id.tv_title)).setText(ni.title);
		((TextView) findViewById(R.id.tv_publishtime)).setText(ni.publishtime);
		((TextView) findViewById(R.id.tv_content)).setText(Html
				.fromHtml(ni.content));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_back_title)
			finishCurrentActivity();
	}
}

/*
 * Plays a video by sending an ACTION_VIEW intent with a video MIME type to whichever player the
 * system picks; both play methods behave the same.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.net.Uri;

/**
 * 可播放视频的界面基类：交给系统的播放器播放
 * 
 */
public abstract class BasePlayerActivity extends BaseActivity {

	/** 播放视频地址 */
	public void playUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse(url), "video/*");
		startActivity(intent);
	}

	/** 播放直播流 */
	public void playUrl1(String url) {
		playUrl(url);
	}
}

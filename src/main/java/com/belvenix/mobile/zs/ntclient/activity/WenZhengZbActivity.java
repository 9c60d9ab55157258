/*
 * Runs a live-broadcast screen with four parts. A WebView loads the live page and, when that page
 * finishes loading, passes the logged-in user's id, name and phone to its sendToAndroid script, or
 * an empty string when nobody is logged in. A tap on rel_zb plays a stream address read from
 * preferences. A banner comes from a cached JPEG or is downloaded and re-cached when its stored
 * address changes. Comments are posted in the background by SendCommentTask. Login state comes
 * from MySQliteOpenHelper, where an empty username means logged out.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.common.imageswitchwall.ImageSwitchWall;
import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.ntclient.utils.Tools;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.qingyun.mobile.dswz.R;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

public class WenZhengZbActivity extends BasePlayerActivity
		implements View.OnClickListener, ImageSwitchWall.OnItemClickListener,
		MyAlertDialog.OnMyAlertDialogButtonClickedListener {
	private ImageView myViewPager;
	private Button btn_tw;
	private EditText edt;
	private RelativeLayout rel_bg, rel_zb;
	private MySQliteOpenHelper mHelper;
	private String mUsername;
	private ImageLoader imagloader;
	private WebView webView;
	/**
	 * Serves both as the first page the WebView loads and as the scheme and host reference that
	 * isLivePage uses to decide whether login info may be injected.
	 */
	private static final String LIVE_PAGE_URL = "http://wenzheng.station.example/nnwz/live_telecast.html";

	@Override
	public void onItemClick(ViewGroup viewGroup, View view, int position) {

	}

	@Override
	public void onClick(View view) {
		Intent intent = new Intent();
		switch (view.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		case R.id.btn_tw:
			// The login check runs before the empty-text check, so a logged-out user always gets
			// the login dialog, even with text typed.
			if (!checkLogin()) {
				ModelUtils.showToLoginDialog(this, this);
				return;
			} else if ("".equals(edt.getText().toString())) {
				ModelUtils.showToast(this, R.string.comment_not_null);
				return;
			} else {
				new SendCommentTask().execute();
			}
			break;
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_wenzheng;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this, "问政直播");
	}

	private DisplayImageOptions mImageOptions;

	@Override
	protected void initBase() {
		// Created first because checkLogin and WebViewClientC.onPageFinished read the user from it
		// once the page below finishes loading.
		mHelper = new MySQliteOpenHelper(this);
		rel_zb = findViewById(R.id.rel_zb);
		rel_zb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Falls back to the built-in stream address when no "zburl" preference has been
				// stored.
				String URL = PreferenceData.getMQString(WenZhengZbActivity.this, "zburl",
						"http://hls.station.example/hls/live.m3u8");
				playUrl1(URL);
			}
		});
		rel_bg = findViewById(R.id.rel_bg);
		myViewPager = (ImageView) findViewById(R.id.myViewPager);
		imagloader = ImageLoader.getInstance();
		webView = (WebView) findViewById(R.id.wb);
		// No-cache mode makes every visit fetch the live page again instead of showing a stale
		// copy.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// A scale of 1 together with wide viewport and overview mode below opens the page fully
		// zoomed out to fit the screen width.
		webView.setInitialScale(1);
		WebSettings ws = webView.getSettings();
		ws.setBuiltInZoomControls(true);
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setSaveFormData(true);
		ws.setJavaScriptEnabled(true);
		ws.setGeolocationEnabled(true);
		ws.setDomStorageEnabled(true);
		// The client must be set before loadUrl so that onPageFinished for this first load reaches
		// WebViewClientC.
		webView.setWebViewClient(new WebViewClientC());
		webView.loadUrl(LIVE_PAGE_URL);// 加载需要显示的网页

		// The loader must be initialised here, before dealWithADVData calls displayImage.
		imagloader.init(ImageLoaderConfiguration.createDefault(this));
		String hisS2c = PreferenceData.getMQString(this, "HOMEADVDATA2", "");
		// When a banner address was saved earlier and its file is still on disk, the cached image
		// is shown at once, before any download starts.
		if(hisS2c!=null&&!hisS2c.equals("")){
			if (new File("/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic/2.jpg").exists()) {
				myViewPager.setImageDrawable(Tools.bitmap2Drawable(Tools.getThumImage("/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic/2.jpg")));
			}	
		}	
		// A null value means there is no banner data, and dealWithADVData then does nothing.
		dealWithADVData(PreferenceData.getMQString(this, "NEWHOMEADVDATA2", null));
		edt = (EditText) findViewById(R.id.edt);
		btn_tw = (Button) findViewById(R.id.btn_tw);
		btn_tw.setOnClickListener(this);
	}

	/**
	 * Compares the new banner address with the one saved under "HOMEADVDATA2". A differing address
	 * is downloaded and overwrites 2.jpg. For a matching address the cached file is shown, and it
	 * is downloaded again only if that file is missing.
	 */
	private void dealWithADVData(String data) {
		if (data != null) {
			String hisS2c = PreferenceData.getMQString(WenZhengZbActivity.this, "HOMEADVDATA2", "");
			if(!hisS2c.equals(data)){
				imagloader.displayImage(data, myViewPager,
						mImageOptions, new ImageLoadingListener() {
									
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
														}
									
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
														}
									
							@Override
							public void onLoadingFailed(String arg0, View arg1,
															FailReason arg2) {
														}

												// Save the downloaded banner locally and remember its URL
												@Override
												public void onLoadingComplete(
														String arg0, View arg1,
														Bitmap arg2) {
													// mkdirs also creates any missing parent folders of
													// the banner directory.
													File myCaptureFile = new File(
															"/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic");
													if (!myCaptureFile.exists()) {
														myCaptureFile.mkdirs();
													}
													File myCaptureFile1 = new File(
															"/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic/2.jpg");
													try {
														BufferedOutputStream bos = new BufferedOutputStream(
																new FileOutputStream(
																		myCaptureFile1));
														// JPEG quality 100 keeps the cached copy as close as
														// possible to the downloaded bitmap.
														arg2.compress(
																Bitmap.CompressFormat.JPEG,
																100, bos);
														bos.flush();
														bos.close();
														// The address is stored only after the file is
														// written. If writing throws, the old address stays,
														// and the next launch finds a mismatch and downloads
														// again.
														PreferenceData.putMQString(WenZhengZbActivity.this, "HOMEADVDATA2",
																data);
													} catch (Exception e) {
														e.printStackTrace();
													}

												}
											});
			}else{
				// Same address as last time: reuse the cached file if it exists, otherwise fall
				// through to a fresh download into the same path.
				if (new File("/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic/2.jpg").exists()) {
					myViewPager.setImageDrawable(Tools.bitmap2Drawable(Tools.getThumImage("/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic/2.jpg")));
				}else{
					imagloader.displayImage(data, myViewPager,
							mImageOptions, new ImageLoadingListener() {
							
							@Override
							public void onLoadingStarted(String arg0, View arg1) {
							}
							
							@Override
							public void onLoadingCancelled(String arg0, View arg1) {
							}
							
							@Override
							public void onLoadingFailed(String arg0, View arg1,
									FailReason arg2) {
							}

					@Override
					public void onLoadingComplete(
							String arg0, View arg1,
							Bitmap arg2) {
						File myCaptureFile = new File(
								"/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic");
						if (!myCaptureFile.exists()) {
							myCaptureFile.mkdirs();
						}
						File myCaptureFile1 = new File(
								"/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic/2.jpg");
						try {
							BufferedOutputStream bos = new BufferedOutputStream(
									new FileOutputStream(
											myCaptureFile1));
							arg2.compress(
									Bitmap.CompressFormat.JPEG,
									100, bos);
							bos.flush();
							bos.close();
							PreferenceData.putMQString(WenZhengZbActivity.this, "HOMEADVDATA2",
									data);
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				});
				}
			}
		}
	}

	/**
	 * Also stores the current username in mUsername as a side effect; the user counts as logged
	 * out only when the helper returns the empty string.
	 */
	private boolean checkLogin() {
		mUsername = mHelper.getUsername();
		return !"".equals(mUsername);
	}

	@Override
	protected void onDestroy() {
		// The WebView is detached from its parent rel_bg and cleared before destroy is called, and
		// all of this happens before the superclass teardown.
		rel_bg.removeView(webView);
		webView.removeAllViews();
		webView.destroy();
		super.onDestroy();
	}

	/**
	 * webview支持与js交互
	 */
	private class WebViewClientC extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning false lets this WebView follow the link itself rather than handing it to
			// another app.
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

		}

		@Override
		public void onPageFinished(WebView view, String url) {
			// Pages whose scheme or host differ from LIVE_PAGE_URL never receive user data; for
			// example, an https link to the same host fails the scheme comparison.
			if (!isLivePage(url)) {
				return;
			}
			if (checkLogin()) {
				// Builds "userid,username,telephone". For id 7, name a'b and phone 555 this gives
				// 7,a'b,555, and the escaping below turns it into 7,a\'b,555.
				String loginInfo = new StringBuilder().append(mHelper.getUserid()).append(",")
						.append(mHelper.getUsername()).append(",").append(mHelper.getTelephone()).toString();
				// Escape for use inside a single-quoted JavaScript string
				loginInfo = loginInfo.replace("\\", "\\\\").replace("'", "\\'");
				webView.loadUrl("javascript:sendToAndroid('" + loginInfo + "')");
			} else {
				webView.loadUrl("javascript:sendToAndroid('')");
			}
		}

		private boolean isLivePage(String url) {
			if (url == null) {
				return false;
			}
			Uri page = Uri.parse(url);
			Uri live = Uri.parse(LIVE_PAGE_URL);
			// String.valueOf turns a missing scheme or host into the text "null", so the
			// comparison returns false instead of throwing on a relative or malformed address.
			return live.getScheme().equalsIgnoreCase(String.valueOf(page.getScheme()))
					&& live.getHost().equalsIgnoreCase(String.valueOf(page.getHost()));
		}

		@Override
		public void onLoadResource(WebView view, String url) {
		}

		@Override
		public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
			super.doUpdateVisitedHistory(view, url, isReload);

		}
	}

	@Override
	public void onMyAlertDialogButtonClicked(View view, AlertDialog dialog, int whichOne) {
		// Button index 1 closes the dialog with no action; any other button opens Log1Activity.
		if (whichOne != 1) {
			startActivity(new Intent(this, Log1Activity.class));
		}
	}

	/**
	 * Posts the comment box text to the remote comment service and reports the outcome as a toast.
	 * The button stays locked from onPreExecute until onPostExecute.
	 */
	private class SendCommentTask extends AsyncTask<Object, Void, Void> {
		private HashMap<String, String> map;
		private String scontent;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			btn_tw.setEnabled(false);
			// Removing the listener as well as disabling the button blocks a second submission
			// while this one runs; onPostExecute restores both.
			btn_tw.setOnClickListener(null);
			btn_tw.setText("提交中");
		}

		@Override
		protected Void doInBackground(Object... params) {
			map = new HashMap<String, String>();
			String content = edt.getText().toString();

			try {
				// The username is URL-encoded for the name field, and the email field is built
				// from the user id with a fixed mail domain.
				scontent = WAPI
						.get_content_from_remote_url1("http://wenzheng.station.example/?json=submit_comment&post_id=158&name="
								+ URLEncoder.encode(String.valueOf(mHelper.getUsername()), "utf-8")
								+ "&email=" + mHelper.getUserid() + "@mail.example&content="
								+ URLEncoder.encode(content, "utf-8"), 40000);

			} catch (UnsupportedEncodingException e) {
				// On an encoding failure scontent stays null, which onPostExecute reports as a
				// failed send.
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			if (scontent != null) {
				// Any reply containing "pending" or "ok" counts as success, and the input is
				// cleared only then; a null or other reply keeps the text so the user can retry.
				if (scontent.contains("pending") || scontent.contains("ok")) {
					edt.setText("");
					scontent = "发送成功，请等待审核";
				} else {
					scontent = getString(R.string.send_fail_);
				}
			} else {
				scontent = getString(R.string.send_fail_);
			}
			btn_tw.setEnabled(true);
			btn_tw.setText("评论");
			// Reattaches the activity as click handler, undoing the removal made in onPreExecute.
			btn_tw.setOnClickListener(WenZhengZbActivity.this);

			ModelUtils.showToast(WenZhengZbActivity.this, scontent);

		}

	}
}

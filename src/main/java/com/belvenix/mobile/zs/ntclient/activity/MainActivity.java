/*
 * Builds the home screen: six tiles and a banner area that each open voteNewActivity with a
 * different boolean extra, and a title bar whose back button asks to quit and whose search button
 * opens SettingActivity. onCreate starts three background tasks. LoadDownTask checks for an app
 * update and offers a download. Load1DownTask fetches the banner image address and live-stream
 * settings. Work3Task caches department and district lists in preferences. The banner is cached as
 * one JPEG file whose address is recorded under HOMEADVDATA1, so the last banner shows at startup
 * before the network answers. Choosing download in the update dialog binds a download service and
 * calls start() through IDownloader.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.baidu.mobstat.StatService;
import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.common.bottomtabview.MyLinearLayout;
import com.belvenix.mobile.zs.common.bottomtabview.RefreshableView;
import com.belvenix.mobile.zs.common.imageswitchwall.ImageSwitchWall;
import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.model.news.NewsInfo;
import com.belvenix.mobile.zs.ntclient.push.IDownloader;
import com.belvenix.mobile.zs.ntclient.push.PushService;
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

import org.json.JSONObject;
import org.json.JSONTokener;

public class MainActivity extends BaseActivity implements View.OnClickListener,
		ImageSwitchWall.OnItemClickListener,
		MyAlertDialog.OnMyAlertDialogButtonClickedListener {
	private LinearLayout ll_1, ll_2, ll_3, ll_4, ll_5, ll_6;
	private RelativeLayout rel_main;
	private ImageLoader imagloader;
	private DisplayImageOptions mImageOptions;
	private MySQliteOpenHelper mHelper;
	/**
	 * Separate listener for the quit dialog, because the activity itself already implements the
	 * dialog callback, which handles the update dialog.
	 */
	private ExitListener mExitListener;
	/**
	 * Single ImageView that shows the home banner, taken from the cached file at startup or from
	 * the network after Load1DownTask finishes.
	 */
	private ImageView myViewPager;
	private MyLinearLayout ll_main;
	/**
	 * Pull-to-refresh container; each pull reruns Load1DownTask, whose onPostExecute ends the
	 * refresh animation.
	 */
	private RefreshableView refreshableView;

	@Override
	protected void onPause() {
		// Paired with StatService.onResume so the analytics service can time each visit to this
		// page.
		super.onPause();
		// 页面事件埋点代码
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 页面事件埋点代码
		StatService.onResume(this);
	}

	/**
	 * Every tile opens voteNewActivity, and the boolean extra set to true (back, wlwz, zxdc, news,
	 * bmrx, zb) tells it which section to show; ll_4 replaces the Intent and passes no extra. The
	 * Intent is built before the switch so most cases only set the class and the extra.
	 */
	public void onClick(View view) {
		Intent it = new Intent();
		switch (view.getId()) {
		case R.id.btn_back_title:
			ModelUtils.showExitDialog(this, mExitListener);
			break;
		case R.id.btn_search_title:
			startToActivity(new Intent(this, SettingActivity.class));
			break;
		case R.id.ll_1:
			it.setClass(this, voteNewActivity.class);
			it.putExtra("back", true);
			startActivity(it);
			break;
		case R.id.ll_2:// 网络问政
			it.setClass(this, voteNewActivity.class);
			it.putExtra("wlwz", true);
			startActivity(it);
			break;
		case R.id.ll_3:
			it.setClass(this, voteNewActivity.class);
			it.putExtra("zxdc", true);
			startActivity(it);
			break;
		case R.id.ll_4:
			it = new Intent(this, voteNewActivity.class);
			startActivity(it);
			break;
		case R.id.ll_5:
			it.setClass(this, voteNewActivity.class);
			it.putExtra("news", true);
			startActivity(it);
			break;
		case R.id.ll_6:
			it.setClass(this, voteNewActivity.class);
			it.putExtra("bmrx", true);
			startActivity(it);
			break;
		case R.id.rel_main:
			it.setClass(this, voteNewActivity.class);
			it.putExtra("zb", true);
			startActivity(it);
			break;
		default:
			break;
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_main;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The tasks and the push service start before imagloader is initialised. This still works
		// because onPostExecute runs on the main thread only after onCreate returns, so
		// dealWithADVData always finds the loader ready.
		super.onCreate(savedInstanceState);
		new LoadDownTask().execute();
		mHelper = new MySQliteOpenHelper(this);

		new Load1DownTask().execute();
		// 开推送服务
		startService(new Intent(this, PushService.class));
		new Work3Task().execute();

		imagloader = ImageLoader.getInstance();
		// Initialises the shared ImageLoader singleton with default settings; dealWithADVData uses
		// it for banner downloads.
		imagloader.init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Asks the update server for the latest release and then, on the main thread, offers a
	 * download when the server flags one or reports a newer version name.
	 */
	private class LoadDownTask extends AsyncTask<Object, NewsInfo, NewsInfo> {
		/**
		 * Installed versionName, read in doInBackground and compared in onPostExecute; it stays
		 * null if the package lookup fails.
		 */
		private String version;

		@Override
		protected void onPostExecute(NewsInfo result) {
			super.onPostExecute(result);
			// id 1 shows the update dialog whatever the version. Otherwise desc is compared as a
			// string with the installed name: desc 2.1 against 2.0 gives a positive result and
			// shows the dialog, while equal names give 0 and show nothing.
			if (result.id == 1) {
				ModelUtils.showDownlowdDialog(MainActivity.this,
						MainActivity.this);
				// UP_URL is written only when playurl is non-empty, so an empty answer keeps any
				// address stored earlier.
				if (result.playurl != null && !result.playurl.equals("")) {
					PreferenceData.putMQString(MainActivity.this, "UP_URL",
							result.playurl);
				}
			} else if (result.desc.compareTo(version) > 0) {
				ModelUtils.showDownlowdDialog(MainActivity.this,
						MainActivity.this);
				if (result.playurl != null && !result.playurl.equals("")) {
					PreferenceData.putMQString(MainActivity.this, "UP_URL",
							result.playurl);
				}
			}

		}

		@Override
		protected NewsInfo doInBackground(Object... params) {
			NewsInfo ni = new NewsInfo();
			try {
				version = getPackageManager().getPackageInfo(getPackageName(),
						0).versionName;
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// Blocking network read with a 40000 timeout argument; parse_update_content then fills
			// ni in place.
			String scontent = WAPI
					.get_content_from_remote_url1(
							"http://api.newsapp.example/autoupdate/autoupdate.php",
							40000);
			WAPI.parse_update_content(scontent, ni);

			return ni;
		}
	}

	/**
	 * Quit-dialog handler: button index 0 kills the whole process at once, which ends every
	 * activity and running task with it. Any other index does nothing here.
	 */
	private class ExitListener implements
			MyAlertDialog.OnMyAlertDialogButtonClickedListener {
		@Override
		public void onMyAlertDialogButtonClicked(View v,
				AlertDialog alertDialog, int index) {
			if (0 == index)
				android.os.Process.killProcess(android.os.Process.myPid());
		}
	}

	/**
	 * Caches the category lists: each entry is stored in preferences under its numeric key. The
	 * work is skipped when the payload equals the copy already cached under Work3Task.
	 */
	private class Work3Task extends AsyncTask<Object, Void, Void> {
		// 从服务器获取部门和城区分类并缓存
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
		}

		@Override
		protected Void doInBackground(Object... params) {

			try {

				String scontent1 = WAPI
						.get_content_from_remote_url(
								"http://api.newsapp.example/api/ugcCat.php",
								10000);

				if (scontent1 == null || scontent1.length() == 0)
					return null;

				// If the response contains a parenthesis anywhere, the first and last characters
				// are dropped, so ({...}) becomes {...}.
				if (scontent1.contains("(")) {
					scontent1 = scontent1.substring(1, scontent1.length() - 1);
				}
				String tmp;
				tmp = PreferenceData.getMQString(MainActivity.this,
						"Work3Task", "");
				// The lists are parsed and rewritten only when the payload differs from the cache.
				// The cache key is written last, so a parse failure, which the empty catch
				// swallows, leaves it unchanged and the next launch tries again.
				if (tmp.length() == 0 || !tmp.equals(scontent1)) {
					JSONObject jObject = new JSONObject(scontent1);
					if (scontent1.contains("department")) {
						JSONObject department = jObject
								.getJSONObject("department");
						// Department entries are read under keys 1, 2, 3 and so on, and the loop
						// stops at the first missing number. A gap such as 1, 2, 4 therefore
						// stores only 1 and 2. Each entry is stored under its bare number.
						for (int i = 1; department.has(String.valueOf(i)); i++) {
							PreferenceData
									.putMQString(
											MainActivity.this,
											String.valueOf(i),
											department
													.getString(String.valueOf(i)));
						}
					}

					if (scontent1.contains("district")) {
						JSONObject district = jObject.getJSONObject("district");
						// District keys start at 501 and follow the same stop-at-first-gap rule.
						// They share one preference namespace with the department keys and are
						// kept apart only by their number range.
						for (int i = 501; district.has(String.valueOf(i)); i++) {
							PreferenceData.putMQString(MainActivity.this,
									String.valueOf(i),
									district.getString(String.valueOf(i)));
						}
					}
					PreferenceData.putMQString(MainActivity.this, "Work3Task",
							scontent1);

				}

			} catch (Exception e) {
			}

			return null;
		}
	}

	/**
	 * Fetches the live-stream details: zb_url is stored as zburl and zb_img as NEWHOMEADVDATA2.
	 * The task returns home_img, the banner address, to onPostExecute.
	 */
	private class Load1DownTask extends AsyncTask<Object, String, String> {
		private String version;

		@Override
		protected void onPostExecute(String result) {
			// Ends the pull-to-refresh animation on every outcome, including a failed request that
			// returned null. This needs refreshableView to be assigned by initBase already.
			refreshableView.finishRefreshing();

			if (result != null && !result.equals("")) {
				dealWithADVData(result);
			}

		}

		@Override
		protected String doInBackground(Object... params) {
			String scontent = WAPI
					.get_content_from_remote_url1(
							"http://api.newsapp.example/api.php?op=zhibo&action=zhiboDetail",
							40000);
			String string;
			if (scontent == null || "".equals(scontent)) {
				return null;
			}
			try {
				// Drops the first and last characters unconditionally, so the payload must arrive
				// wrapped. A one-character response throws here and is caught below.
				scontent = scontent.substring(1, scontent.length() - 1);
				JSONTokener jToken = new JSONTokener(scontent);
				JSONObject jObject = (JSONObject) jToken.nextValue();
				// getString throws when a key is absent. A missing zb_url or zb_img therefore
				// stops every later write, and the method returns null, so the banner is not
				// refreshed.
				string = jObject.getString("home_img");
				// 直播页的直播流和横幅
				PreferenceData.putMQString(MainActivity.this, "zburl", jObject.getString("zb_url"));
				PreferenceData.putMQString(MainActivity.this, "NEWHOMEADVDATA2", jObject.getString("zb_img"));
				if (string != null && !string.equals("")) {
					return string;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return null;

		}
	}

	@Override
	protected void initBase() {
		// Wires the views. Pull-to-refresh reruns Load1DownTask. MyLinearLayout passes the value
		// it reports through setdown into refreshableView.yDown. The tiles and the banner area
		// send their clicks to onClick.
		refreshableView = (RefreshableView) findViewById(R.id.refreshable_view);
		refreshableView.setOnRefreshListener(
				new RefreshableView.PullToRefreshListener() {
					@Override
					public void onRefresh() {
						try {
							new Load1DownTask().execute();
						} catch (Exception e) {
							e.printStackTrace();
						}

					}
				}, 0);

		ll_main = (MyLinearLayout) findViewById(R.id.ll_main_1);

		ll_main.setLinearLayoutListenser(new MyLinearLayout.LinearLayoutListenser() {
			@Override
			public void setdown(float down) {
				refreshableView.yDown = down;
			}
		});
		mExitListener = new ExitListener();
		ll_1 = (LinearLayout) findViewById(R.id.ll_1);
		ll_1.setOnClickListener(this);

		ll_2 = (LinearLayout) findViewById(R.id.ll_2);
		ll_2.setOnClickListener(this);
		ll_3 = (LinearLayout) findViewById(R.id.ll_3);
		ll_3.setOnClickListener(this);
		ll_4 = (LinearLayout) findViewById(R.id.ll_4);
		ll_4.setOnClickListener(this);
		ll_5 = (LinearLayout) findViewById(R.id.ll_5);
		ll_5.setOnClickListener(this);
		ll_6 = (LinearLayout) findViewById(R.id.ll_6);
		ll_6.setOnClickListener(this);
		rel_main = (RelativeLayout) findViewById(R.id.rel_main);
		rel_main.setOnClickListener(this);

		myViewPager = (ImageView) findViewById(R.id.myViewPager);
		String hisS2c = PreferenceData.getMQString(this,
				"HOMEADVDATA1", "");
		// The cached file is used only when HOMEADVDATA1 is set; dealWithADVData writes that key
		// only after the file has been saved.
		if (hisS2c != null && !hisS2c.equals("")) {
			File file = new File(
					"/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic/1.jpg");
			if (file.exists()) {
				myViewPager.setImageDrawable(Tools.bitmap2Drawable(Tools
						.getThumImage("/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic/1.jpg")));
			}
		}

	}

	/**
	 * Shows the banner at address data. When data equals HOMEADVDATA1 and the file exists, the
	 * file is shown with no network use. Otherwise ImageLoader downloads into myViewPager and, on
	 * success, rewrites 1.jpg as a quality-100 JPEG, recording data in HOMEADVDATA1 only after
	 * that. A failed or cancelled load leaves the old key and file in place.
	 */
	private void dealWithADVData(final String data) {
		String hisS2c = PreferenceData.getMQString(this,
				"HOMEADVDATA1", "");
		// 未退出前一直用下载好的
		if (hisS2c.equals(data)) {
			File file = new File(
					"/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic/1.jpg");
			if (file.exists()) {
				myViewPager.setImageDrawable(Tools.bitmap2Drawable(Tools
						.getThumImage("/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic/1.jpg")));
			}
			// 图片没有下载直接下载显示出来
			else {
				// Same address but the file is gone: download the image again and recreate the
				// file.
				imagloader.displayImage(data, myViewPager, mImageOptions,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String arg0, View arg1) {

							}

							@Override
							public void onLoadingFailed(String arg0,
									View arg1, FailReason arg2) {

							}

							@Override
							public void onLoadingComplete(String arg0,
									View arg1, Bitmap arg2) {

								File path = new File(
										"/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic");

								// Creates the folder on the first save. Because the file name is
								// fixed, each banner overwrites the one before it.
								if (!path.exists()) {
									path.mkdirs();
								}
								File myCaptureFile = new File(
										"/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic/1.jpg");

								try {
									BufferedOutputStream bos = new BufferedOutputStream(
											new FileOutputStream(myCaptureFile));
									arg2.compress(Bitmap.CompressFormat.JPEG,
											100, bos);
									bos.flush();
									bos.close();
									// Written only after the stream is closed, so the key never
									// names an unsaved image; any IO failure skips this write.
									PreferenceData
											.putMQString(MainActivity.this,
													"HOMEADVDATA1", data);
								} catch (Exception e) {
									e.printStackTrace();
								}

							}

							@Override
							public void onLoadingCancelled(String arg0,
									View arg1) {

							}
						});

			}
		}
		// 下载图片显示出来
		else {
			// The address changed, so the image is always downloaded and replaces the cached file
			// on success.
			imagloader.displayImage(data, myViewPager, mImageOptions,
					new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String arg0, View arg1) {

						}

						@Override
						public void onLoadingFailed(String arg0, View arg1,
								FailReason arg2) {

						}

						@Override
						public void onLoadingComplete(String arg0, View arg1,
								Bitmap arg2) {

							File path = new File(
									"/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic");

							if (!path.exists()) {
								path.mkdirs();
							}
							File myCaptureFile = new File(
									"/data/data/com.qingyun.mobile.dswz/files/HomeADV/adv_pic/1.jpg");

							try {
								BufferedOutputStream bos = new BufferedOutputStream(
										new FileOutputStream(myCaptureFile));
								arg2.compress(Bitmap.CompressFormat.JPEG, 100,
										bos);
								bos.flush();
								bos.close();
								PreferenceData.putMQString(MainActivity.this,
										"HOMEADVDATA1", data);
							} catch (Exception e) {
								e.printStackTrace();
							}

						}

						@Override
						public void onLoadingCancelled(String arg0, View arg1) {

						}
					});

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed to show the quit dialog instead of closing the activity; returning true
		// stops the default back handling. Other keys go to the superclass.
		boolean result = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			ModelUtils.showExitDialog(MainActivity.this, mExitListener);
			result = true;
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(
				TitleModel.TitleOfActivity.main, this, this, "南宁问政");
	}

	@Override
	public void onItemClick(ViewGroup parent, View view, int position) {
	}

	@Override
	public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog,
			int index) {
		// Update-dialog callback: any button index other than 1 starts the download. The
		// connection unbinds itself right after start() returns, so the binding lasts only for
		// that one call.
		if (index != 1) {
			Toast.makeText(getApplicationContext(), "应用下载中...",
					Toast.LENGTH_SHORT).show();
			ServiceConnection connection = new ServiceConnection() {
				@Override
				public void onServiceConnected(ComponentName componentName,
						IBinder service) {
					IDownloader myAIDLService = IDownloader.Stub
							.asInterface(service);
					try {
						myAIDLService.start();
						unbindService(this);
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}

				@Override
				public void onServiceDisconnected(ComponentName arg0) {
				}
			};

			Intent intent = new Intent("com.belvenix.mobile.zs.ntclient.push.DownloadService");
			// Restricting the action Intent to this package makes it explicit, which bindService
			// requires on recent Android releases.
			intent.setPackage(getPackageName());
			bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
	}

}

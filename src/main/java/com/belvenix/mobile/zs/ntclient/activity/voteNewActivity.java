/*
 * Hosts a WebView-based activity whose page, title and pull-to-refresh tab are all chosen by which
 * boolean extra the launching Intent carries. The extras are tested in a fixed order, and the
 * first one found true wins. initBase configures the WebView, its chrome client and its page
 * client, then calls Load, which picks the page URL and adds the user's name and id when
 * MySQliteOpenHelper reports a stored username. A JavaScript bridge named "injs" hands user
 * details to pages, but only while the current page URL (tracked in mPageUrl by the page client)
 * is on WZ_HOST. The chrome client swaps the WebView for a fullscreen custom view and back, and
 * the back button and the key handler both unwind that state first.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.belvenix.mobile.zs.common.bottomtabview.RefreshableView1;
import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.qingyun.mobile.dswz.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own title-button click listener and as the listener for the login dialog that
 * ModelUtils.showToLoginDialog shows.
 */
public class voteNewActivity extends BaseActivity implements View.OnClickListener, MyAlertDialog.OnMyAlertDialogButtonClickedListener {
    private WebView webView;
    private LinearLayout ll_web, ll_web1;
    float yDown;
    private ProgressBar webbar;
    private boolean islandport;
    private String url;
    private RefreshableView1 refreshableView;
    private Handler handler;
    private MySQliteOpenHelper mHelper;
    private boolean isLogin;
    private String mUsername;
    /**
     * Marked volatile because it is written by page-client callbacks on the UI thread and read by
     * the JavaScript bridge, which WebView calls on a separate thread.
     */
    private volatile String mPageUrl;

    private static final String WZ_HOST = "www.nntv.cn";

    @Override
    public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog, int index) {
        // Button index 1 closes this screen, and any other index opens the login activity, so
        // dismissing the prompt with 1 leaves no way back to a page that needs a login.
        if (index == 1) {
            finishCurrentActivity();
        } else {
            this.startActivity(new Intent(voteNewActivity.this, Log1Activity.class));
        }
    }

    @Override
    public void onClick(View v) {
        // Both upload buttons do the same thing: checkLogin refreshes mUsername from the database,
        // then the user sees either the login prompt or the upload screen.
        int id = v.getId();
        if (id == R.id.btn_back_title) {
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                // When there is no web history, an activity opened from a notification starts
                // MainActivity before finishing, so the user lands in the app rather than leaving
                // it.
                if (getIntent().getBooleanExtra("fromNotification", false)) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                } else {
                    finishCurrentActivity();
                }
            }
        } else if (id == R.id.btn_upload_title) {
            if (checkLogin() == false) {
                ModelUtils.showToLoginDialog(voteNewActivity.this, voteNewActivity.this);
            } else {
                startToActivity(new Intent(voteNewActivity.this, AddFileActivity.class));
            }
        } else if (id == R.id.btn_upload_title1) {
            if (checkLogin() == false) {
                ModelUtils.showToLoginDialog(voteNewActivity.this, voteNewActivity.this);
            } else {
                startToActivity(new Intent(voteNewActivity.this, AddFileActivity.class));
            }
        } else if (id == R.id.btn_upload_set) {//设置
            startToActivity(new Intent(voteNewActivity.this, SettingActivity.class));
        }
    }

    @Override
    protected void onDestroy() {
        // Detaches the WebView from its container before destroying it. If a fullscreen view is
        // showing, the WebView has already been removed, and ll_web.removeView does nothing for a
        // view that is not its child.
        ll_web.removeView(webView);
        webView.removeAllViews();
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected int setLayout() {
        return R.layout.activity_newupload;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The fullscreen check only runs when the WebView has history. Without history, the
            // key goes to super.onKeyDown, which normally finishes the activity.
            if (webView.canGoBack()) {
                if (inCustomView()) {
                    hideCustomView();
                    return true;
                }
                webView.goBack();
                return true;
            }
            if (getIntent().getBooleanExtra("fromNotification", false)) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected TitleModel setTitleModel() {
        TitleModel titleModel;
        // Extras are checked top to bottom, so an Intent with both "news" and "zb" set gets the
        // "news" title. Only "wlwz" uses the wlwz title variant, and an Intent with none of these
        // extras gets the default title.
        if (getIntent().getBooleanExtra("news", false)) {
            titleModel = new TitleModel(TitleModel.TitleOfActivity.other, voteNewActivity.this, voteNewActivity.this, "问政新闻");
            return titleModel;
        } else if (getIntent().getBooleanExtra("zb", false)) {
            titleModel = new TitleModel(TitleModel.TitleOfActivity.other, voteNewActivity.this, voteNewActivity.this, "问政直播");
            return titleModel;
        } else if (getIntent().getBooleanExtra("back", false)) {
            titleModel = new TitleModel(TitleModel.TitleOfActivity.other, voteNewActivity.this, voteNewActivity.this, "往期回顾");
            return titleModel;
        } else if (getIntent().getBooleanExtra("wlwz", false)) {
            titleModel = new TitleModel(TitleModel.TitleOfActivity.wlwz, voteNewActivity.this, voteNewActivity.this, "我来问政");
            return titleModel;
        } else if (getIntent().getBooleanExtra("wdwz", false)) {
            titleModel = new TitleModel(TitleModel.TitleOfActivity.other, voteNewActivity.this, voteNewActivity.this, "我的问政");
            return titleModel;
        } else if (getIntent().getBooleanExtra("zxdc", false)) {
            titleModel = new TitleModel(TitleModel.TitleOfActivity.other, voteNewActivity.this, voteNewActivity.this, "在线调查");
            return titleModel;
        } else if (getIntent().getBooleanExtra("bmrx", false)) {
            titleModel = new TitleModel(TitleModel.TitleOfActivity.other, voteNewActivity.this, voteNewActivity.this, "便民热线");
            return titleModel;
        } else if (getIntent().getBooleanExtra("fromNotification", false)) {
            titleModel = new TitleModel(TitleModel.TitleOfActivity.other, voteNewActivity.this, voteNewActivity.this, "南宁问政");
            return titleModel;
        } else {
            titleModel = new TitleModel(TitleModel.TitleOfActivity.other, voteNewActivity.this, voteNewActivity.this, "投票");
        }
        return titleModel;
    }

    @SuppressLint("JavascriptInterface")
    @Override
    protected void initBase() {
        // mHelper must exist before checkLogin, Load and the JavaScript bridge read user data from
        // it.
        mHelper = new MySQliteOpenHelper(voteNewActivity.this);
        checkLogin();
        webView = (WebView) findViewById(R.id.wb);
        webbar = (ProgressBar) findViewById(R.id.web_progressBar);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.setWebChromeClient(wcclient);
        webView.setInitialScale(1);
        WebSettings ws = webView.getSettings();
        ws.setBuiltInZoomControls(true);//显示放大缩小
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSavePassword(true);
        ws.setSaveFormData(true);
        ws.setJavaScriptEnabled(true);
        ws.setGeolocationEnabled(true);//启用地理定位
        ws.setGeolocationDatabasePath("/data/data/com.qingyun.mobile.dswz/databases/");
        ws.setDomStorageEnabled(true);
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.setWebViewClient(new WebViewClientC());
        ll_web = (LinearLayout) findViewById(R.id.ll_web);
        ll_web1 = (LinearLayout) findViewById(R.id.ll_web1);
        // Registers the bridge under the name "injs", so page scripts call
        // injs.runOnAndroidJavaScript().
        webView.addJavascriptInterface(new InJavaScript(), "injs");
        // refreshableView is still null here, so this first Load skips the refresh timer and only
        // loads the page.
        Load();
        handler = new Handler();
        refreshableView = (RefreshableView1) findViewById(R.id.refreshable_view);
        // Maps the launching extra to a tab index for the refresh view. "news" gives 1 and "zxdc"
        // gives 6, while "bmrx", "fromNotification" and the default all share 7.
        int tabIndex;
        if (getIntent().getBooleanExtra("news", false)) {
            tabIndex = 1;
        } else if (getIntent().getBooleanExtra("zb", false)) {
            tabIndex = 2;
        } else if (getIntent().getBooleanExtra("back", false)) {
            tabIndex = 3;
        } else if (getIntent().getBooleanExtra("wlwz", false)) {
            tabIndex = 4;
        } else if (getIntent().getBooleanExtra("wdwz", false)) {
            tabIndex = 5;
        } else if (getIntent().getBooleanExtra("zxdc", false)) {
            tabIndex = 6;
        } else {
            tabIndex = 7;
        }
        refreshableView.setOnRefreshListener(new RefreshableView1.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                try {
                    // Pull-to-refresh reloads the same page that Load picked at start-up. Load
                    // itself ends the refresh animation through its timer.
                    Load();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, tabIndex);
    }

    /**
     * Handles JavaScript confirm boxes, page titles, the progress bar and fullscreen video for the
     * WebView.
     */
    private WebChromeClient wcclient = new WebChromeClient() {

        @Override
        public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
            System.out.println(message);
            DialogInterface.OnClickListener click = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (which == DialogInterface.BUTTON_POSITIVE) {
                        result.confirm();
                    } else {
                        result.cancel();
                    }
                }
            };
            // Returning true tells the WebView that the app shows the dialog itself. Making it
            // non-cancelable means every dismissal goes through a button, so result is always
            // confirmed or cancelled.
            new AlertDialog.Builder(voteNewActivity.this).setMessage(message).setCancelable(false)
                    .setPositiveButton(R.string.ok, click).setNegativeButton(R.string.cancel, click).show();
            return true;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            if (!TextUtils.isEmpty(title)) {
                setTitle(title);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            webbar.setProgress(newProgress);
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            // Only one custom view is kept. A second request while one is showing is refused at
            // once through its own callback.
            if (myView != null) {
                callback.onCustomViewHidden();
                return;
            }
            // Switches to landscape, hides the second container, and puts the fullscreen view in
            // the WebView's place inside ll_web. myView and myCallBack keep what onHideCustomView
            // needs to undo this.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            ll_web1.setVisibility(View.GONE);
            ll_web.removeView(webView);
            ll_web.addView(view);
            myView = view;
            myCallBack = callback;
        }

        @Override
        public void onHideCustomView() {
            // Restores portrait, the second container and the WebView in ll_web, then reports the
            // hide through the stored callback. It does nothing when no custom view is showing.
            if (myView != null) {
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                ll_web.removeView(myView);
                myView = null;
                ll_web1.setVisibility(View.VISIBLE);
                ll_web.addView(webView);
                myCallBack.onCustomViewHidden();
            }
        }
    };

    private class WebViewClientC extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false lets the WebView load every link itself instead of passing it to
            // another app.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Records the URL at both start and finish, so the bridge judges the host of the page
            // now loading. The progress bar is shown only while a page loads.
            mPageUrl = url;
            webbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            mPageUrl = url;
            webbar.setVisibility(View.GONE);
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
        }
    }

    private boolean checkLogin() {
        // A user counts as logged in when the stored username is not the empty string. The result
        // is cached in isLogin and mUsername, and every caller refreshes it by calling again.
        mUsername = mHelper.getUsername();
        if (!"".equals(mUsername)) {
            isLogin = true;
        } else {
            isLogin = false;
        }
        return isLogin;
    }

    final class InJavaScript {

        @JavascriptInterface
        public String runOnAndroidJavaScript() {

            // Pages off WZ_HOST, or any page before the first onPageStarted, get ",,". That is
            // three empty fields, so a script that splits on commas still sees the same number of
            // parts.
            if (!isWzPage(mPageUrl)) {
                return ",,";
            }
            // When logged in, this returns real name, user id and shake id joined by commas, in
            // that order. A logged-out user on the allowed host also gets ",,".
            return checkLogin() ? mHelper.getRealname() + "," + mHelper.getUserid() + "," + mHelper.getShakeId() : ",,";
        }

    }

    private static boolean isWzPage(String pageUrl) {
        if (pageUrl == null) {
            return false;
        }
        // Accepts only http or https URLs whose host equals WZ_HOST exactly, ignoring case. A
        // subdomain or another scheme on the same host returns false.
        Uri uri = Uri.parse(pageUrl);
        String scheme = uri.getScheme();
        return ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))
                && WZ_HOST.equalsIgnoreCase(uri.getHost());
    }

    public boolean inCustomView() {
        // True only between onShowCustomView and onHideCustomView, since those are the only places
        // that set myView.
        return (myView != null);
    }

    //隐藏全屏播放的视频
    public void hideCustomView() {
        // Goes through the chrome client, so the layout, orientation and callback are restored
        // exactly as when the page exits fullscreen.
        wcclient.onHideCustomView();
    }


    /**
     * Non-null only while a fullscreen view replaces the WebView, and cleared again on hide.
     */
    private View myView = null;
    private WebChromeClient.CustomViewCallback myCallBack = null;

    public void Load() {
        if (refreshableView != null) {
            // Ends the pull-to-refresh animation on a timer thread after 2000 ms, whether or not
            // the page has finished loading.
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    refreshableView.finishRefreshing();
                }
            }, 2000);
        }
        if (getIntent().getBooleanExtra("news", false)) {
            if (checkLogin() == false) {
                webView.loadUrl("http://www.nntv.cn/nnwz/news.html");
            } else {
                // A logged-in user's real name and id are added to the page URL as the query
                // parameters "username" and "uid". Logged-out users get the bare page.
                webView.loadUrl("http://www.nntv.cn/nnwz/news.html" + "?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());
            }
        } else if (getIntent().getBooleanExtra("zb", false)) {
            if (checkLogin() == false) {
                webView.loadUrl("http://www.nntv.cn/nnwz/live_telecast.html");
            } else {
                webView.loadUrl("http://www.nntv.cn/nnwz/live_telecast.html" + "?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());
            }
        } else if (getIntent().getBooleanExtra("back", false)) {
            if (checkLogin() == false) {
                webView.loadUrl("http://www.nntv.cn/nnwz/look_old.html");
            } else {
                webView.loadUrl("http://www.nntv.cn/nnwz/look_old.html" + "?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());
            }
        } else if (getIntent().getBooleanExtra("wlwz", false)) {
            if (checkLogin() == false) {
                webView.loadUrl("http://www.nntv.cn/nnwz/wlwz.html");
            } else {
                webView.loadUrl("http://www.nntv.cn/nnwz/wlwz.html" + "?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());
            }
        } else if (getIntent().getBooleanExtra("zxdc", false)) {
            if (checkLogin() == false) {
                webView.loadUrl("http://www.nntv.cn/nnwz/diaocha.html");
            } else {
                webView.loadUrl("http://www.nntv.cn/nnwz/diaocha.html" + "?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());
            }
        } else if (getIntent().getBooleanExtra("wdwz", false)) {
            if (checkLogin() == false) {
                webView.loadUrl("http://www.nntv.cn/nnwz/wodewenzheng.html");
            } else {
                webView.loadUrl("http://www.nntv.cn/nnwz/wodewenzheng.html" + "?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());
            }
        } else if (getIntent().getBooleanExtra("fromNotification", false)) {
            // A notification Intent loads the URL passed in "newsInfo". If that extra is absent,
            // nothing is loaded.
            if (getIntent().getStringExtra("newsInfo") != null) {
                webView.loadUrl(getIntent().getStringExtra("newsInfo"));
            }
        } else if (getIntent().getBooleanExtra("bmrx", false)) {
            webView.loadUrl("http://www.nntv.cn/nnwz/bmdh.html");
        }else {
            // The default list page is never loaded without a login. The login prompt is shown
            // instead, and its buttons either close this screen or open the login activity.
            if (checkLogin() == false) {
                ModelUtils.showToLoginDialog(voteNewActivity.this, voteNewActivity.this);
            } else {
            webView.loadUrl("http://www.nntv.cn/nnwz/vote_list.html" + "?username=" + mHelper.getRealname() + "&uid=" + mHelper.getUserid());
            }
        }
    }

    //屏幕旋转
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        Log.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");
        super.onConfigurationChanged(newConfig);
        // Sets islandport true for portrait and false for landscape. Any other orientation leaves
        // the last value in place.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            islandport = false;
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            islandport = true;
        }
    }
}

/*
 * Starts the activity whose simple name is given by the activity system property and lets
 * background work run for about three seconds. It then prints the visible view tree, with each
 * view's text, image or web address, and the title and message of any dialog still showing.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * 启动：在 Robolectric 里打开 -Dactivity 指定的界面（默认 MainActivity），
 * 等后台任务完成后打印界面上显示的内容。不是测试，mvn test 不运行它。
 */
public class Start extends AppTestBase {

	@Test
	@SuppressWarnings("unchecked")
	public void start() throws Exception {
		String name = System.getProperty("activity", "MainActivity");
		// The name is resolved in this class's package, so the property takes a simple name; an
		// unknown name fails with ClassNotFoundException.
		Activity activity = start((Class<Activity>) Class.forName(getClass().getPackage().getName() + "." + name));
		// Runs pending main-looper work about every 50 ms for three seconds of wall-clock time, so
		// background replies can reach the views.
		for (long end = System.currentTimeMillis() + 3000; System.currentTimeMillis() < end; Thread.sleep(50))
			idle();
		System.out.println("== " + name);
		print(activity.getWindow().getDecorView(), "", "");
		// Only the most recent dialog is checked, and it is printed only if it is still showing.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		if (dialog != null && dialog.isShowing())
			System.out.println("dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
	}

	// 可见的文字、图片和网页，标上所在的视图 id，按层次缩进
	private static void print(View view, String indent, String label) {
		// A view that is GONE or INVISIBLE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE)
			return;
		// App resource ids have 0x7f as their top byte; framework ids and NO_ID (-1, whose top
		// byte is 0xff) print without a name.
		String id = (view.getId() >>> 24) == 0x7f ? view.getResources().getResourceEntryName(view.getId()) : "";
		// A view without its own id inherits the nearest named ancestor's label.
		if (!id.isEmpty())
			label = id;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0)
			System.out.println(indent + label + " \"" + ((TextView) view).getText() + "\"");
		else if (view instanceof ImageView && ((ImageView) view).getDrawable() != null && !id.isEmpty())
			System.out.println(indent + label + " [picture shown]");
		else if (view instanceof WebView)
			System.out.println(indent + label + " [web page " + shadowOf((WebView) view).getLastLoadedUrl() + "]");
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i), indent + (id.isEmpty() ? "" : " "), label);
	}
}

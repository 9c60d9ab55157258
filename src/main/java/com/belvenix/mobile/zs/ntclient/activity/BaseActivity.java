/*
 * Base for every screen. onCreate sets the layout, fills the title bar, attaches the swipe-back
 * gesture and only then calls initBase, so subclasses look up their own views in initBase.
 * Subclasses supply the layout, title model and view setup, and navigate through the wrapper
 * methods.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.qingyun.mobile.dswz.R;

/**
 * 所有界面的基类：布局、标题栏、右滑返回
 * 
 */
public abstract class BaseActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set first because title and gesture setup look up views in it;
		// setTitleModel also runs before initBase, so it can set fields that initBase reads.
		setContentView(setLayout());
		initTitle(setTitleModel());
		initGesture(setGestureView());
		initBase();
	}

	/** 界面布局 */
	protected abstract int setLayout();

	/** 标题栏 */
	protected abstract TitleModel setTitleModel();

	/** 初始化视图组件 */
	protected abstract void initBase();

	/** 右滑返回的视图，null 为不支持 */
	protected View setGestureView() {
		// By default the gesture is attached to the content root; a subclass returns null to opt
		// out.
		return findViewById(android.R.id.content);
	}

	// 按标题栏类型显示按钮，点击交给标题栏的监听
	private void initTitle(TitleModel model) {
		((TextView) findViewById(R.id.tv_title_title)).setText(model.title);
		// Each button is paired by index with a flag in shown: back is always visible, search only
		// on main, the last three only on wlwz. All buttons share the model's listener, so
		// subclasses switch on the view id.
		int[] ids = { R.id.btn_back_title, R.id.btn_search_title,
				R.id.btn_upload_title, R.id.btn_upload_title1,
				R.id.btn_upload_set };
		boolean main = model.type == TitleModel.TitleOfActivity.main;
		boolean wlwz = model.type == TitleModel.TitleOfActivity.wlwz;
		boolean[] shown = { true, main, wlwz, wlwz, wlwz };
		for (int i = 0; i < ids.length; i++) {
			View btn = findViewById(ids[i]);
			btn.setVisibility(shown[i] ? View.VISIBLE : View.GONE);
			btn.setOnClickListener(model.listener);
		}
	}

	private void initGesture(View view) {
		if (view == null)
			return;
		final GestureDetector detector = new GestureDetector(this,
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onDown(MotionEvent e) {
						// Returning true on down is needed, or the detector never gets the later
						// events it needs to report a fling.
						return true;
					}

					@Override
					public boolean onFling(MotionEvent e1, MotionEvent e2,
							float velocityX, float velocityY) {
						// 向右滑动返回
						if (e1 != null && e2.getX() - e1.getX() > 200
								&& Math.abs(velocityX) > Math.abs(velocityY)) {
							// Only a rightward fling of more than 200 pixels that is faster
							// sideways than vertically closes the screen; e.g. dx 250 with
							// velocities 1200 and 300 qualifies.
							finishCurrentActivity();
							return true;
						}
						return false;
					}
				});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return detector.onTouchEvent(event);
			}
		});
	}

	public void finishCurrentActivity() {
		finish();
	}

	public void startToActivity(Intent intent) {
		startActivity(intent);
	}

	public void startToActivityForResult(Intent intent, int requestCode) {
		startActivityForResult(intent, requestCode);
	}
}

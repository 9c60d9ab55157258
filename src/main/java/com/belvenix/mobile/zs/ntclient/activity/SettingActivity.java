/*
 * Settings menu with two entries: the personal center, which needs a logged-in user, and feedback.
 * With no stored user a login prompt appears, and its callback opens the login screen.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;

import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.qingyun.mobile.dswz.R;

/**
 * 设置：个人中心、意见反馈
 * 
 */
public class SettingActivity extends BaseActivity implements
		View.OnClickListener, MyAlertDialog.OnMyAlertDialogButtonClickedListener {
	private MySQliteOpenHelper mHelper;

	@Override
	protected int setLayout() {
		return R.layout.activity_setting;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				"设置");
	}

	@Override
	protected void initBase() {
		mHelper = new MySQliteOpenHelper(this);
		findViewById(R.id.rl_info).setOnClickListener(this);
		findViewById(R.id.rl_feedback).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		case R.id.rl_info: // 个人中心，未登录时先登录
			// An empty stored username means nobody is logged in.
			if ("".equals(mHelper.getUsername())) {
				ModelUtils.showToLoginDialog(this, this);
			} else {
				startToActivity(new Intent(this, MyInfoActivity.class));
			}
			break;
		case R.id.rl_feedback: // 意见反馈
			startToActivity(new Intent(this, FeedbackActivity.class));
			break;
		}
	}

	@Override
	public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog,
			int index) {
		// Index 1 is the cancel button in MyAlertDialog; any other index opens login.
		if (index != 1) {
			startToActivity(new Intent(this, Log1Activity.class));
		}
	}
}

/*
 * Password reset screen: takes an account name, asks the user center to reset it through ResetTask
 * on a background thread, and shows whatever message comes back.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.belvenix.mobile.zs.common.UserInfo;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.DataServerOperation;
import com.qingyun.mobile.dswz.R;

/**
 * 忘记密码：由用户中心重置手机号或邮箱账号的密码
 * 
 */
public class ResetActivity extends BaseActivity implements View.OnClickListener {
	private EditText usename;
	private String mUsername;

	@Override
	protected int setLayout() {
		return R.layout.activity_reset;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				"忘记密码");
	}

	@Override
	protected void initBase() {
		usename = (EditText) findViewById(R.id.usename);
		findViewById(R.id.btn_reset).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reset:
			mUsername = usename.getText().toString().trim();
			// Only emptiness is checked here; the name's format is left to the server.
			if ("".equals(mUsername)) {
				ModelUtils.showToast(this, R.string.username_not_null);
			} else {
				new ResetTask().execute();
			}
			break;
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		}
	}

	private class ResetTask extends AsyncTask<Object, Void, UserInfo> {
		@Override
		protected UserInfo doInBackground(Object... params) {
			return DataServerOperation.Findpassword(mUsername);
		}

		@Override
		protected void onPostExecute(UserInfo res) {
			// ErrorCode is not checked, so the same toast shows for success and failure and the
			// screen stays open either way.
			ModelUtils.showToast(ResetActivity.this, res.ErrorMseeage);
		}
	}
}

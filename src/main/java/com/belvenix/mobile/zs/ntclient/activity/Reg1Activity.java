/*
 * Registration screen: checks the account name and password, then RegTask registers them with the
 * user center off the UI thread. On success it opens the login screen and closes itself; otherwise
 * it shows the server's message.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.belvenix.mobile.zs.common.UserInfo;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.ntclient.utils.Tools;
import com.belvenix.mobile.zs.utils.DataServerOperation;
import com.qingyun.mobile.dswz.R;

/**
 * 注册：手机号或邮箱和密码
 * 
 */
public class Reg1Activity extends BaseActivity implements View.OnClickListener {
	private EditText usename;
	private EditText usepassword;
	private String mUsername;
	private String mPassword;

	@Override
	protected int setLayout() {
		return R.layout.activity_reg1;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				"注册");
	}

	@Override
	protected void initBase() {
		usename = (EditText) findViewById(R.id.usename);
		usepassword = (EditText) findViewById(R.id.usepassword);
		findViewById(R.id.btn_reg).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_reg:
			mUsername = usename.getText().toString().trim();
			mPassword = usepassword.getText().toString().trim();
			// Checks run in order and stop at the first failure, so only one toast appears.
			if ("".equals(mUsername)) {
				ModelUtils.showToast(this, R.string.username_not_null);
			} else if (!mUsername.contains("@") && !Tools.isMobileNO(mUsername)) {
				ModelUtils.showToast(this, "请输入正确的手机号");
			} else if ("".equals(mPassword)) {
				ModelUtils.showToast(this, R.string.password_not_null);
			} else {
				new RegTask().execute();
			}
			break;
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		}
	}

	private class RegTask extends AsyncTask<Object, Void, UserInfo> {
		@Override
		protected UserInfo doInBackground(Object... params) {
			return DataServerOperation.Register(mUsername, mPassword);
		}

		@Override
		protected void onPostExecute(UserInfo res) {
			// ErrorCode "0" means success; login is started before this screen finishes, so the
			// user lands there.
			if ("0".equals(res.ErrorCode)) {
				ModelUtils.showToast(Reg1Activity.this, "注册成功，请登录");
				startActivity(new Intent(Reg1Activity.this, Log1Activity.class));
				finishCurrentActivity();
			} else {
				ModelUtils.showToast(Reg1Activity.this, res.ErrorMseeage);
			}
		}
	}
}

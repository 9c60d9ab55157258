/*
 * Edits one account field, namely nickname, password, phone or mail, chosen by the "key" extra.
 * The key sets the title and input hint, and later decides which server call ChangeTask makes with
 * the user id, the current password and the new value. On success the returned user data is saved
 * locally and the screen closes; otherwise the server's error message is shown.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.os.AsyncTask;
import android.view.View;
import android.widget.EditText;

import com.belvenix.mobile.zs.common.UserInfo;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.DataServerOperation;
import com.qingyun.mobile.dswz.R;

/**
 * 修改昵称、密码、手机号或邮箱（key 为个人中心的哪一行）
 * 
 */
public class PasswordActivity extends BaseActivity implements
		View.OnClickListener {
	private EditText edt_password;
	private EditText edt_new;
	private MySQliteOpenHelper mHelper;
	private String mKey;
	private int mTitle;// 修改哪一项
	private String mPassword;
	private String mNew;

	@Override
	protected int setLayout() {
		return R.layout.activity_password;
	}

	@Override
	protected TitleModel setTitleModel() {
		// Runs before initBase, so mTitle is ready to serve as the hint; any other key, including
		// a missing one, falls to the mail case.
		mKey = getIntent().getStringExtra("key");
		if ("rl_changenk".equals(mKey)) {
			mTitle = R.string.change_nickname;
		} else if ("rl_changepwd".equals(mKey)) {
			mTitle = R.string.change_password;
		} else if ("rl_changephone".equals(mKey)) {
			mTitle = R.string.change_phone;
		} else {
			mTitle = R.string.change_mail;
		}
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				mTitle);
	}

	@Override
	protected void initBase() {
		mHelper = new MySQliteOpenHelper(this);
		edt_password = (EditText) findViewById(R.id.edt_password);
		edt_new = (EditText) findViewById(R.id.edt_new);
		edt_new.setHint(mTitle);
		findViewById(R.id.btn_ok).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_ok:
			mPassword = edt_password.getText().toString().trim();
			mNew = edt_new.getText().toString().trim();
			// Both fields are required, since the current password goes with every change.
			if ("".equals(mPassword)) {
				ModelUtils.showToast(this, R.string.password_not_null);
			} else if ("".equals(mNew)) {
				ModelUtils.showToast(this, R.string.content_not_null);
			} else {
				new ChangeTask().execute();
			}
			break;
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		}
	}

	private class ChangeTask extends AsyncTask<Object, Void, UserInfo> {
		@Override
		protected UserInfo doInBackground(Object... params) {
			String uid = mHelper.getUserid();
			if ("rl_changenk".equals(mKey))
				return DataServerOperation.Resetnickname(uid, mPassword, mNew);
			if ("rl_changepwd".equals(mKey))
				return DataServerOperation.Resetpassword(uid, mPassword, mNew);
			if ("rl_changephone".equals(mKey))
				return DataServerOperation.Resetphone(uid, mPassword, mNew);
			// Same fallthrough as for the title: any other key changes the mail.
			return DataServerOperation.Resetmail(uid, mPassword, mNew);
		}

		@Override
		protected void onPostExecute(UserInfo res) {
			// ErrorCode "0" means success. The password saved locally is the new value only when
			// the password itself was changed; otherwise it is the current password as entered.
			if ("0".equals(res.ErrorCode)) {
				// 保存修改后的用户
				mHelper.saveUserInfo(res.NickName, res.UserName,
						"rl_changepwd".equals(mKey) ? mNew : mPassword,
						res.UID, res.Phone, res.Mail);
				ModelUtils.showToast(PasswordActivity.this, "修改成功");
				finishCurrentActivity();
			} else {
				ModelUtils.showToast(PasswordActivity.this, res.ErrorMseeage);
			}
		}
	}
}

/*
 * Signs a user in with a phone number or mail address plus password. onClick checks the input,
 * then LoginTask calls DataServerOperation.Login in the background; when login succeeds but the
 * account lacks the mail address or phone the user typed, it also calls Resetmail or Resetphone to
 * attach it. onPostExecute then replaces the stored user in MySQliteOpenHelper, writes the login
 * and auto-login preferences through rememberLogin and opens MainActivity. Back, the title back
 * button and the register and forgot-password links each leave this screen for another activity.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.common.UserInfo;
import com.belvenix.mobile.zs.common.imageswitchwall.ImageSwitchWall;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.ntclient.utils.Tools;
import com.belvenix.mobile.zs.utils.DataServerOperation;
import com.qingyun.mobile.dswz.R;

import java.util.HashMap;

public class Log1Activity extends BaseActivity implements View.OnClickListener, ImageSwitchWall.OnItemClickListener{
	private EditText usename;
	private EditText usepassword;
	private Button btn_lan_2;
	private TextView tv_zhuce;
	private TextView tv_wangji;
	private MySQliteOpenHelper mHelper;
	private String mUsername;
	private String mPassword;
	/**
	 * Login result written by LoginTask on the background thread and read in onPostExecute; an
	 * ErrorCode of "0" marks success.
	 */
	public UserInfo res;
	private CheckBox ck_1;
	private CheckBox ck_2;
	/**
	 * These mirror the two checkboxes through their listeners; they start true whatever the boxes
	 * show, until a box is toggled, and rememberLogin reads them.
	 */
	boolean ck1 = true;
	boolean ck2 = true;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is consumed by returning true and leads to MainActivity rather than the
		// previous screen.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			startActivity(new Intent(Log1Activity.this,MainActivity.class));
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_lan_2:
			mUsername = usename.getText().toString().trim();
			mPassword = usepassword.getText().toString().trim();
			if ("".equals(mUsername)) {
				ModelUtils.showToast(this, R.string.username_not_null);
			} else if(!mUsername.contains("@")&&!Tools.isMobileNO(mUsername)){
				ModelUtils.showToast(this, "请输入正确的手机号");
			} else if ("".equals(mPassword)) {
				ModelUtils.showToast(this, R.string.password_not_null);
			} else {
				
				// Reached only when username and password are both non-empty after trimming.
				new LoginTask().execute();
			}

			break;
		case R.id.tv_zhuce:
			startActivity(new Intent(Log1Activity.this,Reg1Activity.class));
			finishCurrentActivity();
			break;
		case R.id.tv_wangji:
			startActivity(new Intent(Log1Activity.this, ResetActivity.class));
			finishCurrentActivity();
			break;
		case R.id.btn_back_title:
			startActivity(new Intent(Log1Activity.this,MainActivity.class));
			finishCurrentActivity();
			break;
		default:
			break;
		}
	}
	
	private class LoginTask extends AsyncTask<Object, Void, Void> {
		private HashMap<String, String> map;
		@Override
		protected Void doInBackground(Object... params) {
			res = DataServerOperation.Login(mUsername,mPassword);
			// fill in a missing mail address or phone number on the account
			if (mUsername.contains("@")) {
				if ("0".equals(res.ErrorCode)) {
					if(res.Mail == null||res.Mail.equals("")){
						resetRes = DataServerOperation.Resetmail(res.UID, mPassword, mUsername);	
					}
				}
			} else {
				if ("0".equals(res.ErrorCode)) {
					if(res.Phone == null ||res.Phone.equals("")){
						resetRes = DataServerOperation.Resetphone(res.UID, mPassword, mUsername);
					}
				}
			}

			return null;
		}

		/**
		 * Stays null unless login succeeded and the matching contact field was empty;
		 * onPostExecute uses that null to tell whether a reset call ran.
		 */
		private UserInfo resetRes;
		@Override
		protected void onPostExecute(Void result) {
			// A failed login skips storing and navigation and just shows res.ErrorMseeage.
			if ("0".equals(res.ErrorCode)) {
				if (mUsername.contains("@")) {
					if (resetRes == null) {
						mHelper.deleteUserInfo();
						// The old user row is deleted first so only the account just signed in
						// stays stored.
						mHelper.saveUserInfo(res.NickName, res.UserName, mPassword,
								res.UID, res.Phone, res.Mail);
						startActivity(new Intent(Log1Activity.this,
								MainActivity.class));
						ModelUtils.showToast(Log1Activity.this, "登录成功！");
						rememberLogin();
						finishCurrentActivity();
					} else {
						if ("0".equals(resetRes.ErrorCode)) {
							mHelper.deleteUserInfo();
							// After a reset, nickname, UID, phone and mail come from resetRes,
							// while UserName still comes from res and the password is the one
							// typed.
							mHelper.saveUserInfo(resetRes.NickName, res.UserName,
									mPassword, resetRes.UID, resetRes.Phone, resetRes.Mail);
							startActivity(new Intent(Log1Activity.this,
									MainActivity.class));
							ModelUtils.showToast(Log1Activity.this, "登录成功！");
							rememberLogin();
							finishCurrentActivity();
						} else {

							// Login worked but the reset call failed, so nothing is stored and the
							// user stays on this screen.
							ModelUtils.showToast(Log1Activity.this, resetRes.ErrorMseeage);
						}
					}
				} else {
					// The phone branch repeats the mail branch above, with Resetphone as the reset
					// call.
					if (resetRes == null) {
						mHelper.deleteUserInfo();
						mHelper.saveUserInfo(res.NickName, res.UserName, mPassword,
								res.UID, res.Phone, res.Mail);
						startActivity(new Intent(Log1Activity.this,
								MainActivity.class));
						ModelUtils.showToast(Log1Activity.this, "登录成功！");
						rememberLogin();
						finishCurrentActivity();
					} else {
						if ("0".equals(resetRes.ErrorCode)) {
							mHelper.deleteUserInfo();
							mHelper.saveUserInfo(resetRes.NickName, res.UserName,
									mPassword, resetRes.UID, resetRes.Phone, resetRes.Mail);
							startActivity(new Intent(Log1Activity.this,
									MainActivity.class));
							ModelUtils.showToast(Log1Activity.this, "登录成功！");
							rememberLogin();
							finishCurrentActivity();
						} else {

							ModelUtils.showToast(Log1Activity.this, resetRes.ErrorMseeage);
						}
					}
				}
			} else {

				ModelUtils.showToast(Log1Activity.this, res.ErrorMseeage);
			}

		}
	}

	void rememberLogin() {
		// The username is always saved; the password is saved only when ck1 is true, otherwise it
		// is overwritten with an empty string so initBase will not prefill it.
		if (ck1) {
			PreferenceData.putMQString(Log1Activity.this, "mUsername", mUsername);
			PreferenceData.putMQString(Log1Activity.this, "mPassword", mPassword);
		} else {

			PreferenceData.putMQString(Log1Activity.this, "mUsername", mUsername);
			PreferenceData.putMQString(Log1Activity.this, "mPassword", "");

		}
		// ck2 is written as the "autologin" flag either way, overwriting any earlier value.
		if (ck2) {
			PreferenceData.putMQBoolean(Log1Activity.this, "autologin", true);
		} else {
			PreferenceData.putMQBoolean(Log1Activity.this, "autologin", false);
		}
	}
	@Override
	protected int setLayout() {
		return R.layout.activity_log1;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				"登录");
	}

	@Override
	protected void initBase() {
		mHelper = new MySQliteOpenHelper(this);
		usename = (EditText) findViewById(R.id.usename);
		btn_lan_2 = (Button) findViewById(R.id.btn_lan_2);
		usepassword = (EditText) findViewById(R.id.usepassword);
		tv_zhuce = (TextView) findViewById(R.id.tv_zhuce);
		tv_wangji = (TextView) findViewById(R.id.tv_wangji);
		ck_1 = (CheckBox) findViewById(R.id.ck_1);
		ck_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ck1 = isChecked;

			}
		});
		ck_2 = (CheckBox) findViewById(R.id.ck_2);
		ck_2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				ck2 = isChecked;

			}
		});

		usename.setOnClickListener(this);
		btn_lan_2.setOnClickListener(this);
		usepassword.setOnClickListener(this);
		tv_zhuce.setOnClickListener(this);
		tv_wangji.setOnClickListener(this);
		// Prefills the fields from values rememberLogin saved, skipping any that are empty.
		if (!(PreferenceData.getMQString(Log1Activity.this, "mUsername", "")
				.equals(""))) {
			usename.setText(PreferenceData.getMQString(Log1Activity.this,
					"mUsername", ""));
		}
		if (!PreferenceData.getMQString(Log1Activity.this, "mPassword", "")
				.equals("")) {
			usepassword.setText(PreferenceData.getMQString(Log1Activity.this,
					"mPassword", ""));
		}

	}

	@Override
	public void onItemClick(ViewGroup pager, View view, int position) {
	}
}

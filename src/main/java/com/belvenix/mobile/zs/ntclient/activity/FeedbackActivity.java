/*
 * Collects a feedback message with a contact name and phone number, and sends it in the background
 * together with the app version code and device details. A tap on send first validates the three
 * inputs, then reads the version code, then starts SendFeedbackTask. The task disables the button
 * while it runs and uploads using the user name and id read from the database helper. It then
 * shows the server's message as a toast. The input and version fields are written on the UI thread
 * before the task starts, and the task only reads them.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.qingyun.mobile.dswz.R;

import java.util.HashMap;

/**
 * 意见反馈
 * 
 */
public class FeedbackActivity extends BaseActivity implements View.OnClickListener {

	private Button mSend_btn;// 发送按钮
	private EditText mContent_et;// 内容输入框
	private EditText mName_et;// 姓名输入框
	private EditText mPhone_et;// 电话输入框
	private MySQliteOpenHelper mHelper;// 数据库帮助类
	/**
	 * Set by isInputOk and onClick just before SendFeedbackTask starts; doInBackground reads these
	 * fields rather than the edit texts.
	 */
	private String mName, mPhone, mContent, mVersion;// 姓名、号码、内容、版本号

	@Override
	protected int setLayout() {
		return R.layout.activity_feedback;
	}


	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				R.string.feedback);
	}

	@Override
	protected void initBase() {
		mHelper = new MySQliteOpenHelper(this);

		mContent_et = (EditText) findViewById(R.id.edt_description);
		mName_et = (EditText) findViewById(R.id.edt_username);
		mPhone_et = (EditText) findViewById(R.id.edt_user_phone);

		mSend_btn = (Button) findViewById(R.id.btn_send_feedback);

		mSend_btn.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_title: // 返回
			finishCurrentActivity();
			break;
		case R.id.btn_send_feedback: // 发送
			if (isInputOk()) { // 输入时OK的
				try {
					PackageInfo pi = getPackageManager().getPackageInfo(
							getPackageName(), 0); // 获取版本号
					// Stores the integer versionCode as text. If the lookup fails, mVersion keeps
					// whatever it held before, which is null on the first send.
					mVersion = String.valueOf(pi.versionCode);
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				new SendFeedbackTask().execute(); // 执行发送反馈
			}
			break;
		}
	}

	/**
	 * 用户输入合法性检测
	 * 
	 * @return 合法性检测
	 */
	private boolean isInputOk() {
		// Checks content, then name, then phone, and stops at the first value that is empty after
		// trimming, so only one toast appears. For example, blank content with a filled name
		// reports only the content message. A value made only of spaces counts as empty.
		boolean b = false;

		mContent = mContent_et.getText().toString().trim();// 获取内容
		if ("".equals(mContent)) {// 内容为空时
			ModelUtils.showToast(this, R.string.content_not_null);
		} else {
			mName = mName_et.getText().toString().trim();// 获取姓名
			if ("".equals(mName)) {// 姓名为空时
				ModelUtils.showToast(this, R.string.contacts_name_not_null);
			} else {
				mPhone = mPhone_et.getText().toString().trim();// 获取电话
				if ("".equals(mPhone)) {// 电话为空时
					ModelUtils.showToast(this, R.string.contacts_phone_not_null);
				} else {
					b = true;// 合法
				}
			}
		}

		return b;
	}

	/**
	 * 发送反馈任务
	 * 
	 */
	private class SendFeedbackTask extends AsyncTask<Object, Void, Void> {

		private HashMap<String, String> map;// 存放解析后的数据

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// Disabling the button before the upload stops a second tap from starting a parallel
			// task until onPostExecute turns it back on.
			mSend_btn.setEnabled(false);// 反馈按钮不可用
		}

		@Override
		protected Void doInBackground(Object... params) {
			String sContent = null;	
			String username = mHelper.getUsername();//获取用户名	
			String userid = mHelper.getUserid();//获取用户id
			map = new HashMap<String, String>();
			// 上传反馈内容，并获取结果
			sContent = WAPI.getFeedbackResult(username,userid,mContent, mName, mPhone,
					mVersion, Build.VERSION.RELEASE, Build.MANUFACTURER + " "
							+ Build.MODEL);
			// The parser fills map from the server response; onPostExecute later reads its
			// "message" entry on the UI thread.
			WAPI.parse_commentupload_result(sContent, map);// 获取发送结果

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			String tmp = map.get("message").trim();
			// An empty message counts as a failed send and the inputs are kept, so the user can
			// retry without retyping.
			if ("".equals(tmp)) {
				ModelUtils.showToast(FeedbackActivity.this, R.string.send_fail_);// 发送失败
			} else {
				ModelUtils.showToast(FeedbackActivity.this, tmp);// 反馈结果提示
				// 清空输入
				mContent_et.setText("");
				mName_et.setText("");
				mPhone_et.setText("");
			}
			mSend_btn.setEnabled(true);// 按钮可用
		}
	}
}

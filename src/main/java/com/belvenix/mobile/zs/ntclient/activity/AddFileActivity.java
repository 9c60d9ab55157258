/*
 * Form for submitting a question with text, department and district tags, and an optional gallery
 * picture. The tag pickers and the gallery return through onActivityResult, which stores the
 * chosen ids and image path in fields; the send button trims the text and, if it is not empty,
 * starts UploadTask. The task sends those fields as a multipart request off the UI thread and
 * clears the form when the reply code is "0".
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenix.mobile.zs.common.PreferenceData;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.WAPI;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.ntclient.utils.Tools;
import com.qingyun.mobile.dswz.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 我要问政：内容、部门和城区标签、图片
 * 
 */
public class AddFileActivity extends BaseActivity implements
		View.OnClickListener {
	/**
	 * Request codes that let onActivityResult tell which picker returned.
	 */
	private static final int DEPARTMENT = 1;// 选择部门
	private static final int DISTRICT = 2;// 选择城区
	private static final int PICTURE = 3;// 选择图片
	private EditText edt_content;
	private TextView tv_department, tv_district;
	private ImageView iv_picture;
	private Button btn_send;
	/**
	 * Current tag selections: passed to the picker so it can show them, replaced by its result,
	 * and joined with commas for the upload.
	 */
	private ArrayList<Integer> idprt = new ArrayList<Integer>();
	private ArrayList<Integer> idss = new ArrayList<Integer>();
	/**
	 * Null while no picture is chosen; getUploadResult then sends no file part.
	 */
	private String mImagePath;
	private String mContent;
	private MySQliteOpenHelper mHelper;

	@Override
	protected int setLayout() {
		return R.layout.activity_addfile;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other, this, this,
				"我要问政");
	}

	@Override
	protected void initBase() {
		mHelper = new MySQliteOpenHelper(this);
		edt_content = (EditText) findViewById(R.id.edt_content);
		tv_department = (TextView) findViewById(R.id.tv_department);
		tv_district = (TextView) findViewById(R.id.tv_district);
		iv_picture = (ImageView) findViewById(R.id.iv_picture);
		btn_send = (Button) findViewById(R.id.btn_send);
		findViewById(R.id.rl_department).setOnClickListener(this);
		findViewById(R.id.rl_district).setOnClickListener(this);
		findViewById(R.id.rl_picture).setOnClickListener(this);
		iv_picture.setOnClickListener(this);
		btn_send.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back_title:
			finishCurrentActivity();
			break;
		case R.id.rl_department:
			startToActivityForResult(new Intent(this, GameActivity.class)
					.putExtra("ides", idprt), DEPARTMENT);
			break;
		case R.id.rl_district:
			startToActivityForResult(new Intent(this, GameActivity.class)
					.putExtra("ides", idss).putExtra("district", true),
					DISTRICT);
			break;
		case R.id.rl_picture:
			startToActivityForResult(new Intent(Intent.ACTION_PICK)
					.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
							"image/*"), PICTURE);
			break;
		case R.id.iv_picture:
			startToActivity(new Intent(this, ImageViewActivity.class).putExtra(
					"imagepath", mImagePath));
			break;
		case R.id.btn_send:
			mContent = edt_content.getText().toString().trim();
			if ("".equals(mContent)) {
				ModelUtils.showToast(this, R.string.content_not_null);
			} else {
				new UploadTask().execute();
			}
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker returns no data, so nothing changes.
		if (data == null)
			return;
		if (requestCode == PICTURE && resultCode == RESULT_OK) {
			mImagePath = getPath(data.getData());
			iv_picture.setImageBitmap(Tools.getThumImage(mImagePath));
			iv_picture.setVisibility(View.VISIBLE);
		} else if (requestCode == DEPARTMENT && resultCode == 1) {
			idprt = data.getIntegerArrayListExtra("idprt");
			tv_department.setText(getNames(idprt));
		} else if (requestCode == DISTRICT && resultCode == 1) {
			idss = data.getIntegerArrayListExtra("idss");
			tv_district.setText(getNames(idss));
		}
	}

	// 标签的名称（缓存在配置里）
	private String getNames(ArrayList<Integer> ids) {
		// Each name is the preference stored under the id as text; an unknown id gives "" but
		// still gets a separator, e.g. ids [3, 7] with only 3 stored as A gives "A、".
		ArrayList<String> names = new ArrayList<String>();
		for (Integer id : ids) {
			names.add(PreferenceData.getMQString(this, String.valueOf(id), ""));
		}
		return TextUtils.join("、", names);
	}

	// 相册返回的图片文件路径
	private String getPath(Uri uri) {
		// File URIs carry the path directly; content URIs are queried for the DATA column, and an
		// empty cursor yields null.
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		Cursor cursor = getContentResolver().query(uri,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	/**
	 * 上传问政任务
	 * 
	 */
	private class UploadTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Filled by parse_commentupload_result on the worker thread and read in onPostExecute.
		 */
		private HashMap<String, String> map = new HashMap<String, String>();

		@Override
		protected void onPreExecute() {
			// Stays disabled until onPostExecute, so a second tap cannot start a parallel upload.
			btn_send.setEnabled(false);
		}

		@Override
		protected Void doInBackground(Object... params) {
			// The form fields are read on the worker thread, so the tag lists and image path must
			// not change until the task ends.
			String scontent = WAPI.getUploadResult(mHelper.getUserid(),
					mHelper.getUsername(), mContent, TextUtils.join(",", idprt),
					TextUtils.join(",", idss), mImagePath);
			WAPI.parse_commentupload_result(scontent, map);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			btn_send.setEnabled(true);
			// Never null here because the parser always stores a message; an empty one means no
			// usable reply and is shown as a generic failure.
			String tmp = map.get("message").trim();
			if ("".equals(tmp)) {
				ModelUtils.showToast(AddFileActivity.this, R.string.send_fail_);
				return;
			}
			ModelUtils.showToast(AddFileActivity.this, tmp);
			if ("0".equals(map.get("code"))) { // 成功后清空
				edt_content.setText("");
				// Cleared in place, so the next picker launch starts with no selection.
				idprt.clear();
				idss.clear();
				tv_department.setText("");
				tv_district.setText("");
				mImagePath = null;
				iv_picture.setVisibility(View.GONE);
			}
		}
	}
}

/*
 * Personal center screen: shows the user's display name and avatar, and sends each settings row to
 * PasswordActivity with a key naming that row. Changing the avatar is a chain of activity results:
 * camera or gallery, then the system crop activity. The cropped bitmap is then saved over temp.jpg
 * on external storage and uploaded on a worker thread. The upload result returns to myhandler on
 * the main thread. temp.jpg is at once the camera output, the upload source and the avatar shown
 * the next time initBase runs.
 */
package com.belvenix.mobile.zs.ntclient.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.mobile.zs.ntclient.common.MyAlertDialog;
import com.belvenix.mobile.zs.ntclient.model.TitleModel;
import com.belvenix.mobile.zs.ntclient.model.db.MySQliteOpenHelper;
import com.belvenix.mobile.zs.ntclient.utils.ModelUtils;
import com.belvenix.mobile.zs.utils.MD5Util;
import com.qingyun.mobile.dswz.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.ParseException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.ContentBody;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

public class MyInfoActivity extends BaseActivity implements View.OnClickListener,
		MyAlertDialog.OnMyAlertDialogButtonClickedListener {
	private RelativeLayout rl_changepwd, rl_changenk, rl_changephone,
			rl_changemail, rel_main;
	private ImageView set_my;
	private MySQliteOpenHelper mHelper;

	public Handler myhandler = new Handler() {
		public void handleMessage(Message msg) {
			// Gets the upload result string: 0 means success and shows nothing. Anything else,
			// including an exception message or a null message, shows the failure toast.
			if (!"0".equals(msg.obj)) // 上传失败
				ModelUtils.showToast(MyInfoActivity.this, "头像上传失败");
		};
	};

	@Override
	public void onMyAlertDialogButtonClicked(View v, AlertDialog alertDialog,
			int index) {
		// Index 0 starts the camera, which writes to temp.jpg on external storage; any other index
		// opens the gallery. The request code picks the branch taken in onActivityResult.
		if (index == 0) { // 拍照
			startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE).putExtra(MediaStore.EXTRA_OUTPUT,
					Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "temp.jpg"))), PHOTOHRAPH);
		} else { // 相册
			startActivityForResult(new Intent(Intent.ACTION_PICK).setDataAndType(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), PHOTOZOOM);
		}
	}

	public void onClick(View view) {
		// The back button closes the page. Every other click opens PasswordActivity with key set
		// to the clicked row's id name, so that screen knows which field to edit; an unlisted view
		// opens it with no key.
		if (view.getId() == R.id.btn_back_title)
			finishCurrentActivity();
		else {
			Intent i = new Intent();
			switch (view.getId()) {
			case R.id.rl_changenk:
				i.putExtra("key", "rl_changenk");
				break;
			case R.id.rl_changepwd:
				i.putExtra("key", "rl_changepwd");
				break;
			case R.id.rl_changephone:
				i.putExtra("key", "rl_changephone");
				break;
			case R.id.rl_changemail:
				i.putExtra("key", "rl_changemail");
			default:
				break;
			}
			i.setClass(this, PasswordActivity.class);
			startActivity(i);
		}
	}

	@Override
	protected int setLayout() {
		return R.layout.activity_info;
	}

	@Override
	protected TitleModel setTitleModel() {
		return new TitleModel(TitleModel.TitleOfActivity.other,
				this, this, "个人中心");
	}

	@Override
	protected void initBase() {
		mHelper = new MySQliteOpenHelper(this);

		rl_changenk = (RelativeLayout) findViewById(R.id.rl_changenk);
		set_my = (ImageView) findViewById(R.id.set_my);
		set_my.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new MyAlertDialog(MyInfoActivity.this, "设置头像", null, new String[] { "拍照", "相册" }, MyInfoActivity.this).show();
			}
		});

		// Shows the last saved avatar from temp.jpg if it decodes; a missing or unreadable file
		// leaves the layout's default image.
		File my = new File(Environment.getExternalStorageDirectory(),
				"temp.jpg");

		Bitmap bitmap = BitmapFactory.decodeFile(my.getAbsolutePath());
		if (bitmap != null) {
			set_my.setImageBitmap(bitmap);
		}

		rl_changepwd = (RelativeLayout) findViewById(R.id.rl_changepwd);
		rl_changephone = (RelativeLayout) findViewById(R.id.rl_changephone);
		rl_changemail = (RelativeLayout) findViewById(R.id.rl_changemail);
		rel_main = (RelativeLayout) findViewById(R.id.rel_main);
		TextView tv_name = (TextView) findViewById(R.id.tv_name);
		// Falls back to the username when the nickname is empty, and cuts names longer than 15
		// characters: a 20-character name shows its first 15 followed by "...".
		String tmp = mHelper.getNickname();
		if (tmp.equals("")) {
			tmp = mHelper.getUsername();
		}
		if (tmp != null && tmp.length() > 15) {
			tmp = tmp.substring(0, 15) + "...";
		}
		tv_name.setText(tmp);
		rl_changenk.setOnClickListener(this);
		rl_changepwd.setOnClickListener(this);
		rl_changephone.setOnClickListener(this);
		rl_changemail.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result code of 0, the cancel result, stops the chain. The camera step comes before the
		// null-data check because the camera wrote to temp.jpg and may return no data Intent; the
		// gallery and crop steps need data.
		if (resultCode == NONE)
			return;

		// 拍照
		if (requestCode == PHOTOHRAPH) {
			// 设置文件保存路径这里放在跟目录下
			File picture = new File(Environment.getExternalStorageDirectory()
					+ "/temp.jpg");
			startPhotoZoom(Uri.fromFile(picture));
		}

		if (data == null)
			return;

		// 读取相册缩放图片
		if (requestCode == PHOTOZOOM) {
			startPhotoZoom(data.getData());
		}
		// 处理结果
		if (requestCode == PHOTORESOULT) {
			// The crop was requested with return-data, so the cropped bitmap arrives inline under
			// the data extra.
			Bundle extras = data.getExtras();
			if (extras != null) {
				Bitmap photo = extras.getParcelable("data");
				File picture = new File(Environment
						.getExternalStorageDirectory() + "/temp.jpg");

				FileOutputStream fos;
				try {
					fos = new FileOutputStream(picture);

					// Overwrites temp.jpg at quality 75 before the upload thread starts, so
					// uploadPicture reads the cropped image.
					photo.compress(Bitmap.CompressFormat.JPEG, 75, fos);
					fos.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				// The upload does blocking network IO, so it runs off the main thread; the result
				// string is posted to myhandler.
				new Thread(new Runnable() {
					public void run() {
						try {
							myhandler.obtainMessage(0, uploadPicture()).sendToTarget();
						} catch (Exception e) {
							myhandler.obtainMessage(0, e.getMessage()).sendToTarget();
						}
					}
				}).start();

				set_my.setImageBitmap(photo);// 把图片显示在ImageView控件上
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Request codes that link each startActivityForResult call to its branch in onActivityResult;
	 * NONE equals the cancel result code 0.
	 */
	private static final int PHOTOHRAPH = 1;// 拍照
	private static final int PHOTOZOOM = 2; // 缩放
	private static final int PHOTORESOULT = 3;// 结果
	private static final int NONE = 0;

	/**
	 * 调用系统截图
	 * 
	 * @param uri
	 */
	public void startPhotoZoom(Uri uri) {
		// Asks the system crop activity for a 1:1 square crop returned inline as a bitmap; the
		// result comes back under PHOTORESOULT.
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, PHOTORESOULT);
	}

	// 上传文件到服务器
	private String uploadPicture() {
		// Returns 0 on success and an error text otherwise. The value starts as 1, becomes 0 only
		// when the response body is exactly 1, and is replaced by the exception message on any
		// request or read failure. The request sends temp.jpg as Filedate, the user id as uid, and
		// as key the MD5 of a fixed prefix followed by the user id. The connection manager is shut
		// down on every return path.
		String resultcode = "1";
		HttpClient httpclient = new DefaultHttpClient();
		httpclient.getParams().setParameter(CoreProtocolPNames.PROTOCOL_VERSION, HttpVersion.HTTP_1_1);
		HttpPost httppost = new HttpPost(
				"http://app.newsapp.example/clouduser/ucenter/index.php?m=user&&a=saveavatar");

		MultipartEntity mpEntity = new MultipartEntity();
		File picture = new File(Environment.getExternalStorageDirectory()
				+ "/temp.jpg");

		ContentBody cbFile = new FileBody(picture, "image/jpg", "UTF-8");
		StringBody cbMessage = null, cbMessage1 = null;
		try {
			cbMessage = new StringBody(mHelper.getUserid());
			String tmp = MD5Util.MD5Encode("YOUR_AVATAR_KEY_SALT"+ mHelper.getUserid());
			cbMessage1 = new StringBody(tmp);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		mpEntity.addPart("Filedate", cbFile);
		mpEntity.addPart("uid", cbMessage);
		mpEntity.addPart("key", cbMessage1);
		httppost.setEntity(mpEntity);
		HttpResponse response;
		try {
			response = httpclient.execute(httppost);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			resultcode = e.getMessage();
			httpclient.getConnectionManager().shutdown();
			return resultcode;
		} catch (IOException e) {
			e.printStackTrace();
			resultcode = e.getMessage();
			httpclient.getConnectionManager().shutdown();
			return resultcode;
		}
		HttpEntity resEntity = response.getEntity();

		if (resEntity != null) {
			try {
				// The server answers the plain text 1 on success; any other body, such as 0 or an
				// error page, leaves resultcode at 1.
				if ("1".equals(EntityUtils.toString(resEntity)))
					resultcode = "0";
			} catch (ParseException e) {
				e.printStackTrace();
				resultcode = e.getMessage();
				httpclient.getConnectionManager().shutdown();
				return resultcode;
			} catch (IOException e) {
				e.printStackTrace();
				resultcode = e.getMessage();
				httpclient.getConnectionManager().shutdown();
				return resultcode;
			}
		}
		httpclient.getConnectionManager().shutdown();
		return resultcode;
	}

}

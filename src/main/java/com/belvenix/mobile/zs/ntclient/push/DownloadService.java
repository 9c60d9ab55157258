/*
 * Bound service whose binder's start() downloads the file at the stored UP_URL into the external
 * cache as update.apk, then opens the system installer on it. Any error is only printed, so a
 * failed download shows nothing to the user.
 */
package com.belvenix.mobile.zs.ntclient.push;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.belvenix.mobile.zs.common.PreferenceData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 下载新版本（地址在 UP_URL）并打开安装
 * 
 */
public class DownloadService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return new IDownloader.Stub() {
			@Override
			public void start() {
				// The network read runs on a new thread, off the main thread, and each start()
				// call begins its own download into the same file.
				new Thread() {
					@Override
					public void run() {
						// When UP_URL is unset the address is "", so new URL throws and the catch
						// prints the error.
						download(PreferenceData.getMQString(
								DownloadService.this, "UP_URL", ""));
					}
				}.start();
			}
		};
	}

	private void download(String url) {
		try {
			File file = new File(getExternalCacheDir(), "update.apk");
			InputStream in = new URL(url).openStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			out.close();
			in.close();
			// 打开安装
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(file),
					"application/vnd.android.package-archive");
			// NEW_TASK is needed because a Service, not an Activity, starts the installer.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}

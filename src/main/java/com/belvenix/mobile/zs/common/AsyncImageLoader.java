/*
 * Downloads images on a background thread pool and keeps every decoded bitmap in one shared map
 * keyed by URL. Each request first records which URL an ImageView should show, and a finished
 * download only reaches a view that still wants that URL, so a recycled list row ends up showing
 * its newest image.
 */
package com.belvenix.mobile.zs.common;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * 后台下载图片，缓存在内存中
 * 
 */
public class AsyncImageLoader {
	/**
	 * Synchronized because background tasks write to it while the UI thread reads it; entries are
	 * never removed, so bitmaps live as long as the loader.
	 */
	private final Map<String, Bitmap> mCache = Collections
			.synchronizedMap(new HashMap<String, Bitmap>());
	// 每个 ImageView 最后要显示的地址（列表项会复用）
	private final Map<ImageView, String> mViews = new WeakHashMap<ImageView, String>();

	public void LoadSmallImage(final String url, final ImageView imageView) {
		mViews.put(imageView, url);
		Bitmap cached = mCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		new AsyncTask<Object, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Object... params) {
				try {
					InputStream in = new URL(url).openStream();
					Bitmap bitmap = BitmapFactory.decodeStream(in);
					in.close();
					if (bitmap != null)
						mCache.put(url, bitmap);
					return bitmap;
				} catch (Exception e) {
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// If the view was rebound to another URL while this download ran, the stale bitmap
				// is not shown, though it stays cached.
				if (bitmap != null && url.equals(mViews.get(imageView)))
					imageView.setImageBitmap(bitmap);
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}

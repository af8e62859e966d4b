package com.tormetia.android.library.helpers.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.tormetia.android.library.helpers.log.HSNLog;

import java.io.InputStream;
import java.net.URL;

/**
 * Loads images off the main thread and keeps them in a memory cache.
 */
public class HSNImageHlpr {
	private static final String LOG_TAG = "HSNImageHlpr";
	private static LruCache<String, Bitmap> _cache = null;

	public static void init() {
		// The limit is in bytes, as sizeOf reports: 8 MB holds two 1000x1000 ARGB_8888 bitmaps of
		// 4,000,000 bytes each.
		_cache = new LruCache<String, Bitmap>(8 * 1024 * 1024) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				return value.getByteCount();
			}
		};
	}

	public static void loadImage(final ImageView view, final String url) {
		if (url == null) {
			return;
		}
		// init must have run first, or _cache is null here.
		Bitmap cached = _cache.get(url);
		if (cached != null) {
			view.setImageBitmap(cached);
			return;
		}
		// Runs on the thread pool, so images load in parallel rather than one by one.
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try (InputStream in = new URL(url).openStream()) {
					// decodeStream returns null for data it can't decode, and that result is not
					// cached.
					return BitmapFactory.decodeStream(in);
				} catch (Exception e) {
					HSNLog.logErrorMessage2(LOG_TAG, e);
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				// A failed load leaves the view's current image.
				if (bitmap != null) {
					_cache.put(url, bitmap);
					view.setImageBitmap(bitmap);
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
}

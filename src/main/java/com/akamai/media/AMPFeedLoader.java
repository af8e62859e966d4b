package com.akamai.media;

import android.os.AsyncTask;

import com.akamai.media.hls.HttpDownloader;

/**
 * Downloads a feed off the main thread and hands it to the listener on the main thread: null
 * when the download or the JSON fails.
 */
public class AMPFeedLoader extends AsyncTask<String, Void, AMPFeed> {

	public interface AMPFeedLoaderListener {
		public void feedLoaded(AMPFeed feed);
	}

	private final AMPFeedLoaderListener mListener;

	public AMPFeedLoader(AMPFeedLoaderListener listener) {
		mListener = listener;
	}

	@Override
	protected AMPFeed doInBackground(String... urls) {
		// Only the first URL is used, and a null result counts as a failed download.
		byte[] data = new HttpDownloader().loadFile(urls[0], null, false);
		AMPFeed feed = new AMPFeed();
		// The bytes are decoded with the platform's default charset.
		return data != null && feed.loadFeedFromString(new String(data)) ? feed : null;
	}

	@Override
	protected void onPostExecute(AMPFeed feed) {
		// Runs on the main thread, so the listener may touch views. It must also accept a null
		// feed.
		mListener.feedLoaded(feed);
	}
}

package com.tormetia.android.library.activities.fragments;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.AsyncTaskLoader;
import android.support.v4.content.Loader;

import com.tormetia.android.library.helpers.UrlEncodingHlpr;
import com.tormetia.android.library.helpers.api.GenHlpr;
import com.tormetia.android.library.helpers.log.HSNLog;
import com.tormetia.android.library.helpers.settings.HSNSettings;
import com.tormetia.android.library.intents.PageLayoutIntentHelper;
import com.tormetia.android.library.models.PageLayout.PageLayout;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;

/**
 * Shows the CMS page that the host's PageLayoutIntentHelper refinement names, the home page when
 * it names none.
 */
public class PageLayoutFragment extends BasePageLayoutFragement implements LoaderManager.LoaderCallbacks<PageLayout> {
	private static final String LOG_TAG = "PageLayoutFragment";
	public static final String HOME_PAGE = "home";

	@Override
	protected void getDisplayData() {
		// initLoader reuses a loader that survived a configuration change instead of downloading
		// again.
		getLoaderManager().initLoader(0, null, this);
	}

	@Override
	public Loader<PageLayout> onCreateLoader(int id, Bundle args) {
		// Read from the hosting activity's intent, so the fragment needs no arguments of its own.
		String page = new PageLayoutIntentHelper(getActivity().getIntent()).getRefinement();
		// The name is URL-encoded before ".json" is added. No refinement gives "home.json", and a
		// page named "a b" gives "a+b.json".
		return new PageLayoutLoader(getActivity(), HSNSettings.getCmsUrl()
				+ UrlEncodingHlpr.addUrlEncoding(GenHlpr.isStringEmpty(page) ? HOME_PAGE : page) + ".json");
	}

	@Override
	public void onLoadFinished(Loader<PageLayout> loader, PageLayout page) {
		// Null is the loader's failure signal, so it goes to the error callback instead of the
		// parser.
		if (page != null) {
			parsePageLayout(page);
		} else {
			getPageLayoutLoaderErrorCallback(loader).onCancel();
		}
	}

	@Override
	public void onLoaderReset(Loader<PageLayout> loader) {
	}

	/** Downloads and parses a page layout; null when either fails. */
	static class PageLayoutLoader extends AsyncTaskLoader<PageLayout> {
		private final String _url;

		PageLayoutLoader(Context context, String url) {
			super(context);
			_url = url;
		}

		@Override
		protected void onStartLoading() {
			// There is no cached result, so every start of the loader downloads again.
			forceLoad();
		}

		@Override
		public PageLayout loadInBackground() {
			try (InputStream in = new URL(_url).openStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				// read returns -1 at the end of the stream.
				for (int n; (n = in.read(buffer)) > 0; ) {
					out.write(buffer, 0, n);
				}
				// The body is decoded as UTF-8 whatever the response declares.
				return PageLayout.fromJson(out.toString("UTF-8"));
			} catch (Exception e) {
				// Any failure, whether URL, network or parse, is logged and becomes null.
				HSNLog.logErrorMessage2(LOG_TAG, e);
				return null;
			}
		}
	}
}

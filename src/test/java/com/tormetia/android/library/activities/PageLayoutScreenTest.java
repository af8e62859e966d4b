package com.tormetia.android.library.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tormetia.android.library.activities.shared.HomePageActivity;
import com.tormetia.android.library.activities.shared.PageLayoutActivity;
import com.tormetia.android.library.enumerator.PageLayoutWidgetType;
import com.tormetia.android.library.helpers.prefs.HSNPrefsPreview;
import com.tormetia.android.library.helpers.settings.HSNSettings;
import com.tormetia.android.library.intents.PageLayoutIntentHelper;
import com.tormetia.android.library.widgets.cms.BreadBox;
import com.tormetia.android.library.widgets.cms.MultiProdCarousel;
import com.tormetia.android.library.widgets.cms.SingleProdCarousel;
import com.tormetia.android.library.widgets.quiltview.QuiltView;
import com.tormetia.android.library.widgets.webview.BlankHTMLWebView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PageLayoutScreenTest {
	/**
	 * Request path to body served by the local server; a path with no entry answers 404, which the
	 * screens show as a failed download.
	 */
	private final Map<String, String> pages = new HashMap<String, String>();
	private HttpServer server;

	@Before
	public void serve() throws Exception {
		// Port 0 lets the system pick a free port, read back below to build CMS_URL.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			String page = pages.get(exchange.getRequestURI().getPath());
			byte[] body = page == null ? new byte[0] : page.getBytes(StandardCharsets.UTF_8);
			// Length -1 sends the 404 with no body; for 200 the length is the UTF-8 byte count,
			// not the character count.
			exchange.sendResponseHeaders(page == null ? 404 : 200, page == null ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(HSNSettings.CMS_URL, "http://127.0.0.1:" + server.getAddress().getPort() + "/").commit();
		// Re-reads the settings so the CMS URL just committed takes effect; it must come after the
		// commit.
		HSNSettings.init();
	}

	@After
	public void stop() {
		server.stop(0);
	}

	/**
	 * Collects every view of the type, the root included, depth first with a parent before its
	 * children; the tests index into this order.
	 */
	private static <T extends View> List<T> find(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root)) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type));
			}
		}
		return found;
	}

	/** Runs the main looper until the page's loader has answered. */
	private static View awaitPage(View root, Class<? extends View> shown) throws InterruptedException {
		// Up to 200 rounds of 20 ms, about four seconds of real time; if the view never appears,
		// get(0) throws.
		for (int i = 0; i < 200 && find(root, shown).isEmpty(); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return find(root, shown).get(0);
	}

	@Test
	public void homePageShowsItsCells() throws Exception {
		// The path is relative to the working directory, so the test must run from the project
		// root.
		pages.put("/home.json", new String(Files.readAllBytes(Paths.get("stubs/cms/home.json")), StandardCharsets.UTF_8));
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(HSNPrefsPreview.PREVIEW_DATE, "12/01/2026 10:00").commit();
		HomePageActivity activity = Robolectric.buildActivity(HomePageActivity.class).setup().get();
		View root = activity.findViewById(android.R.id.content);
		QuiltView quilt = (QuiltView) awaitPage(root, QuiltView.class);

		// One child per cell of home.json, in order, cells of an unknown type included.
		assertEquals(11, quilt.getChildCount());
		BreadBox breadBox = (BreadBox) quilt.getChildAt(0);
		ListView departments = find(breadBox, ListView.class).get(0);
		assertEquals(4, departments.getAdapter().getCount());
		assertEquals("Jewelry", ((TextView) departments.getAdapter().getView(1, null, departments)).getText().toString());
		MultiProdCarousel carousel = (MultiProdCarousel) quilt.getChildAt(1);
		List<TextView> texts = find(carousel, TextView.class);
		assertEquals("Product 1", texts.get(0).getText().toString());
		assertEquals("$11.99", texts.get(1).getText().toString());
		assertEquals("4.1", find(quilt.getChildAt(3), TextView.class).get(1).getText().toString());
		SingleProdCarousel vertical = (SingleProdCarousel) quilt.getChildAt(5);
		assertEquals(3, vertical.getChildCount());
		assertEquals("Sale", find(vertical.getChildAt(0), TextView.class).get(1).getText().toString());
		BlankHTMLWebView html = find(quilt, BlankHTMLWebView.class).get(0);
		// The preview date is appended as preview_dt, form-encoded: each slash becomes %2F, the
		// colon %3A and the space +.
		assertEquals("http://localhost:8000/promo.html?preview_dt=12%2F01%2F2026+10%3A00",
				shadowOf(html).getLastLoadedUrl());
		// a widget of an unknown type keeps its place with an empty view
		assertEquals(0, ((ViewGroup) quilt.getChildAt(10)).getChildCount());
	}

	@Test
	public void gridAndPreviewParameters() throws Exception {
		// A grid 7 units wide holding a 3x2, a 5x1, an empty 4x1 and a 2x1 of a type fromString
		// does not know.
		pages.put("/sale.json", "{\"layout\":{\"gridWidth\":7,\"cells\":["
				+ "{\"width\":3,\"height\":2,\"widget\":{\"type\":\"BlankHtml\",\"link\":{\"uri\":\"http://h/p?a=1\"}}},"
				+ "{\"width\":5,\"height\":1,\"widget\":{\"type\":\"BlankHtml\",\"link\":{\"uri\":\"http://h/q\"}}},"
				+ "{\"width\":4,\"height\":1},"
				+ "{\"width\":2,\"height\":1,\"widget\":{\"type\":\"breadbox\"}}]}}");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString(HSNPrefsPreview.PREVIEW_AB_CODE, "B").commit();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageLayoutActivity.class);
		new PageLayoutIntentHelper(intent).setRefinement("sale");
		PageLayoutActivity activity = Robolectric.buildActivity(PageLayoutActivity.class, intent).setup().get();
		QuiltView quilt = (QuiltView) awaitPage(activity.findViewById(android.R.id.content), QuiltView.class);

		// One grid unit is the screen width over gridWidth 7, in whole pixels; at 480 px wide that
		// is 68.
		int cellSize = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels / 7;
		List<BlankHTMLWebView> html = find(quilt, BlankHTMLWebView.class);
		// ab_cd is joined with & when the URL already has a query and with ? when it has none.
		assertEquals("http://h/p?a=1&ab_cd=B", shadowOf(html.get(0)).getLastLoadedUrl());
		assertEquals("http://h/q?ab_cd=B", shadowOf(html.get(1)).getLastLoadedUrl());
		FrameLayout.LayoutParams first = (FrameLayout.LayoutParams) html.get(0).getLayoutParams();
		// Cells take the first free place scanning rows from the top: the 3x2 fills columns 0 to 2
		// of rows 0 and 1.
		assertEquals(3 * cellSize, first.width);
		assertEquals(2 * cellSize, first.height);
		// 5 wide does not fit beside the first 3, so it starts the third row
		FrameLayout.LayoutParams second = (FrameLayout.LayoutParams) html.get(1).getLayoutParams();
		assertEquals(0, second.leftMargin);
		assertEquals(2 * cellSize, second.topMargin);
		// the empty 4-wide cell keeps its place beside the first, so the unknown one goes below it
		FrameLayout.LayoutParams unknown = (FrameLayout.LayoutParams) quilt.getChildAt(2).getLayoutParams();
		assertEquals(3 * cellSize, unknown.leftMargin);
		assertEquals(cellSize, unknown.topMargin);
		// A name fromString does not know gives Unknown rather than an exception.
		assertEquals(PageLayoutWidgetType.Unknown, PageLayoutWidgetType.fromString("breadbox"));
		assertEquals(PageLayoutWidgetType.ProductCardCarouselTaglineVert,
				PageLayoutWidgetType.fromString("ProductCardCarouselTaglineVert"));
	}

	@Test
	public void failedDownloadShowsRetryAndTapReloads() throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), PageLayoutActivity.class);
		PageLayoutIntentHelper helper = new PageLayoutIntentHelper(intent);
		helper.setRefinement("later");
		helper.setIsPush(true);
		helper.setPushMessageId("m7");
		helper.setPushSendDate("2026-12-02");
		// No /later.json entry exists yet, so the first load gets a 404 and shows the retry text.
		PageLayoutActivity activity = Robolectric.buildActivity(PageLayoutActivity.class, intent).setup().get();
		View root = activity.findViewById(android.R.id.content);
		TextView retry = null;
		for (int i = 0; i < 200 && retry == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
			for (TextView text : find(root, TextView.class)) {
				// Matched by prefix, as more text may follow it.
				if (text.getText().toString().startsWith("Data not avaliable")) {
					retry = text;
				}
			}
		}
		// retry stays null if the text never appeared, and this line then throws.
		assertEquals(View.VISIBLE, retry.getVisibility());
		// The message id and send date put on the intent must reach the push and tracking logs.
		assertTrue(ShadowLog.getLogsForTag("PushHlpr").get(0).msg.contains("m7"));
		assertTrue(ShadowLog.getLogsForTag("CoreMetricsHlpr").stream().anyMatch(l -> l.msg.contains("2026-12-02")));

		// Served before the tap so the reload finds a page; one empty 2x1 cell is enough for a
		// QuiltView to appear.
		pages.put("/later.json", "{\"layout\":{\"gridWidth\":2,\"cells\":[{\"width\":2,\"height\":1}]}}");
		retry.performClick();
		awaitPage(root, QuiltView.class);
		// Once the page has loaded, the retry text is hidden again.
		assertEquals(View.GONE, retry.getVisibility());
	}
}

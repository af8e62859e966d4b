/*
 * Renders a CMS page layout as a grid. onCreateView places a gray background and a loading bar
 * inside the blank fragment layout, then asks the subclass for data through getDisplayData. When a
 * PageLayout arrives, parsePageLayout sizes square cells from the usable screen width and the
 * column count, and builds a QuiltView. It then turns each cell into a patch whose view depends on
 * the widget type, and hides the loading bar. If loading is cancelled, a tappable message appears
 * that forces the loader to run again. On rotation the existing quilt is refreshed.
 */
package com.tormetia.android.library.activities.fragments;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.content.Loader;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tormetia.android.library.HSNShop;
import com.tormetia.android.library.R;
import com.tormetia.android.library.enumerator.DeviceType;
import com.tormetia.android.library.enumerator.PageLayoutWidgetType;
import com.tormetia.android.library.helpers.CoreMetricsHlpr;
import com.tormetia.android.library.helpers.UrlEncodingHlpr;
import com.tormetia.android.library.helpers.api.GenHlpr;
import com.tormetia.android.library.helpers.prefs.HSNPrefsPreview;
import com.tormetia.android.library.helpers.push.PushHlpr;
import com.tormetia.android.library.helpers.screen.HSNScreen;
import com.tormetia.android.library.intents.BaseIntentHelper;
import com.tormetia.android.library.interfaces.BaseActListener;
import com.tormetia.android.library.interfaces.ErrorCallback;
import com.tormetia.android.library.models.PageLayout.Cell;
import com.tormetia.android.library.models.PageLayout.PageLayout;
import com.tormetia.android.library.models.PageLayout.PageLayoutPatch;
import com.tormetia.android.library.widgets.LoadingProgressBar2;
import com.tormetia.android.library.widgets.cms.BreadBox;
import com.tormetia.android.library.widgets.cms.MultiProdCarousel;
import com.tormetia.android.library.widgets.cms.SingleProdCarousel;
import com.tormetia.android.library.widgets.quiltview.QuiltView;
import com.tormetia.android.library.widgets.text.SansTextView;
import com.tormetia.android.library.widgets.webview.BlankHTMLWebView;

import java.util.ArrayList;

public abstract class BasePageLayoutFragement extends BaseFragment {
	private static final String LOG_TAG = "PageLayoutActivity";
	
	/**
	 * This value becomes the top and bottom padding, in pixels, of the background layout.
	 */
	private static final int MDPI_GUTTER_MARGIN_SIZE = 1;
	private static final int MDPI_NO_RESULTS_TEXT_SIZE_2 = 25;
	/**
	 * This is the multiplier on bread box height for phones; at 1, the patch height equals the
	 * widget's bread box height.
	 */
	private static final int CELL_GUTTER_SIZE = 1;

	/**
	 * calculatParams sets these values; _gridCellSize converts a cell's height units into pixels
	 * for the carousels.
	 */
	private int _gridWidth, _gridCellSize, _numberOfColumns, _gridGutterSize;
	/**
	 * calculatParams always sets this to -1 before handing it to QuiltView.
	 */
	private int _screenHeight;
	private int _screenWidth;
	/**
	 * This is set in onAttach only when the host activity implements BaseActListener; otherwise it
	 * stays null.
	 */
	protected BaseActListener baseActListener;
	private int _mainContainerTopBottomPaddingSize = MDPI_GUTTER_MARGIN_SIZE;

	private RelativeLayout _mainLayout = null;

	/**
	 * Created on the first load cancel and reused after that; parsePageLayout hides it once data
	 * arrives.
	 */
	protected SansTextView _noResultsText = null;
	private LoadingProgressBar2 _loadingProgressBar = null;

	/**
	 * This stays null until parsePageLayout runs, and populateViews hides the loading bar only
	 * once it is set.
	 */
	private PageLayout _pageLayout = null;
	private QuiltView _quilt = null;

	private boolean _viewsAttached = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// A host that doesn't implement the interface makes the cast fail, and baseActListener
		// stays null.
		try {
			baseActListener = (BaseActListener) activity;
		} catch (ClassCastException e) {

		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Records one page view each time the fragment is created, always under the same fixed
		// page name.
		CoreMetricsHlpr.recordCoreMetricsPageView(getActivity(), "TABLETAPP|Home Page", "");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.fragment_blank, container, false);
		FrameLayout frameLayout = (FrameLayout) v.findViewById(R.id.mainlayout);

		// createBaseViews must run before getDisplayData, because it creates _mainLayout and the
		// loading bar, which parsePageLayout and the error callback both add to or hide.
		RelativeLayout relativeLayout = createBaseViews();
		frameLayout.addView(relativeLayout);

		// The subclass starts loading here; a result later reaches parsePageLayout or the error
		// callback.
		getDisplayData();

		// record push metrics when opened from a notification
		BaseIntentHelper intentHelper = new BaseIntentHelper(getActivity().getIntent());
		// The push marker is cleared once recorded, so a recreated view does not count it again.
		if (intentHelper.getIsPush()) {
			// The same send date goes to both the metrics helper and the push helper, and the push
			// helper also gets the message id.
			CoreMetricsHlpr.recordCoreMetricsPushMessage(getActivity(), intentHelper.getPushSendDate());
			PushHlpr.NotificationReceived(intentHelper.getPushSendDate(), intentHelper.getPushMessageId());
			intentHelper.setIsPush(false);
		}

		return v;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// The screen helper is told about the change first, then the existing quilt refreshes;
		// cell sizes are recomputed only in calculatParams, not here.
		HSNScreen.onConfigurationChanged();

		showRotatedLayout();
	}

	protected abstract void getDisplayData();

	protected RelativeLayout createBaseViews() {
		// create view, this one rules them all
		RelativeLayout backgroundLayout = new RelativeLayout(getActivity());
		// An opaque gray backdrop with one pixel of padding at top and bottom; with clipping off,
		// children may draw outside its bounds.
		backgroundLayout.setBackgroundColor(0xffCACACA);
		backgroundLayout.setClipChildren(false);
		backgroundLayout.setPadding(0, _mainContainerTopBottomPaddingSize, 0, _mainContainerTopBottomPaddingSize);
		// Content may also draw into the padding area.
		backgroundLayout.setClipToPadding(false);

		// create base layout
		_mainLayout = new RelativeLayout(getActivity());
		// The inner layout is transparent, so the gray backdrop shows through between patches.
		_mainLayout.setBackgroundColor(0x00000000);
		_mainLayout.setClipChildren(false);
		RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		backgroundLayout.addView(_mainLayout, relParams);

		// The bar is added to _mainLayout, so _mainLayout must already exist; bringToFront keeps
		// it above anything added earlier.
		addLoadingAnimation();
		_loadingProgressBar.bringToFront();

		return backgroundLayout;
	}

	/**
	 * Expects createBaseViews to have run and page to carry a layout; a grid width of zero makes
	 * calculatParams divide by zero.
	 */
	protected void parsePageLayout(PageLayout page) {

		if (_noResultsText != null) {
			_noResultsText.setVisibility(View.GONE);
		}

		_pageLayout = page;

		// Calculate grid dimensions
		_numberOfColumns = _pageLayout.getLayout().getGridWidth();
		// Cell size and gutter must be known before the QuiltView is built, because its
		// constructor takes them.
		calculatParams();

		// create
		_quilt = new QuiltView(getActivity(), true, _numberOfColumns, _screenWidth, _screenHeight, _gridCellSize,
				_gridGutterSize);
		_quilt.setChildPadding(4);
		// Gutters pad the left and right sides only, which centers the columns inside the screen
		// width.
		_quilt.setPadding(_gridGutterSize, 0, _gridGutterSize, 0);
		_mainLayout.addView(_quilt);

		// nested views
		createCellLayout();
		populateViews();
	}

	protected void populateViews() {
		// Moves the bar above the newly added quilt, and hides it only when a layout is present.
		_loadingProgressBar.bringToFront();

		if (_pageLayout != null) {
			_loadingProgressBar.setVisibility(View.GONE);
		}
	}

	protected void showRotatedLayout() {
		if (_quilt != null) {
			_quilt.refresh();
		}
	}

	/**
	 * Makes one patch per cell, in cell order. A cell with no widget, no type, or a type that
	 * falls to the default branch still gets a patch with its height and width, but no view.
	 */
	protected void createCellLayout() {
		ArrayList<PageLayoutPatch> patches = new ArrayList<PageLayoutPatch>();

		// the second layer is where we use the layout object retrieved from the
		// web service
		for (Cell currentCell : _pageLayout.getLayout().getCells()) {

			// create quilt view
			PageLayoutPatch currentPatch = new PageLayoutPatch();
			currentPatch.setHeight(currentCell.getHeight());
			currentPatch.setWidth(currentCell.getWidth());

			if (currentCell.getWidget() != null && currentCell.getWidget().getType() != null) {
				// fromString maps the type text to an enum; several carousel variants share each
				// handler.
				switch (PageLayoutWidgetType.fromString(currentCell.getWidget().getType())) {
					case BreadBox:
						handleBreadBox(currentPatch, currentCell);
						break;
					case ProductCardCarouselPrice:
					case ProductCardCarouselTagLine:
					case ProductCardCarouselRating:
						handleMultiProductCarousel(currentPatch, currentCell);
						break;
					case ProductCardCarouselRatingVert:
					case ProductCardCarouselPromoBadgeVert:
					case ProductCardCarouselPriceVert:
					case ProductCardCarouselTagLineVert:
					case ProductCardCarouselTaglineVert:
						handleVerticalProductCarousel(currentPatch, currentCell);
						break;
					case Unknown:
						handleUnknownWidgetType(currentPatch, currentCell);
						break;
					case BlankHtml:
						handleBlankHtml(currentPatch, currentCell);
						break;
					default:

						break;

				}
			}

			// add the view to master list
			patches.add(currentPatch);
		}

		// All patches are handed to the quilt in one call, after the loop finishes.
		_quilt.addPatchViews(patches);
	}

	/**
	 * The web view fills its patch. A preview date is appended first and an A/B code second; for
	 * example, "/page" becomes "/page?preview_dt=D&ab_cd=A", because the second check already sees
	 * the "?".
	 */
	protected void handleBlankHtml(PageLayoutPatch currentPatch, Cell currentCell) {
		final BlankHTMLWebView blankHTMLWebView = new BlankHTMLWebView(getActivity(), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		currentPatch.setView(blankHTMLWebView);

		// Both preview values are read once per cell, before any link is known.
		String previewDt = HSNPrefsPreview.getPageLayoutPreviewDateString();
		String previewAbCrd = HSNPrefsPreview.getPreviewABCode();

		// Without a widget link, the web view stays in place but loads nothing.
		if (currentCell != null && currentCell.getWidget() != null && currentCell.getWidget().getLink() != null) {
			String link = currentCell.getWidget().getLink().getUri();

			if (!GenHlpr.isStringEmpty(previewDt) && !GenHlpr.isStringEmpty(link)) {
				// fixes urls that already have the query string ? in them
				String injectTxt = "%s&preview_dt=%s";
				if (!link.contains("?")) {
					injectTxt = "%s?preview_dt=%s";
				}

				// Only the appended value is URL-encoded; the link itself is left unchanged.
				link = String.format(injectTxt, link, UrlEncodingHlpr.addUrlEncoding(previewDt));
			}

			if (!GenHlpr.isStringEmpty(previewAbCrd) && !GenHlpr.isStringEmpty(link)) {
				// fixes urls that already have the query string ? in them
				String injectTxt = "%s&ab_cd=%s";
				if (!link.contains("?")) {
					injectTxt = "%s?ab_cd=%s";
				}

				link = String.format(injectTxt, link, UrlEncodingHlpr.addUrlEncoding(previewAbCrd));
			}

			blankHTMLWebView.loadUrl(link);
		}
	}

	/**
	 * Height in pixels is the cell's height units times _gridCellSize; for example, 2 units at 154
	 * px per cell gives 308.
	 */
	protected void handleMultiProductCarousel(PageLayoutPatch currentPatch, Cell currentCell) {
		final MultiProdCarousel multiProdCarousel = new MultiProdCarousel(getActivity(), currentCell.getWidget(),
				_pageLayout.getLayout().getPageTheme(), (currentCell.getHeight() * _gridCellSize));
		currentPatch.setView(multiProdCarousel);
		multiProdCarousel.DisplayMultiProdCarousel();
	}

	protected void handleVerticalProductCarousel(PageLayoutPatch currentPatch, Cell currentCell) {
		final SingleProdCarousel singleProdCarousel = new SingleProdCarousel(getActivity(), currentCell.getWidget(),
				_pageLayout.getLayout().getPageTheme(), (currentCell.getHeight() * _gridCellSize));
		currentPatch.setView(singleProdCarousel);
		singleProdCarousel.DisplaySingleProdCarousel();
	}

	/**
	 * On phones, the patch height is replaced by the widget's bread box height times
	 * CELL_GUTTER_SIZE; other device types keep the cell's own height.
	 */
	protected void handleBreadBox(PageLayoutPatch currentPatch, Cell currentCell) {
		final BreadBox breadbox = new BreadBox(getActivity(), currentCell.getWidget(), _pageLayout.getLayout()
				.getPageTheme());
		if (HSNShop.getDeviceType() == DeviceType.Phone) {
			currentPatch.setHeight(currentCell.getWidget().getBreadBoxHeight()
					* CELL_GUTTER_SIZE);
		}
		currentPatch.setView(breadbox);
		breadbox.DisplayBreadBox();
	}

	/**
	 * An empty placeholder keeps the cell's space in the grid.
	 */
	protected void handleUnknownWidgetType(PageLayoutPatch currentPatch, Cell currentCell) {
		RelativeLayout relativeLayout = new RelativeLayout(
				getActivity());
		currentPatch.setView(relativeLayout);
	}

	/**
	 * For example, a usable width of 1080 with 7 columns gives cells of 154. That uses 1078
	 * pixels, leaving 2, so the gutter is 1 on each side and the grid width is 1078. An odd
	 * leftover loses one pixel to integer division.
	 */
	protected void calculatParams() {
		// Re-initializes the screen helper so the usable width reflects the current orientation.
		HSNScreen.init();
		_screenWidth = HSNScreen.getUsableDisplayWidth2();
		_screenHeight = -1;

		_gridCellSize = _screenWidth / _numberOfColumns;
		// leftover width is split evenly between both sides
		_gridGutterSize = (_screenWidth - (_numberOfColumns * _gridCellSize)) / 2;

		_gridWidth = _screenWidth - (_gridGutterSize * 2);
	}

	/**
	 * The bar fills _mainLayout, so it covers the grid area while loading.
	 */
	protected void addLoadingAnimation() {
		_loadingProgressBar = new LoadingProgressBar2(getActivity());
		_mainLayout.addView(_loadingProgressBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
	}
	
	/**
	 * The returned callback binds the given loader; both tapping the message and onTryAgain force
	 * that same loader to run again.
	 */
	protected ErrorCallback getPageLayoutLoaderErrorCallback(final Loader<?> cmsPageLoader) {

		return new ErrorCallback() {
			@Override
			public void onCancel() {
				// The message view is built only once, and later cancels just show it again.
				if (_noResultsText == null) {
					_noResultsText = new SansTextView(getActivity(), true);
					_noResultsText.setText("Data not avaliable. Tab here to try reload.");
					_noResultsText.setTextSize(MDPI_NO_RESULTS_TEXT_SIZE_2);
					_noResultsText.setTextColor(0xff000000);
					_noResultsText.setGravity(Gravity.CENTER);

					_noResultsText.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							cmsPageLoader.forceLoad();
						}
					});

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				            LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
					params.gravity = Gravity.CENTER;
					_mainLayout.addView(_noResultsText, params);
				}

				// Shows the message and hides the loading bar; parsePageLayout hides the message
				// again if data arrives later.
				_noResultsText.setVisibility(View.VISIBLE);
				_loadingProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onTryAgain() {
				// Reloads straight away without showing the message.
				cmsPageLoader.forceLoad();
			}

		};
	}
}

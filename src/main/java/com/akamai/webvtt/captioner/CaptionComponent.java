package com.akamai.webvtt.captioner;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import java.util.List;

/**
 * The view that shows captions over the player, each for its duration, at the bottom of the
 * picture.
 */
public class CaptionComponent extends FrameLayout {
	private final int mCaptionFormat;
	private final CCTextView mTextView;
	/**
	 * Bound to the main looper, so the hide always runs on the UI thread.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			mTextView.setVisibility(View.INVISIBLE);
		}
	};

	public CaptionComponent(Context context, int captionFormat) {
		super(context);
		mCaptionFormat = captionFormat;
		mTextView = new CCTextView(context);
		mTextView.setTextColor(Color.WHITE);
		// White text on a mostly opaque black box: alpha 0xC0 is 192 of 255, about 75%.
		mTextView.setBackgroundColor(0xC0000000);
		mTextView.setGravity(Gravity.CENTER);
		// Hidden until the first caption arrives.
		mTextView.setVisibility(View.INVISIBLE);
		addView(mTextView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
				Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
	}

	/** The caption format the component was made for. */
	public int getCaptionFormat() {
		return mCaptionFormat;
	}

	public void showCaptionText(String text, int durationMs) {
		mTextView.setText(text);
		show(durationMs);
	}

	/** Shows the lines revealed like a typewriter. */
	public void showAnimatedCaptionText(List<String> lines, int durationMs, int unused) {
		mTextView.setTypewriterText(TextUtils.join("\n", lines));
		show(durationMs);
	}

	private void show(int durationMs) {
		// Dropping the pending hide first lets a new caption run its full duration. Otherwise it
		// would vanish when the earlier caption's timer fires.
		mHandler.removeCallbacks(mHide);
		mTextView.setVisibility(View.VISIBLE);
		// A zero or negative duration hides the caption at the looper's next turn.
		mHandler.postDelayed(mHide, durationMs);
	}
}

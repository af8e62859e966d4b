/*
 * Reveals caption text one character at a time: setTypewriterText stores the full text and a start
 * time, and each onDraw derives from the elapsed uptime how many leading characters to show, sets
 * that prefix and schedules the next redraw until the whole text is shown.
 */
package com.akamai.webvtt.captioner;

import android.content.Context;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

public class CCTextView extends TextView {
  /**
   * Milliseconds per revealed character, and also the delay before each scheduled redraw.
   */
  private static final int TEXT_CHARACTER_DELAY = 20;
  private long mLastTime;
  private CharSequence mText;

  public CCTextView(Context context) {
    super(context);
  }

  public CCTextView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CCTextView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  public void setTypewriterText(CharSequence text) {
    mText = text;
    if (mText != null) {
      mLastTime = SystemClock.uptimeMillis();
      if (text.length() > 0)
        setText(mText.subSequence(0, 1));
    }
  }

  @Override
  public void onDraw(Canvas canvas) {
    long time = SystemClock.uptimeMillis();
    long delta = time - mLastTime;

    if (mText != null) {
      // For example, 130 ms after setTypewriterText gives 6 characters; under 20 ms gives 0, which
      // is raised to 1 so the first character always shows.
      int numCharacters = (int) (delta / TEXT_CHARACTER_DELAY);
      if (numCharacters == 0)
        numCharacters = 1;
      // At exactly the full length one more redraw is still scheduled; that pass exceeds the
      // length, sets the whole text and stops rescheduling.
      if (numCharacters <= mText.length()) {
        CharSequence subtext = mText.subSequence(0, numCharacters);
        setText(subtext, BufferType.SPANNABLE);
        postInvalidateDelayed(TEXT_CHARACTER_DELAY);
      } else {
        setText(mText, BufferType.SPANNABLE);
      }
    }
    super.onDraw(canvas);
  }
}

package com.akamai.media;

import android.content.Context;

/**
 * Stand-in for the player of this mode: its engine, the native basic player, was a native library
 * that is not in the project and can't be loaded, so this plays through the MediaCodec path.
 */
public class VideoPlayerViewNativeBasic extends VideoPlayerViewHardwareAdvanced {

	public VideoPlayerViewNativeBasic(Context context) {
		super(context);
	}
}

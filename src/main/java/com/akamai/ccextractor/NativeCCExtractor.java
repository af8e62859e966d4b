package com.akamai.ccextractor;

import com.akamai.utils.CpuSupport;

import java.nio.ByteBuffer;

public class NativeCCExtractor {

    /**
     * Used to check for native library avaliablity.
     */
    private static boolean mIsLibraryLoaded;

    static {
        mIsLibraryLoaded = false;

        // The library is loaded only when CpuSupport allows native code; a failed load is caught
        // so the class still loads and reports false.
        try {
            if (CpuSupport.CanUseNative()) {
                System.loadLibrary("captioningExtractor");
                mIsLibraryLoaded = true;
            }
        } catch (UnsatisfiedLinkError e) {
            mIsLibraryLoaded = false;
        }
    }

    public static boolean CanUseNative() {
        return mIsLibraryLoaded;
    }

    /**
     * Returns the serialized subtitle records that CaptioningWrapper reads in 520-byte steps.
     */
    public native byte[] parse608(ByteBuffer inData);

}

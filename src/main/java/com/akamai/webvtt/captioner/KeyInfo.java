/*
 * Pairs key bytes with initialization-vector bytes; the constructor stores the given arrays and
 * the getters return them.
 */
package com.akamai.webvtt.captioner;

public class KeyInfo {
    private byte[] mKeyData;
    private byte[] mInitVector;

    public KeyInfo(byte[] keyData, byte[] initVector) {
        mKeyData = keyData;
        mInitVector = initVector;
    }

    public byte[] getKeyData() {
        return mKeyData;
    }

    public byte[] getIV() {
        return mInitVector;
    }
}

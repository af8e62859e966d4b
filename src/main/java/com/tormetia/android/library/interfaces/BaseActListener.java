package com.tormetia.android.library.interfaces;

/**
 * Marks the activities that host the library's fragments.
 */
public interface BaseActListener {
}

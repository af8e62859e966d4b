package com.tormetia.android.library.activities.fragments;

import android.support.v4.app.Fragment;

/**
 * Common base for the library's fragments; it adds nothing to Fragment.
 */
public abstract class BaseFragment extends Fragment {
}

package com.tormetia.android.library.activities.phone;

import com.tormetia.android.library.activities.BaseActivity;

/**
 * Adds nothing to BaseActivity.
 */
public class ProductZoomImageAct extends BaseActivity {
}

package com.tormetia.android.library.activities.shared;

import com.tormetia.android.library.activities.BaseActivity;

/**
 * Adds nothing to BaseActivity.
 */
public class BrandsListAct extends BaseActivity {
}

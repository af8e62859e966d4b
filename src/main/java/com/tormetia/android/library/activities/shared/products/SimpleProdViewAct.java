package com.tormetia.android.library.activities.shared.products;

import com.tormetia.android.library.activities.BaseActivity;

/**
 * Adds nothing to BaseActivity.
 */
public class SimpleProdViewAct extends BaseActivity {
}

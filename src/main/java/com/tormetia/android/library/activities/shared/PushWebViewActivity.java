package com.tormetia.android.library.activities.shared;

/**
 * The web view screen a push message opens.
 */
public class PushWebViewActivity extends WebViewAct {
}

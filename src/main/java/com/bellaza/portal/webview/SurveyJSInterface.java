package com.bellaza.portal.webview;

import android.app.Activity;
import android.webkit.WebView;

/**
 * Object published to the survey pages as "AskJS". The survey pages call none of its methods.
 */
public final class SurveyJSInterface {
	public SurveyJSInterface(WebView webView, Activity activity) {
	}
}

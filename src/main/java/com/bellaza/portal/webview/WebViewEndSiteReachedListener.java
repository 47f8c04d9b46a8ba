package com.bellaza.portal.webview;

/**
 * Told by SurveyWebViewClient when the survey's end page has been loaded.
 */
public interface WebViewEndSiteReachedListener {
	void onEndSiteReached();
}

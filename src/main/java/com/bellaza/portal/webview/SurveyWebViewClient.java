package com.bellaza.portal.webview;

import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.bellaza.portal.ProfilerSurveyActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the survey's links inside the web view, shows it once a page is loaded and tells the
 * registered listeners when the survey's end page is reached.
 */
public final class SurveyWebViewClient extends WebViewClient {
	private final ProfilerSurveyActivity mActivity;
	private final List<WebViewEndSiteReachedListener> mListeners = new ArrayList<WebViewEndSiteReachedListener>();

	public SurveyWebViewClient(ProfilerSurveyActivity activity) {
		mActivity = activity;
	}

	public void registerEndSiteListener(WebViewEndSiteReachedListener listener) {
		mListeners.add(listener);
	}

	public void clearAllEndSiteListener() {
		mListeners.clear();
	}

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		mActivity.showWebView();
		if (isEndPage(url)) {
			// A copy: a listener may clear the list while it is told.
			for (WebViewEndSiteReachedListener listener : new ArrayList<WebViewEndSiteReachedListener>(mListeners)) {
				listener.onEndSiteReached();
			}
		}
	}

	/** True when the URL's last path segment is "start". */
	public static boolean isStartPage(String url) {
		return "start".equals(lastSegment(url));
	}

	/** True when the URL's last path segment is "end". */
	public static boolean isEndPage(String url) {
		return "end".equals(lastSegment(url));
	}

	private static String lastSegment(String url) {
		return url == null ? null : Uri.parse(url).getLastPathSegment();
	}
}

package com.bellaza.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.webkit.WebView;

import com.bellaza.portal.api.BellaZaUtils.APIActions;
import com.bellaza.portal.dialogs.WebViewDialog;

import org.junit.Test;

/** FAQ, imprint and privacy, about and the local licences page. */
public class DialogsTest extends PortalTest {

	private static DialogFragment open(MainActivity main, int menuItem, String tag) {
		shadowOf(main).clickMenuItem(menuItem);
		idle();
		return (DialogFragment) main.getFragmentManager().findFragmentByTag(tag);
	}

	private static String shown(WebView webView) {
		return shadowOf(webView).getLastLoadDataWithBaseURL().data;
	}

	@Test
	public void faqShowsTheCachedTextAndFileLinksSwitchPage() throws Exception {
		MainActivity main = login(ANNA, "anna1234");
		WebViewDialog faq = (WebViewDialog) open(main, R.id.menu_faq, "faq");
		assertFalse(api().isRequestRunning(APIActions.Info));
		assertTrue(shown(faq.getWebView()).contains("Häufige Fragen"));

		WebView webView = faq.getWebView();
		assertTrue("the page stays", shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "file:///android_asset/imprint"));
		assertTrue(shown(webView).contains("Example Corp"));

		assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "https://www.example.com/"));
		Intent browser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/", browser.getDataString());
	}

	@Test
	public void withNothingCachedThePageIsFetched() throws Exception {
		MainActivity main = login(ANNA, "anna1234");
		api().getSharedPreferencesAssetsEditor().remove("privacy").commit();

		WebViewDialog privacy = (WebViewDialog) open(main, R.id.menu_privacy, "privacy");
		await(APIActions.Info);

		assertTrue(shown(privacy.getWebView()).contains("Ihre Daten"));
		assertEquals("the panelist's data stays", "1250", api().getJsonOverallResponse().getBasics().getPointsAsString());
	}

	@Test
	public void aboutShowsTheAppVersion() throws Exception {
		MainActivity main = login(ANNA, "anna1234");

		AlertDialog about = (AlertDialog) open(main, R.id.menu_about, "about").getDialog();

		assertTrue(shadowOf(about).getMessage().toString().contains("Version: 1.0"));
	}

	@Test
	public void licencesShowTheLocalPage() throws Exception {
		MainActivity main = login(ANNA, "anna1234");

		AlertDialog licenses = (AlertDialog) open(main, R.id.menu_licenses, "licenses").getDialog();

		assertTrue(shown((WebView) licenses.findViewById(R.id.basicWebViewDialogWebview)).contains("Volley"));
	}
}

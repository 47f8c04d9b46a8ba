/*
 * Opens the profiler "Beruf" from the main screen's profilers page and drives its WebView through
 * Robolectric's ShadowWebView, which loads no pages. The tests therefore call the web view
 * client's callbacks and fill the history by hand. They check that reaching the end URL finishes
 * the activity with RESULT_SURVEY_DONE and that the main screen reloads on it. They also check how
 * back steps through survey pages and what the reload and open-in-browser menu items do.
 */
package com.bellaza.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.bellaza.portal.api.BellaZaUtils.APIActions;
import com.bellaza.portal.viewpager.SectionsPagerAdapter;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowWebView;

/** The survey screen, for surveys and profilers alike. */
public class SurveyScreenTest extends PortalTest {
	private MainActivity main;

	/** Starts the profiler "Beruf" from the profilers page, as the main screen does. */
	private ProfilerSurveyActivity openProfiler() throws Exception {
		main = login(ANNA, "anna1234");
		ViewPager pager = (ViewPager) main.findViewById(R.id.pager);
		// Page 2 holds the profilers; idling lets its fragment create the view read below.
		pager.setCurrentItem(2);
		idle();
		ListView list = (ListView) ((SectionsPagerAdapter) pager.getAdapter())
				.getItem(2).getView().findViewById(android.R.id.list);
		// Row 0 is built through the adapter and its start button clicked; that row is the
		// profiler "Beruf".
		list.getAdapter().getView(0, null, list).findViewById(R.id.btnStartProfiler).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		shadowOf(main).getNextStartedActivity();
		return start(started.intent);
	}

	private static ShadowWebView web(Activity survey) {
		return shadowOf((WebView) survey.findViewById(R.id.wvSurvey));
	}

	@Test
	public void endPageFinishesTheSurveyAndTheMainScreenReloads() throws Exception {
		ProfilerSurveyActivity survey = openProfiler();
		WebView webView = (WebView) survey.findViewById(R.id.wvSurvey);
		assertEquals("Beruf", survey.getTitle());
		assertTrue(web(survey).getLastLoadedUrl().endsWith("/survey/12/start"));

		// the web view tells its client as each page is loaded
		String start = web(survey).getLastLoadedUrl();
		// ShadowWebView does not call the client itself, so each page load is reported by hand.
		web(survey).getWebViewClient().onPageFinished(webView, start);
		assertEquals(View.VISIBLE, webView.getVisibility());
		assertFalse(survey.isFinishing());

		// The same URL with /end in place of /start counts as the survey's end page.
		web(survey).getWebViewClient().onPageFinished(webView, start.replace("/start", "/end"));
		assertTrue(survey.isFinishing());
		assertEquals(ProfilerSurveyActivity.RESULT_SURVEY_DONE, shadowOf(survey).getResultCode());

		// The test expects a full reload to change the token, so a new token shows that the reload
		// ran.
		String token = api().getToken();
		shadowOf(main).receiveResult(new Intent(main, ProfilerSurveyActivity.class), ProfilerSurveyActivity.RESULT_SURVEY_DONE, null);
		await(APIActions.All);
		assertNotEquals(token, api().getToken());
	}

	@Test
	public void backStaysInsideTheSurveyUntilItsStartPage() throws Exception {
		ProfilerSurveyActivity survey = openProfiler();
		String start = web(survey).getLastLoadedUrl();
		// History becomes start, page1, page2, with page2 current.
		web(survey).pushEntryToHistory(start);
		web(survey).pushEntryToHistory(start.replace("/start", "/page1"));
		web(survey).pushEntryToHistory(start.replace("/start", "/page2"));

		// From page2, back goes one page back inside the web view instead of leaving.
		survey.onBackPressed();
		assertEquals(1, web(survey).getGoBackInvocations());
		assertFalse(survey.isFinishing());

		// From page1 the page before is the start page, so back finishes the activity instead of
		// going back, and the count stays 1.
		survey.onBackPressed();
		assertEquals("the page before is the start page", 1, web(survey).getGoBackInvocations());
		assertTrue(survey.isFinishing());
	}

	@Test
	public void menuReloadsAndOpensInTheBrowser() throws Exception {
		ProfilerSurveyActivity survey = openProfiler();
		String url = web(survey).getLastLoadedUrl();

		shadowOf(survey).clickMenuItem(R.id.menu_reload);
		assertEquals(1, web(survey).getReloadInvocations());

		shadowOf(survey).clickMenuItem(R.id.menu_openInBrowser);
		// Opening in the browser first asks for confirmation; the positive button starts an
		// ACTION_VIEW intent for the current URL.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent browser = shadowOf(survey).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(url, browser.getDataString());
	}
}

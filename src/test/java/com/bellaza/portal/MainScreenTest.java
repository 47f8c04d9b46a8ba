package com.bellaza.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellaza.portal.api.BellaZaUtils.APIActions;
import com.bellaza.portal.fragments.MenuListFragment;
import com.bellaza.portal.viewpager.SectionsPagerAdapter;
import com.bellaza.portal.viewpager.fragments.OverviewFragment;
import com.bellaza.portal.viewpager.fragments.PointsListFragment;
import com.bellaza.portal.viewpager.fragments.ProfilersListFragment;
import com.bellaza.portal.viewpager.fragments.StudiesListFragment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;

/** Main screen, its pages and reload. */
public class MainScreenTest extends PortalTest {

	private static ViewPager pager(MainActivity main) {
		return (ViewPager) main.findViewById(R.id.pager);
	}

	private static View page(MainActivity main, int index) {
		ViewPager pager = pager(main);
		pager.setCurrentItem(index);
		idle();
		return ((SectionsPagerAdapter) pager.getAdapter()).getItem(index).getView();
	}

	/** Row i of a list page, bound as the list binds it. */
	private static View row(MainActivity main, int page, int i) {
		ListView list = (ListView) page(main, page).findViewById(android.R.id.list);
		return list.getAdapter().getView(i, null, list);
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void overviewAndMenuShowThePanelist() throws Exception {
		MainActivity main = login(ANNA, "anna1234");

		View overview = page(main, 0);
		View menu = main.getSupportFragmentManager().findFragmentById(R.id.menu_fragment).getView();
		for (View header : new View[] {overview, menu}) {
			assertEquals("Anna", text(header, R.id.txtPanelistFirstName));
			assertEquals("Muster", text(header, R.id.txtPanelistName));
			assertEquals("1250 Punkte", text(header, R.id.txtPanelistPoints));
			assertEquals("Mitglied seit January 2014", text(header, R.id.txtPanelistMemberSince));
		}
		assertTrue(text(overview, R.id.txtLastUpdate).matches(".*\\d.*"));

		ListAdapter items = ((ListView) menu.findViewById(android.R.id.list)).getAdapter();
		String[] expected = {"Umfragen 4", "Profile 3", "Punkte 1250", "Stammdaten ", "Kontakt "};
		for (int i = 0; i < expected.length; i++) {
			View item = items.getView(i, null, null);
			assertEquals(expected[i], text(item, R.id.txtLabel) + " " + text(item, R.id.txtCount));
		}

		String[] titles = {"Übersicht", "Umfragen", "Profile", "Punkte"};
		for (int i = 0; i < titles.length; i++) {
			assertEquals(titles[i], pager(main).getAdapter().getPageTitle(i));
		}
	}

	@Test
	public void menuItemShowsItsPage() throws Exception {
		MainActivity main = login(ANNA, "anna1234");
		ListView items = (ListView) main.getSupportFragmentManager().findFragmentById(R.id.menu_fragment)
				.getView().findViewById(android.R.id.list);

		items.performItemClick(null, 2, 2);
		assertEquals(3, pager(main).getCurrentItem());
		items.performItemClick(null, 0, 0);
		assertEquals(1, pager(main).getCurrentItem());
	}

	@Test
	public void surveysListShowsOpenSurveysByEnd() throws Exception {
		MainActivity main = login(ANNA, "anna1234");

		ListAdapter surveys = ((ListFragment) ((SectionsPagerAdapter) pager(main).getAdapter()).getItem(1)).getListAdapter();
		assertEquals("the done survey is left out", 3, surveys.getCount());
		String[][] expected = {
				{"Autokauf", "Beendet", "Starten (30 Punkte)"},
				{"Mediennutzung", "Nur noch heute", "Starten (80 Punkte)"},
				{"Einkaufsgewohnheiten", "Noch 5 Tage", "Starten (50 Punkte)"}};
		for (int i = 0; i < expected.length; i++) {
			View row = row(main, 1, i);
			assertEquals(expected[i][0], text(row, R.id.txtStudiesLabel));
			assertEquals(expected[i][1], text(row, R.id.txtStudiesEnd));
			assertEquals(expected[i][2], text(row, R.id.btnStartStudy));
			assertEquals(View.VISIBLE, row.findViewById(R.id.ivSurveyCompatPC).getVisibility());
			assertEquals(i == 1 ? View.GONE : View.VISIBLE, row.findViewById(R.id.ivSurveyCompatSmartphone).getVisibility());
		}
	}

	@Test
	public void startButtonOpensTheSurveyAndAsksForNonMobileOnes() throws Exception {
		MainActivity main = login(ANNA, "anna1234");

		row(main, 1, 2).findViewById(R.id.btnStartStudy).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ProfilerSurveyActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(4, started.requestCode);
		assertEquals("Einkaufsgewohnheiten", started.intent.getStringExtra("title"));
		assertTrue(started.intent.getStringExtra("url").matches("http://127\\.0\\.0\\.1:\\d+/survey/1/start"));

		row(main, 1, 1).findViewById(R.id.btnStartStudy).performClick();
		assertNull("a non-mobile survey asks first", shadowOf(main).getNextStartedActivityForResult());
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(main.getString(R.string.mobile_ad_message_choose), shadowOf(ask).getMessage());
		ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("Mediennutzung", shadowOf(main).getNextStartedActivityForResult().intent.getStringExtra("title"));
	}

	@Test
	public void panelWithoutNonMobileSurveysOnlyTells() throws Exception {
		FragmentLoginActivity screen = tryLogin(BEN, "ben12345");
		((Spinner) screen.findViewById(R.id.spPanel)).setSelection(2);
		click(screen, R.id.sign_in_button);
		await(APIActions.Login);
		MainActivity main = next(screen);

		View row = row(main, 1, 1);
		assertEquals("Mediennutzung", text(row, R.id.txtStudiesLabel));
		row.findViewById(R.id.btnStartStudy).performClick();

		assertEquals(main.getString(R.string.mobile_ad_message_nomobile),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(main).getNextStartedActivityForResult());
	}

	@Test
	public void profilersListByNameWithItsButtons() throws Exception {
		MainActivity main = login(ANNA, "anna1234");

		String[][] expected = {
				{"Beruf", "Ausfüllen (20 Punkte)"},
				{"Freizeit", "Ausfüllen (15 Punkte)"},
				{"Haushalt", "Bereits ausgefüllt"}};
		for (int i = 0; i < expected.length; i++) {
			View row = row(main, 2, i);
			assertEquals(expected[i][0], text(row, R.id.txtProfilersLabel));
			assertEquals(expected[i][1], text(row, R.id.btnStartProfiler));
		}

		row(main, 2, 1).findViewById(R.id.btnStartProfiler).performClick();
		IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(4, started.requestCode);
		assertEquals("Freizeit", started.intent.getStringExtra("title"));

		((Button) page(main, 2).findViewById(R.id.btnContact)).performClick();
		assertEquals(ContactActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void pointsRowsShowDateLabelAndWholePoints() throws Exception {
		MainActivity main = login(ANNA, "anna1234");

		String[][] expected = {{"15.11.2023", "Umfrage Reiseverhalten", "100"}, {"26.11.2023", "Profil Haushalt", "10"}};
		for (int i = 0; i < expected.length; i++) {
			View row = row(main, 3, i);
			assertEquals(expected[i][0], text(row, R.id.txtDate));
			assertEquals(expected[i][1], text(row, R.id.txtLabel));
			assertEquals(expected[i][2], text(row, R.id.txtPoints));
		}
	}

	@Test
	public void reloadRefreshesTheOverviewsLastUpdate() throws Exception {
		login(ANNA, "anna1234");
		// still fresh, so the screen starts without a reload
		api().getSharedPreferencesEditor().putLong("lastupdate", System.currentTimeMillis() - 20 * 60000).commit();
		MainActivity main = start(new Intent(app, MainActivity.class));
		String before = text(page(main, 0), R.id.txtLastUpdate);

		shadowOf(main).clickMenuItem(R.id.menu_reload);
		await(APIActions.All);

		assertNotEquals(before, text(page(main, 0), R.id.txtLastUpdate));
	}

	@Test
	public void staleDataReloadsWhenTheScreenStarts() throws Exception {
		login(ANNA, "anna1234");
		String token = api().getToken();
		api().getSharedPreferencesEditor().putLong("lastupdate", -1).commit();

		start(new Intent(app, MainActivity.class));
		await(APIActions.All);

		assertTrue(api().isDataStillValid());
		assertTrue(!token.equals(api().getToken()));
		assertNotNull(api().getJsonOverallResponse());
	}

	@Test
	public void pagesMadeBeforeTheDataIsLoadedFillWhenItArrives() throws Exception {
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Fragment[] pages = {new MenuListFragment(), new OverviewFragment(), new StudiesListFragment(),
				new ProfilersListFragment(), new PointsListFragment()};
		FragmentTransaction adding = host.getSupportFragmentManager().beginTransaction();
		for (Fragment page : pages) {
			adding.add(android.R.id.content, page);
		}
		adding.commitNow();

		tryLogin(ANNA, "anna1234");
		api().notifyFragmentsAboutOverallJsonChanges();

		assertEquals("1250 Punkte", text(pages[0].getView(), R.id.txtPanelistPoints));
		assertEquals("1250 Punkte", text(pages[1].getView(), R.id.txtPanelistPoints));
		for (int i = 2; i < pages.length; i++) {
			assertNotEquals(0, ((ListFragment) pages[i]).getListAdapter().getCount());
		}
	}
}

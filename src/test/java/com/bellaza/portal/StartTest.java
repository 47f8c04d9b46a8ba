/*
 * Checks what the launcher shows on a fresh install, and how rerunning Application.onCreate, as a
 * process restart does, treats a stored session. With the stored API level unchanged, the token
 * and cached MD1 survive and MainActivity stays open. Once the stored level is set to 5, the token
 * and cached overall response are dropped, level 6 is stored, and the launcher leads to the login
 * screen.
 */
package com.bellaza.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.bellaza.portal.fragments.LoginLoginFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start: the process and the launcher activity. */
public class StartTest extends PortalTest {

	@Test
	public void freshInstallShowsTheLogin() throws Exception {
		FragmentLoginActivity screen = launch();

		assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof LoginLoginFragment);
	}

	@Test
	public void restartKeepsTheSessionUnlessTheStoredApiLevelIsOlder() throws Exception {
		login(ANNA, "anna1234");

		app.onCreate();
		assertEquals("Anna", api().getMd1Data().getFirstname());
		MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)).setup().get();
		assertFalse(main.isFinishing());

		api().getSharedPreferencesAssetsEditor().putInt(BellaZaApp.BellaZaApi.PREF_API_LEVEL, 5).commit();
		app.onCreate();
		assertFalse(api().isTokenValid());
		assertNull(api().getJsonOverallResponse());
		assertEquals(6, api().getSharedPreferencesAssets().getInt(BellaZaApp.BellaZaApi.PREF_API_LEVEL, 0));
		assertTrue(launch() instanceof FragmentLoginActivity);
	}
}

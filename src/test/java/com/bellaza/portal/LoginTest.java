package com.bellaza.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.bellaza.portal.api.BellaZaUtils.APIActions;
import com.bellaza.portal.fragments.LoginLoginFragment;
import com.bellaza.portal.fragments.LoginPasswordFragment;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in, reset password, log out and the session. */
public class LoginTest extends PortalTest {

	private static CharSequence error(FragmentLoginActivity screen, int id) {
		return ((EditText) screen.findViewById(id)).getError();
	}

	private static Spinner panels(FragmentLoginActivity screen) {
		return (Spinner) screen.findViewById(R.id.spPanel);
	}

	@Test
	public void loginOpensTheMainScreen() throws Exception {
		MainActivity main = login(ANNA, "anna1234");

		assertFalse(main.isFinishing());
		assertTrue(api().isTokenValid());
		assertEquals("Anna", api().getMd1Data().getFirstname());
	}

	@Test
	public void anEMailInTwoPanelsAsksForThePanel() throws Exception {
		FragmentLoginActivity screen = tryLogin(BEN, "ben12345");

		Spinner panels = panels(screen);
		assertEquals(View.VISIBLE, panels.getVisibility());
		assertEquals(3, panels.getCount());
		panels.setSelection(2);
		click(screen, R.id.sign_in_button);
		await(APIActions.Login);

		MainActivity main = next(screen);
		assertFalse(main.isFinishing());
		assertEquals("Wien", api().getMd1Data().getCity());
	}

	@Test
	public void loginFormChecksItsFields() throws Exception {
		FragmentLoginActivity screen = launch();
		click(screen, R.id.sign_in_button);
		assertEquals(screen.getString(R.string.error_field_required), error(screen, R.id.etEmail));
		assertEquals(screen.getString(R.string.error_field_required), error(screen, R.id.etPassword));

		type(screen, R.id.etEmail, "anna.example.com");
		type(screen, R.id.etPassword, "abc");
		click(screen, R.id.sign_in_button);
		assertEquals(screen.getString(R.string.error_invalid_email), error(screen, R.id.etEmail));
		assertEquals(screen.getString(R.string.error_invalid_password), error(screen, R.id.etPassword));
		assertFalse(api().isRequestRunning(APIActions.Login));

		screen = tryLogin(BEN, "ben12345");
		click(screen, R.id.sign_in_button);
		idle();
		assertFalse("the placeholder panel is no panel", api().isRequestRunning(APIActions.Login));
		assertTrue(shows(screen, R.string.error_panel_select));
	}

	@Test
	public void wrongPasswordAndInactivePanelStayOnTheLoginScreen() throws Exception {
		FragmentLoginActivity screen = tryLogin(ANNA, "wrong-password");
		assertTrue(shows(screen, R.string.error_login_failed));
		assertNull(shadowOf(screen).getNextStartedActivity());

		Crouton.cancelAllCroutons();
		screen = tryLogin("carl@example.com", "carl1234");
		assertTrue(shows(screen, R.string.error_panel_not_active));
		assertNull(shadowOf(screen).getNextStartedActivity());
		assertFalse(api().isTokenValid());
		assertNull(api().getJsonOverallResponse());
	}

	@Test
	public void cancelledLoginStaysOnTheLoginScreen() throws Exception {
		FragmentLoginActivity screen = launch();
		type(screen, R.id.etEmail, ANNA);
		type(screen, R.id.etPassword, "anna1234");
		// the stand-in answers under its own lock: holding it keeps the answer back until cancelled
		synchronized (server) {
			click(screen, R.id.sign_in_button);
			ShadowDialog.getLatestDialog().cancel();
			idle();
		}
		Thread.sleep(500);
		idle();

		assertTrue(shows(screen, R.string.error_login_canceled));
		assertNull(shadowOf(screen).getNextStartedActivity());
	}

	@Test
	public void resetPasswordReturnsToTheLoginPage() throws Exception {
		FragmentLoginActivity screen = launch();
		click(screen, R.id.forgot_password_text);
		idle();
		assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof LoginPasswordFragment);

		type(screen, R.id.etEmail, ANNA);
		click(screen, R.id.reset_password_button);
		await(APIActions.Password);
		idle();

		assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.login_container) instanceof LoginLoginFragment);
		assertEquals(1, server.getResets().size());
	}

	@Test
	public void resetFormChecksItsFieldsAndAsksForThePanel() throws Exception {
		FragmentLoginActivity screen = launch();
		click(screen, R.id.forgot_password_text);
		idle();
		click(screen, R.id.reset_password_button);
		assertEquals(screen.getString(R.string.error_field_required), error(screen, R.id.etEmail));
		type(screen, R.id.etEmail, "ben.example.com");
		click(screen, R.id.reset_password_button);
		assertEquals(screen.getString(R.string.error_invalid_email), error(screen, R.id.etEmail));
		assertFalse(api().isRequestRunning(APIActions.Password));

		type(screen, R.id.etEmail, "nobody@example.com");
		click(screen, R.id.reset_password_button);
		await(APIActions.Password);
		assertTrue(shows(screen, R.string.error_forgot_password));

		type(screen, R.id.etEmail, BEN);
		click(screen, R.id.reset_password_button);
		await(APIActions.Password);
		assertEquals(View.VISIBLE, panels(screen).getVisibility());
		click(screen, R.id.reset_password_button);
		assertFalse("the placeholder panel is no panel", api().isRequestRunning(APIActions.Password));

		panels(screen).setSelection(1);
		click(screen, R.id.reset_password_button);
		await(APIActions.Password);
		assertEquals(1, server.getResets().size());
	}

	@Test
	public void logoutWipesLocalDataAndShowsTheLogin() throws Exception {
		MainActivity main = login(ANNA, "anna1234");

		shadowOf(main).clickMenuItem(R.id.menu_logout);
		await(APIActions.Logout);

		assertTrue(main.isFinishing());
		FragmentLoginActivity screen = next(main);
		assertFalse(screen.isFinishing());
		assertFalse(api().isTokenValid());
		assertNull(api().getJsonOverallResponse());
		assertTrue(api().getSharedPreferences().getAll().isEmpty());
	}

	@Test
	public void failedLogoutClosesItsDialog() throws Exception {
		MainActivity main = login(ANNA, "anna1234");
		server.stop();

		shadowOf(main).clickMenuItem(R.id.menu_logout);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		await(APIActions.Logout);

		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(main.getString(R.string.error_logout_failed), ShadowToast.getTextOfLatestToast());
		assertTrue(api().isTokenValid());
	}

	@Test
	public void failedReloadEndsTheLoading() throws Exception {
		MainActivity main = login(ANNA, "anna1234");
		server.stop();

		shadowOf(main).clickMenuItem(R.id.menu_reload);
		await(APIActions.All);

		assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
	}

	@Test
	public void reloadWhileOneRunsSendsNoSecond() throws Exception {
		MainActivity main = login(ANNA, "anna1234");

		shadowOf(main).clickMenuItem(R.id.menu_reload);
		shadowOf(main).clickMenuItem(R.id.menu_reload);
		final int[] sent = {0};
		api().getGlobalRequestQueue().cancelAll(request -> {
			if ("all".equals(request.getTag())) {
				sent[0]++;
			}
			return false;
		});
		await(APIActions.All);

		assertEquals(1, sent[0]);
		assertTrue(api().isTokenValid());
		assertFalse(main.isFinishing());
	}

	@Test
	public void reloadRerollsTheToken() throws Exception {
		MainActivity main = login(ANNA, "anna1234");
		String first = api().getToken();

		shadowOf(main).clickMenuItem(R.id.menu_reload);
		assertEquals(View.VISIBLE, main.findViewById(R.id.progress).getVisibility());
		await(APIActions.All);

		assertEquals(View.GONE, main.findViewById(R.id.progress).getVisibility());
		assertTrue(api().isTokenValid());
		assertNotEquals(first, api().getToken());
	}

	@Test
	public void reloadOfAnEndedSessionLogsOut() throws Exception {
		MainActivity main = login(ANNA, "anna1234");
		api().setToken("ended-session");

		shadowOf(main).clickMenuItem(R.id.menu_reload);
		await(APIActions.All);
		await(APIActions.Logout);

		assertEquals(main.getString(R.string.error_session_invalid), ShadowToast.getTextOfLatestToast());
		assertTrue(next(main) instanceof FragmentLoginActivity);
		assertFalse(api().isTokenValid());
	}
}

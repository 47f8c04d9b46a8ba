package com.bellaza.portal;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellaza.portal.api.BellaZaUtils.APIActions;
import com.bellaza.stubs.api.PortalApiServer;

import de.keyboardsurfer.android.widget.crouton.Crouton;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/**
 * Starts the portal API stand-in and points the app at it; plays the system's part in starting
 * the activities the app asks for.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTest {
	protected static final String ANNA = "anna@example.com";
	protected static final String BEN = "ben@example.com";

	protected PortalApiServer server;
	protected Application app;

	@Before
	public void startServer() throws Exception {
		server = PortalApiServer.start(0);
		app = RuntimeEnvironment.getApplication();
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("api_url", server.getApiUrl()).commit();
	}

	@After
	public void stopServer() {
		Crouton.cancelAllCroutons();
		server.stop();
	}

	protected static BellaZaApp.BellaZaApi api() {
		return BellaZaApp.getBellaZaApi();
	}

	/** Runs the main looper until the app has handled the answer to its request. */
	protected static void await(final APIActions action) throws InterruptedException {
		until(() -> !api().isRequestRunning(action));
	}

	/** Runs the main looper until done, for at most ten seconds. */
	protected static void until(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		idle();
		while (!done.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
			idle();
		}
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static <T extends Activity> T start(Intent intent) throws ClassNotFoundException {
		Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		@SuppressWarnings("unchecked")
		T activity = (T) Robolectric.buildActivity(type, intent).setup().get();
		return activity;
	}

	/** Starts the activity that the given one started last. */
	protected static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
		// Robolectric keeps the started intents in two lists: both are taken.
		shadowOf(from).getNextStartedActivityForResult();
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("nothing started", intent);
		return start(intent);
	}

	/** The app as the launcher starts it. */
	protected <T extends Activity> T launch() throws ClassNotFoundException {
		return next(Robolectric.buildActivity(MainActivity.class).setup().get());
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
	}

	/** The login screen once the app has handled the answer to logging in with these. */
	protected FragmentLoginActivity tryLogin(String email, String password) throws Exception {
		FragmentLoginActivity screen = launch();
		type(screen, R.id.etEmail, email);
		type(screen, R.id.etPassword, password);
		click(screen, R.id.sign_in_button);
		await(APIActions.Login);
		return screen;
	}

	protected MainActivity login(String email, String password) throws Exception {
		return next(tryLogin(email, password));
	}

	/** True when a view below root shows exactly this text, e.g. a Crouton. */
	protected static boolean shows(View root, CharSequence text) {
		if (root instanceof TextView && text.toString().equals(((TextView) root).getText().toString())) {
			return true;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				if (shows(((ViewGroup) root).getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	protected static boolean shows(Activity activity, int stringId) {
		return shows(activity.getWindow().getDecorView(), activity.getString(stringId));
	}
}

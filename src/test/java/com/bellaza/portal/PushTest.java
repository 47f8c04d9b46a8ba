/*
 * Feeds pushes through the app's manifest receiver and GcmIntentService as a phone would, then
 * checks the stored lastupdate value, the posted notifications and what a notification opens. A
 * push's "type" extra picks the case: 1 sets lastupdate to -1 and posts a new-survey notification,
 * 2 sets it to 0 and posts nothing, and 3 posts a text notification. Without a logged-in token a
 * push changes nothing. The registration tests install Play services packages signed with the
 * certificate the library itself checks, so GcmTools.checkPlayServices passes. They then wait for
 * the registration id and show that requests carry it only once notifications are on.
 */
package com.bellaza.portal;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.preference.CheckBoxPreference;
import android.support.v4.view.ViewPager;

import com.bellaza.portal.api.BellaZaUtils.APIActions;
import com.bellaza.portal.api.json.JsonOverallRequest;
import com.bellaza.portal.gcm.GcmIntentService;
import com.bellaza.portal.gcm.GcmTools;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.internal.ICertData;
import com.google.android.gms.dynamic.ObjectWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Array;
import java.lang.reflect.Field;

/** Push messages, push registration, their settings and the advertising id. */
public class PushTest extends PortalTest {

	/** A push as the push service delivers it: to the manifest's receiver, which starts the service. */
	private void push(String... extras) {
		// setPackage limits the broadcast to this app's receivers.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE").setPackage(app.getPackageName());
		// Extras come as key, value pairs; an odd count throws ArrayIndexOutOfBoundsException on
		// the last key.
		for (int i = 0; i < extras.length; i += 2) {
			intent.putExtra(extras[i], extras[i + 1]);
		}
		// The receiver runs on the main looper, so idling lets it handle the push before the
		// started service is looked up.
		app.sendOrderedBroadcast(intent, null);
		idle();
		// Robolectric only records the service start, so the service is built here and
		// handleIntent runs on the test thread.
		Intent service = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), service.getComponent().getClassName());
		Robolectric.buildIntentService(GcmIntentService.class, service).create().handleIntent();
	}

	private ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** Switches a check box of the settings screen. */
	private static void setting(String key, boolean on) throws Exception {
		// The preference writes its new state to the default shared preferences, which the app
		// reads, so the activity is not needed afterwards.
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		((CheckBoxPreference) settings.findPreference(key)).setChecked(on);
	}

	@Test
	public void newSurveyPushMarksDataStaleAndItsNotificationOpensTheSurveys() throws Exception {
		login(ANNA, "anna1234");
		push("type", "1");

		// Type 1 stores -1; the default 0 keeps an absent value from passing.
		assertEquals(-1, api().getSharedPreferences().getLong("lastupdate", 0));
		Notification notification = notifications().getNotification(GcmIntentService.NEW_SURVEY_NOTIFICATION_ID);
		// The saved intent is the one wrapped by the notification's PendingIntent.
		Intent open = shadowOf(notification.contentIntent).getSavedIntent();
		assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

		MainActivity main = start(open);
		// Opened from the notification, the main screen shows pager page 1.
		assertEquals(1, ((ViewPager) main.findViewById(R.id.pager)).getCurrentItem());
		await(APIActions.All);
		assertTrue(api().isDataStillValid());
		// Handling the reload also cancels the new-survey notification.
		assertNull("the reload clears the notification", notifications().getNotification(GcmIntentService.NEW_SURVEY_NOTIFICATION_ID));
	}

	@Test
	public void textPushIsShownAndVibratesWhenSetSo() throws Exception {
		login(ANNA, "anna1234");
		setting("notifications_new_message_vibrate", true);

		push("type", "3", "title", "Hallo Anna", "message", "Ihre Punkte sind da.");

		Notification notification = notifications().getNotification(GcmIntentService.GENERAL_MESSAGE_NOTIFICATION_ID);
		assertEquals("Hallo Anna", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Ihre Punkte sind da.", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		// The {300, 100} pattern is set only because the vibrate setting was switched on above.
		assertArrayEquals(new long[] {300, 100}, notification.vibrate);
	}

	@Test
	public void reloadPushMarksDataStale() throws Exception {
		login(ANNA, "anna1234");
		push("type", "2");

		// Type 2 stores 0; the default -1 keeps an absent value from passing.
		assertEquals(0, api().getSharedPreferences().getLong("lastupdate", -1));
		assertFalse(api().isDataStillValid());
		assertEquals(0, notifications().size());
	}

	@Test
	public void withoutTokenPushesAreIgnored() throws Exception {
		push("type", "1");

		// Nobody is logged in, so the push leaves preferences and notifications untouched.
		assertFalse(api().getSharedPreferences().contains("lastupdate"));
		assertEquals(0, notifications().size());
	}

	/** Installs Play services and the Play Store, signed with Google's key, as a phone has them. */
	private void installPlayServices() throws Exception {
		// Google's certificate as play-services-basement 15.0.1 keeps it, to check installed packages
		Field certs = Class.forName("com.google.android.gms.common.zzd").getDeclaredField("zzbg");
		certs.setAccessible(true);
		ICertData google = (ICertData) Array.get(certs.get(null), 0);
		// The certificate's bytes become the signature on both packages, so the library's
		// signature check matches them.
		Signature signature = new Signature((byte[]) ObjectWrapper.unwrap(google.getBytesWrapped()));
		for (String name : new String[] {"com.google.android.gms", "com.android.vending"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = name;
			// The version code equals the one the library requires, so the availability check
			// finds nothing to update.
			info.versionCode = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;
			info.signatures = new Signature[] {signature};
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = name;
			info.applicationInfo.enabled = true;
			shadowOf(app.getPackageManager()).installPackage(info);
		}
	}

	@Test
	public void withPlayServicesTheMainScreenRegistersAndTheIdGoesOutWhileNotificationsAreOn() throws Exception {
		installPlayServices();
		MainActivity main = login(ANNA, "anna1234");
		assertTrue(GcmTools.checkPlayServices(main));
		// Registration finishes off the main looper, so the test polls until the id is stored.
		until(() -> !GcmTools.getRegistrationId(app).isEmpty());
		String id = GcmTools.getRegistrationId(app);

		// The id is withheld from requests until the notification setting is on.
		assertEquals("", new JsonOverallRequest().getDevicePushId());
		setting("notifications_new_message", true);
		assertEquals(id, new JsonOverallRequest().getDevicePushId());
	}

	@Test
	public void withoutPlayServicesTheMainScreenDoesNotRegister() throws Exception {
		MainActivity main = login(ANNA, "anna1234");
		idle();

		assertFalse(GcmTools.checkPlayServices(main));
		// Without Play services no registration id is ever stored.
		assertFalse(api().getSharedPreferences().contains(GcmTools.PROPERTY_REG_ID));
	}

	@Test
	public void advertisingIdTaskStoresAnEmptyIdThatRequestsCarry() throws Exception {
		// The advertising id task runs with the app, so the test only waits for it to store its
		// value.
		until(() -> api().getSharedPreferences().contains("adid"));

		assertEquals("", api().getSharedPreferences().getString("adid", null));
		// Here the task stores an empty id, and each request carries that same empty value.
		assertEquals("", new JsonOverallRequest().getAdid());
	}
}

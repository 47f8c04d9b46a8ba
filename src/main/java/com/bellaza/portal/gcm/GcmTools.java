package com.bellaza.portal.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.util.Log;

import com.bellaza.portal.BellaZaApp;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;

/** Handles GCM registration. */
public abstract class GcmTools
{
	/**
	 * The push type values are compared against the "type" extra in GcmIntentService.
	 */
	private static final String TAG = "GCMTools";
	public static final String PUSH_TYPE_NEW_SURVEY = "1";
	public static final String PUSH_TYPE_RELOAD = "2";
	public static final String PUSH_TYPE_GENERAL_MESSAGE = "3";
	private static final String PROPERTY_APP_VERSION = "gcm_appVersion";
	public static final String PROPERTY_REG_ID = "gcm_registration_id";

	/** Sender Id for GCM. */
	private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
	/**
	 * The client and the last ID are cached statically across registerInBackground calls.
	 */
	private static GoogleCloudMessaging gcm;
	private static String regid;

	/**
	 * Checks whether push services are available.
	 *
	 * @return <code>TRUE</code> if GCM is available.
	 */
	public static boolean checkPlayServices(final Activity activity)
	{
		// Only SUCCESS returns true. Recoverable errors are logged but no resolution dialog is
		// shown.
		boolean return_value = false;
		final int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(activity);
		if (resultCode != ConnectionResult.SUCCESS)
		{
			if (resultCode == ConnectionResult.SERVICE_MISSING)
			{
				Log.i(TAG, "Play services missing");
			} else if (GooglePlayServicesUtil
					.isUserRecoverableError(resultCode))
			{
				Log.i(TAG, "recoverable error " + resultCode);
			} else
			{
				Log.i(TAG, "This device is not supported.");
			}
		} else
		{
			Log.d(TAG, "GCM detected");
			return_value = true;
		}
		return return_value;
	}

	/**
	 * Gets the current registration ID for application on GCM service, if there
	 * is one. If result is empty, the app needs to register.
	 *
	 * @return registration ID, or empty string if there is no existing
	 *         registration ID.
	 */
	public static String getRegistrationId(final Context context)
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		String registrationId;
		if (prefs == null)
		{
			Log.i(TAG, "Prefs null");
			registrationId = "";
		} else
		{
			registrationId = prefs.getString(PROPERTY_REG_ID, "");
			if (registrationId.isEmpty())
			{
				Log.i(TAG, "Registration not found.");
				registrationId = "";
			} else
			{
				// Check if app was updated; if so, it must clear the
				// registration ID
				// since the existing regID is not guaranteed to work with the
				// new
				// app version.
				final int registeredVersion = prefs.getInt(
						PROPERTY_APP_VERSION, Integer.MIN_VALUE);
				final int currentVersion = getAppVersion(context);
				if (registeredVersion != currentVersion)
				{
					Log.i(TAG, "App version changed.");
					registrationId = "";
				}
			}
		}
		return registrationId;
	}

	/** @return Application's version code from the {@code PackageManager}. */
	private static int getAppVersion(final Context context)
	{
		try
		{
			final PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (final PackageManager.NameNotFoundException e)
		{
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * @param ctx
	 *            application's context.
	 * @return Shared {@code Preferences} used by the application.
	 */
	private static SharedPreferences getGCMPreferences(final Context ctx)
	{
		// This is the same "bellaza" file that GcmIntentService reads the token from.
		return ctx.getSharedPreferences("bellaza",
				Context.MODE_PRIVATE);
	}

	/**
	 * Stores the registration ID and the app versionCode in the application's
	 * {@code SharedPreferences}.
	 *
	 * @param context
	 *            application's context.
	 * @param regId
	 *            registration ID
	 */
	private static void storeRegistrationId(final Context context,
			final String regId)
	{
		final SharedPreferences prefs = getGCMPreferences(context);
		final int appVersion = getAppVersion(context);
		Log.i(TAG, "Saving regId on app version " + appVersion);
		// The ID and version code are saved together so that getRegistrationId can detect an app
		// update.
		final SharedPreferences.Editor editor = prefs.edit();
		editor.putString(PROPERTY_REG_ID, regId);
		editor.putInt(PROPERTY_APP_VERSION, appVersion);
		editor.apply();
	}

	/** Registers the application with GCM servers asynchronously. */
	public static void registerInBackground()
	{
		// register() blocks, so it runs off the UI thread. The result is only logged. On
		// IOException nothing is stored, and getRegistrationId keeps returning "".
		new AsyncTask<Void, Void, String>()
		{
			@Override
			protected String doInBackground(final Void... params)
			{
				String msg;
				try
				{
					// The client is created lazily from the application context.
					if (gcm == null)
					{
						gcm = GoogleCloudMessaging
								.getInstance(BellaZaApp.getMyContext());
					}
					regid = gcm.register(GCM_SENDER_ID);
					msg = "Device registered, registration ID=" + regid;
					storeRegistrationId(BellaZaApp.getMyContext(), regid);

				} catch (final IOException ex)
				{
					msg = "Error :" + ex.getMessage();
				}
				return msg;
			}

			@Override
			protected void onPostExecute(final String msg)
			{
				Log.d(TAG, msg);
			}
		}.execute(null, null, null);
	}
}

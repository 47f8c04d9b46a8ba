package com.bellaza.portal.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.MainActivity;
import com.bellaza.portal.R;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public final class GcmIntentService extends IntentService
{
	/** Notification Id of New Message. */
	public static final int NEW_SURVEY_NOTIFICATION_ID = 1;
	/** Notification if of General Message. */
	public static final int GENERAL_MESSAGE_NOTIFICATION_ID = 2;
	private static final String TAG = "GcmIntentService";
	/** Time in ms to light on. */
	private static final int LIGHTS_ON = 1000;
	/** Time in ms to light off. */
	private static final int LIGHTS_OFF = 3000;

	/** Constructor. */
	public GcmIntentService()
	{
		super("GcmIntentService");
	}

	/**
	 * Pushes are only acted on when the extras are non-empty, the type is "gcm" and a non-empty
	 * token exists. The wake lock is released at the end on every path.
	 */
	@Override
	protected void onHandleIntent(final Intent intent)
	{
		final Bundle extras = intent.getExtras();
		final GoogleCloudMessaging gcm = GoogleCloudMessaging
				.getInstance(this);
		// The getMessageType() intent parameter must be the intent you
		// received in your BroadcastReceiver.
		final String messageType = gcm.getMessageType(intent);
		Log.d("GCM", "Message incoming: " + messageType);

		if (!extras.isEmpty())
		{ // has effect of unparcelling Bundle
			Log.d("GCM", "Extras not empty ");
			/*
			 * Filter messages based on message type. Since it is likely that
			 * GCM will be extended in the future with new message types, just
			 * ignore any message types you're not interested in, or that you
			 * don't recognize.
			 */
			if ("gcm".equals(messageType))
			{
				// If it's a regular GCM message, do some work.
				Log.d("GCM", "gcm message");
				String token;

				final BellaZaApp.BellaZaApi api = BellaZaApp.getBellaZaApi();
				// Without an API instance, the token is read from the "bellaza" preferences
				// instead.
				if (api == null)
				{
					final SharedPreferences prefs = getSharedPreferences(
							"bellaza", Context.MODE_PRIVATE);

					token = prefs.getString("token", null);
				} else
				{
					token = api.getToken();
				}

				// Without a non-empty token the push is only logged and nothing is stored or
				// shown.
				if ((token != null) && !token.isEmpty())
				{
					Log.i(GcmIntentService.TAG,
							"valid token found, so continue with push");
					final SharedPreferences.Editor editor = getSharedPreferences(
							"bellaza", Context.MODE_PRIVATE).edit();
					// A missing "type" extra becomes "", which matches none of the push type
					// constants.
					switch (extras.getString("type", ""))
					{
						case GcmTools.PUSH_TYPE_NEW_SURVEY:
							Log.d("GCM", "new survey message");
							// A new-survey push stores -1 under "lastupdate" and also shows a
							// notification. A reload push stores 0 and shows nothing.
							editor.putLong("lastupdate", -1);
							editor.apply();
							Log.d("GCM", "lastUpdate now -1");
							sendNewSurveyMessage();
							break;
						case GcmTools.PUSH_TYPE_GENERAL_MESSAGE:
							Log.d("GCM", "text message");
							sendTextNotification(
									extras.getString("title", ""),
									extras.getString("message", ""));
							break;
						case GcmTools.PUSH_TYPE_RELOAD:
							Log.d("GCM", "got reload");
							editor.putLong("lastupdate", 0);
							editor.apply();
							Log.d("GCM", "lastUpdate now -1");
							break;
						default:
							break;
					}
				}
				Log.i(GcmIntentService.TAG,
						"Received: " + extras.toString());
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	/**
	 * Puts the message onto the status bar as a notification.
	 * 
	 * @param title
	 *            title of notification
	 * @param msg
	 *            message of notification
	 */
	private void sendTextNotification(final String title, final String msg)
	{
		// A missing title or message arrives here as "" and no notification is posted.
		if ((title != null) && (msg != null) && !title.isEmpty()
				&& !msg.isEmpty())
		{
			final NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// The fixed notification id and FLAG_UPDATE_CURRENT mean a newer text message replaces
			// the previous one rather than adding another.
			final PendingIntent contentIntent = PendingIntent.getActivity(
					this, GENERAL_MESSAGE_NOTIFICATION_ID, new Intent(this,
							MainActivity.class),
					PendingIntent.FLAG_UPDATE_CURRENT);

			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
					this)
					.setContentTitle(title)
					.setContentText(msg)
					.setSmallIcon(R.drawable.ic_notification_appicon)
					.setAutoCancel(true)
					.setStyle(
							new NotificationCompat.BigTextStyle().bigText(msg));

			mBuilder = enhanceNotification(mBuilder);
			mBuilder.setContentIntent(contentIntent);
			mNotificationManager.notify(GENERAL_MESSAGE_NOTIFICATION_ID,
					mBuilder.build());
		}
	}

	/**
	 * Shows a notification about new surveys.
	 */
	private void sendNewSurveyMessage()
	{
		final NotificationManager mNotificationManager = (NotificationManager) this
				.getSystemService(Context.NOTIFICATION_SERVICE);

		final Intent activity = new Intent(this, MainActivity.class);

		// The value 1 is the same as the surveys entry's position value in MenuListFragment.
		activity.putExtra("goto", 1);
		// CLEAR_TOP with SINGLE_TOP reuses a running MainActivity and delivers this intent to it,
		// instead of stacking a new instance.
		activity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// FLAG_ONE_SHOT allows this PendingIntent to be sent only once.
		final PendingIntent contentIntent = PendingIntent
				.getActivity(
						this,
						NEW_SURVEY_NOTIFICATION_ID,
						activity,
						PendingIntent.FLAG_ONE_SHOT);

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				this).setContentTitle(getText(R.string.push_notification_new_survey_title))
				.setContentText(getText(R.string.push_notification_new_survey_message))
				.setSmallIcon(R.drawable.ic_notification_appicon)
				.setAutoCancel(true);
		mBuilder = enhanceNotification(mBuilder);

		mBuilder.setContentIntent(contentIntent);
		mNotificationManager.notify(NEW_SURVEY_NOTIFICATION_ID,
				mBuilder.build());
	}

	/**
	 * Enhances Notification with Settings.
	 * 
	 * @param notification
	 *            to handle
	 * @return enhanced notification
	 */
	private NotificationCompat.Builder enhanceNotification(
			final NotificationCompat.Builder notification)
	{
		// Both callers pass a freshly built builder. Null is rejected outright.
		if (notification == null)
		{
			throw new IllegalArgumentException("notification is null");
		}
		final SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(this);

		// Vibration
		if (sharedPref.getBoolean("notifications_new_message_vibrate", false))
		{
			// The first value is the wait before vibrating: 300 ms off, then 100 ms on.
			notification.setVibrate(new long[] { 300, 100 });
		}
		// Blinklight
		if (sharedPref.getInt("notifications_new_message_color", -1) != -1)
		{
			// The LED blinks 1000 ms on and 3000 ms off.
			notification
					.setLights(
							sharedPref
									.getInt("notifications_new_message_color",
											-1), GcmIntentService.LIGHTS_ON,
							GcmIntentService.LIGHTS_OFF);
		}

		// Ringtone
		if (!sharedPref.getString("notifications_new_message_ringtone", "")
				.isEmpty())
		{
			notification.setSound(Uri.parse(sharedPref.getString(
					"notifications_new_message_ringtone", "")));
		}

		// The priority is only set from API 16 on, and the category only
		// from API 21 on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
		{
			notification.setPriority(NotificationCompat.PRIORITY_DEFAULT);
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
		{
			notification.setCategory(NotificationCompat.CATEGORY_SOCIAL);
		}

		return notification;
	}
}

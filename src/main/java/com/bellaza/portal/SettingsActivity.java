package com.bellaza.portal;

import android.os.Bundle;
import android.preference.PreferenceActivity;

/**
 * Notification settings, kept in the default preferences.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	@SuppressWarnings("deprecation")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}

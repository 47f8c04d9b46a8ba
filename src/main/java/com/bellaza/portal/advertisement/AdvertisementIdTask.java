package com.bellaza.portal.advertisement;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;

/**
 * Fetches the advertising id in the background and stores it in the shared
 * preferences.
 */
public final class AdvertisementIdTask extends AsyncTask<Void, Void, String> {

	private final Context mContext;

	public AdvertisementIdTask(Context ctx) {
		mContext = ctx;
	}

	@Override
	protected String doInBackground(Void... params) {
		AdvertisingIdClient.Info adInfo = null;
		try {
			adInfo = AdvertisingIdClient.getAdvertisingIdInfo(mContext);
		} catch (Exception e) {
			// no advertising id available, an empty id is stored instead
		}

		return adInfo != null ? adInfo.getId() : "";
	}

	@Override
	protected void onPostExecute(String adId) {
		// Write data to storage
		SharedPreferences.Editor e=mContext.getSharedPreferences("bellaza", Context.MODE_PRIVATE).edit();		
		e.putString("adid", adId);
		e.apply();
	}
}

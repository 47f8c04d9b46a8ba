/*
 * Fills a tab page with the panelist's first name, last name, points total, member-since month and
 * year, and the time of the last update, all read from the app-wide API object returned by
 * BellaZaApp.getBellaZaApi(). onCreateView binds the text views and fills them once.
 * onActivityCreated registers the fragment with the API so that onDataChanged can later refill the
 * same fields, and onDestroy unregisters it. The fragment is also set as the Md1 change listener,
 * whose callback writes the complete name into the last-name view. showLastUpdate is shared by the
 * first fill and every refresh.
 */
package com.bellaza.portal.viewpager.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.R;
import com.bellaza.portal.api.MD1;
import com.bellaza.portal.api.interfaces.DataChangedListener;
import com.bellaza.portal.api.interfaces.Md1ChangedListener;
import com.bellaza.portal.api.json.JsonOverallResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 
 * Overview fragment at main tabHost
 * 
 */
public final class OverviewFragment extends Fragment implements
		Md1ChangedListener, DataChangedListener {

	/**
	 * Static string resource id for this page's title, readable without creating the fragment.
	 */
	public static final int NAME_STRING_RESOURCE = R.string.fragment_overview;

	/**
	 * These view references are assigned in onCreateView and stay null before that; onMd1Changed
	 * and onDataChanged write to them directly, so both assume the view has been created.
	 */
	private TextView txtPanelistFirstName = null;
	private TextView txtPanelistName = null;
	private TextView txtPanelistPoints = null;
	private TextView txtPanelistMemberSince = null;
	private TextView txtLastUpdate = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;

		// With no parent container there is no UI: returning null skips all view binding and the
		// listener registration below, so the view fields stay null.
		if (container == null)
			return null;

		v = inflater.inflate(R.layout.fragment_overview, container, false);

		txtPanelistFirstName = (TextView) v
				.findViewById(R.id.txtPanelistFirstName);
		txtPanelistName = (TextView) v.findViewById(R.id.txtPanelistName);
		txtPanelistPoints = (TextView) v.findViewById(R.id.txtPanelistPoints);
		txtPanelistMemberSince = (TextView) v
				.findViewById(R.id.txtPanelistMemberSince);

		txtPanelistFirstName.setText(BellaZaApp.getBellaZaApi().getMd1Data()
				.getFirstname());
		txtPanelistName.setText(BellaZaApp.getBellaZaApi().getMd1Data()
				.getLastname());

		// Defaults to empty, so when the overall response or its basics are not loaded the view
		// shows only a space and the points label.
		String points = "";
		JsonOverallResponse jor = BellaZaApp.getBellaZaApi()
				.getJsonOverallResponse();
		if (jor != null) {
			JsonOverallResponse.Basics b = jor.getBasics();
			if (b != null)
				points = b.getPointsAsString();
		}
		if (txtPanelistPoints != null) {
			txtPanelistPoints.setText(points
					+ " "
					+ getActivity().getResources().getString(
							R.string.txt_points));
		}

		// Member since stays empty under the same conditions.
		if (jor != null && jor.getBasics() != null) {
			long member_since = BellaZaApp.getBellaZaApi().getJsonOverallResponse()
					.getBasics().getMember_since();
			Calendar c = GregorianCalendar.getInstance(TimeZone.getDefault(),
					Locale.getDefault());
			// member_since is in seconds and setTimeInMillis needs milliseconds; because
			// member_since is a long the product is computed as a long, e.g. 1400000000 becomes
			// 1400000000000.
			c.setTimeInMillis(1000 * member_since);
			Log.d("DAY", Integer.toString(c.get(Calendar.DAY_OF_MONTH)));
			Log.d("MONTH", Integer.toString(c.get(Calendar.MONTH)));
			Log.d("YEAR", Integer.toString(c.get(Calendar.YEAR)));
			// The member_since format string takes two arguments in this order: the full month
			// name in the default locale, then the year as an int.
			txtPanelistMemberSince.setText(String.format(Locale.getDefault(),
					getResources().getString(R.string.member_since),
					c.getDisplayName(Calendar.MONTH, Calendar.LONG,
							Locale.getDefault()), c.get(Calendar.YEAR)));
		}

		// Bound only after the other fields; showLastUpdate skips writing while this is null.
		txtLastUpdate = (TextView) v.findViewById(R.id.txtLastUpdate);
		showLastUpdate();
		// From here on, MD1 changes reach onMd1Changed, which updates the name view.
		BellaZaApp.getBellaZaApi().getMd1Data().setOnMd1ChangedListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registration follows view creation so data-change callbacks find the text views bound;
		// onDestroy undoes it.
		BellaZaApp.getBellaZaApi().registerFragment(this);
	}

	@Override
	public void onMd1Changed(MD1 md1) {
		// Writes the complete name into the last-name view, whereas onCreateView and onDataChanged
		// put the last name alone there.
		txtPanelistName.setText(md1.getCompleteName());
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	/**
	 * Refreshes the same fields as onCreateView.
	 */
	@Override
	public void onDataChanged() {
		txtPanelistFirstName.setText(BellaZaApp.getBellaZaApi().getMd1Data()
				.getFirstname());
		txtPanelistName.setText(BellaZaApp.getBellaZaApi().getMd1Data()
				.getLastname());
		// Unlike onCreateView, this reads the overall response and its basics directly, so it
		// expects both to be loaded whenever data changes.
		txtPanelistPoints.setText(BellaZaApp.getBellaZaApi()
				.getJsonOverallResponse().getBasics().getPointsAsString()
				+ " "
				+ getActivity().getResources().getString(R.string.txt_points));

		long member_since = BellaZaApp.getBellaZaApi().getJsonOverallResponse()
				.getBasics().getMember_since();
		Calendar c = GregorianCalendar.getInstance(TimeZone.getDefault(),
				Locale.getDefault());
		// Same seconds-to-milliseconds conversion as in onCreateView.
		c.setTimeInMillis(1000 * member_since);
		txtPanelistMemberSince.setText(String.format(Locale.getDefault(),
				getResources().getString(R.string.member_since),
				c.getDisplayName(Calendar.MONTH, Calendar.LONG,
						Locale.getDefault()), c.get(Calendar.YEAR)));
		showLastUpdate();
	}

	/**
	 * Shows the time of the last successful reload or login, stored as "lastupdate".
	 */
	private void showLastUpdate() {
		// The stored value is used as milliseconds directly; the default 0 means nothing was
		// stored yet.
		Long lastUpd = BellaZaApp.getBellaZaApi().getSharedPreferences()
				.getLong("lastupdate", 0L);
		Log.d("LASTUPD", String.valueOf(lastUpd));
		if (txtLastUpdate != null) {
			if (lastUpd > 0L) {
				Calendar c = GregorianCalendar.getInstance(
						TimeZone.getDefault(), Locale.getDefault());
				c.setTimeInMillis(lastUpd);
				// Both patterns follow the device's date and time settings; the casts expose the
				// pattern strings, which are then formatted separately and joined with a space.
				String patternDate = ((SimpleDateFormat) android.text.format.DateFormat
						.getDateFormat(this.getActivity())).toLocalizedPattern();
				String patternTime = ((SimpleDateFormat) android.text.format.DateFormat
						.getTimeFormat(this.getActivity())).toLocalizedPattern();
				StringBuilder dt = new StringBuilder();
				dt.append(android.text.format.DateFormat.format(patternDate, c));
				dt.append(" ");
				dt.append(android.text.format.DateFormat.format(patternTime, c));
				txtLastUpdate.setText(dt.toString());
			} else {
				// Shown when no positive timestamp is stored.
				txtLastUpdate.setText("-");
			}
		}
	}

	@Override
	public void onDestroy() {
		// Unregistering before super.onDestroy stops the API from calling onDataChanged on a
		// destroyed fragment.
		BellaZaApp.getBellaZaApi().unregisterFragment(this);
		super.onDestroy();
	}
}

/*
 * Shows the point entries of the overall response as list rows with a date, a label and a point
 * value, recycling rows through a holder kept in each row's tag. The constructor's list seeds the
 * adapter, and reloadAdapter later refills it with the points the app's API object currently
 * holds.
 */
package com.bellaza.portal.viewpager.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.R;
import com.bellaza.portal.api.json.JsonOverallResponse;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Extension of ArrayAdapter with custom getView() method for individual
 * view-list.
 */
public class PointsListAdapter extends ArrayAdapter<JsonOverallResponse.Points> {

	/**
	 * Parent activity.
	 */
	private Activity mActivity = null;
	private List<JsonOverallResponse.Points> mObjects = null;
	/**
	 * One calendar shared by every getView call; it is reset to each item's date before being
	 * read.
	 */
	private Calendar c;

	private LayoutInflater li = null;
	/**
	 * holder and item are fields, so each getView call overwrites them and their values only mean
	 * something within that call.
	 */
	private ViewHolder holder = null;
	private JsonOverallResponse.Points item = null;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            Parent activity.
	 */
	public PointsListAdapter(Activity activity,
			final List<JsonOverallResponse.Points> objects) {
		super(activity, R.layout.fragment_points_content, objects);
		mActivity = activity;
		mObjects = objects;

		c = GregorianCalendar.getInstance(TimeZone.getDefault(),
				Locale.getDefault());

		li = mActivity.getLayoutInflater();
	}

	public void reloadAdapter() {

		mObjects = BellaZaApp.getBellaZaApi().getJsonOverallResponse().getPoints();

		// remove each item
		this.clear();
		// add all new points to adapter again
		this.addAll(mObjects);
		// tell the gui to refresh
		this.notifyDataSetChanged();
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View row = convertView;

		// A new row has its three text views looked up once and stored in the tag, so recycled
		// rows skip findViewById.
		if (row == null) {

			row = li.inflate(R.layout.fragment_points_content, null);

			holder = new ViewHolder();

			holder.txtDate = (TextView) row.findViewById(R.id.txtDate);
			holder.txtLabel = (TextView) row.findViewById(R.id.txtLabel);
			holder.txtPoints = (TextView) row.findViewById(R.id.txtPoints);

			row.setTag(holder);

		} else {
			holder = (ViewHolder) row.getTag();
		}

		item = getItem(pos);

		if (item != null) {
			// getDate is in seconds, so it is scaled to milliseconds; a day of 5 with
			// Calendar.MONTH 0 gives text starting "05.01." because MONTH counts from zero.
			c.setTimeInMillis(item.getDate() * 1000L);
			holder.txtDate.setText(String.format("%02d",
					c.get(Calendar.DAY_OF_MONTH))
					+ "."
					+ String.format("%02d", (c.get(Calendar.MONTH) + 1))
					+ "." + c.get(Calendar.YEAR));
			holder.txtLabel.setText(item.getLabel());
			holder.txtPoints.setText(Integer.toString((int) item.getPoints()));
		} else {
			// A null item blanks all three fields so a recycled row keeps nothing from its
			// previous entry.
			holder.txtDate.setText("");
			holder.txtLabel.setText("");
			holder.txtPoints.setText("");
		}

		return row;
	}

	private class ViewHolder {
		private TextView txtDate;
		private TextView txtLabel;
		private TextView txtPoints;
	}
}

/*
 * Lists the profiler surveys sorted by name, each row showing the name and a button whose text
 * depends on whether the survey is done. The list is sorted in place both in the constructor and
 * in reloadAdapter, which first refetches the profilers from the app's API object. Each row's
 * holder records the position it was last bound to, and the button's click listener reads that
 * back to open the matching survey in ProfilerSurveyActivity for a result.
 */
package com.bellaza.portal.viewpager.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.MainActivity;
import com.bellaza.portal.ProfilerSurveyActivity;
import com.bellaza.portal.R;
import com.bellaza.portal.api.json.JsonOverallResponse;

import java.util.Collections;
import java.util.List;

/**
 * Extension of ArrayAdapter with custom getView() method for individual
 * view-list.
 */
public final class ProfilerListAdapter extends
		ArrayAdapter<JsonOverallResponse.Survey> {

	/**
	 * Cached views of one row plus the position it was last bound to; stored as the row's tag.
	 */
	static class ViewHolder {
		public TextView txtProfilersLabel = null;
		public Button btnStartProfiler = null;
		public int position = 0;
	};

	/**
	 * Parent activity.
	 */
	private Activity mActivity = null;

	/**
	 * Current array containing the response data.
	 */
	private List<JsonOverallResponse.Survey> mObjects;

	/**
	 * LayoutInflater for this array adapter.
	 */
	private LayoutInflater li = null;

	/**
	 * Constructor.
	 * 
	 * @param activity
	 *            Parent activity.
	 * @param objects
	 *            List containing the response data.
	 */
	public ProfilerListAdapter(final Activity activity,
			final List<JsonOverallResponse.Survey> objects) {
		super(activity, R.layout.fragment_profilers_content, objects);

		mObjects = objects;
		mActivity = activity;

		if (mObjects != null) {
			// Collections.sort reorders the given list itself, which is also the list the adapter
			// was built on, so rows appear in name order without a copy.
			Collections.sort(mObjects,
					new JsonOverallResponse.SortSurveyByName());
		}

		li = mActivity.getLayoutInflater();
	}

	public void reloadAdapter() {

		mObjects = BellaZaApp.getBellaZaApi().getJsonOverallResponse()
				.getProfilers();

		if (mObjects != null) {
			Collections.sort(mObjects,
					new JsonOverallResponse.SortSurveyByName());
		}

		// remove each item
		this.clear();
		// add all new survey to adapter again
		this.addAll(mObjects);
		// tell the gui to refresh
		this.notifyDataSetChanged();

	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int pos, final View convertView,
			final ViewGroup parent) {

		View row = convertView;

		if (row == null) {
			row = li.inflate(R.layout.fragment_profilers_content, null);
		}

		// The holder is chosen by whether the row has a tag, not by whether it was just inflated,
		// so any untagged row gets one built here.
		ViewHolder holder = (ViewHolder) row.getTag();

		if (holder == null) {
			holder = new ViewHolder();

			holder.txtProfilersLabel = (TextView) row
					.findViewById(R.id.txtProfilersLabel);
			holder.btnStartProfiler = (Button) row
					.findViewById(R.id.btnStartProfiler);

			row.setTag(holder);
		}

		// Updated on every bind because recycled rows show different items, and the click listener
		// depends on this value.
		holder.position = pos;

		// check if profiling was already participated
		if (getItem(holder.position).isDone()) {
			// The complete text takes no arguments but still passes through String.format before
			// Html.fromHtml turns its markup into styled text.
			holder.btnStartProfiler.setText(Html
					.fromHtml(String
							.format(mActivity
									.getResources()
									.getString(
											R.string.button_start_profiler_complete))));
		} else {
			// The pending text gets the survey's points, cast to int, as its format argument.
			holder.btnStartProfiler
					.setText(Html
							.fromHtml(String.format(
									mActivity
											.getResources()
											.getString(
													R.string.button_start_profiler_nonrespond),
									(int) getItem(holder.position).getPoints())));
		}

		holder.txtProfilersLabel.setText(getItem(holder.position).getName());

		// add onClick event listener
		holder.btnStartProfiler.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				try {
					ViewHolder vh;

					try {
						// The button's parent's parent must be the row carrying the holder tag; if
						// the layout nesting changes, this lookup finds no holder or the wrong
						// object.
						vh = (ViewHolder) ((View) v.getParent().getParent())
								.getTag();

						if (vh == null)
							return;
					} catch (NullPointerException npe) {
						// A detached button has no parent, so the chained getParent throws and the
						// click is ignored.
						return;
					}

					Intent i;
					i = new Intent(getContext(), ProfilerSurveyActivity.class);
					Bundle b = new Bundle();
					// The survey's URL and name reach ProfilerSurveyActivity as the extras "url"
					// and "title".
					b.putString("url", getItem(vh.position).getUrlAsUri()
							.toString());
					b.putString("title", getItem(vh.position).getName());
					i.putExtras(b);

					// REQUEST_SURVEY identifies this launch in the activity's onActivityResult.
					mActivity.startActivityForResult(i, MainActivity.REQUEST_SURVEY);

				} catch (Exception e) {
					// show toast with description of exception
					Toast.makeText(mActivity, e.getMessage(), Toast.LENGTH_SHORT)
							.show();
				}
			}
		});

		return row;
	}
}

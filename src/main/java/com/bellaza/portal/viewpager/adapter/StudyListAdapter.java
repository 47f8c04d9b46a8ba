/*
 * Lists open surveys ordered by end time, each row showing name, image, device icons, time left
 * and a start button. sort orders the list in place and drops finished surveys; the constructor
 * and reloadAdapter both call it, and reloadAdapter also refetches the surveys and resets the
 * reference time. In getView the holder records the row's position and mobile flag, and the start
 * button's behaviour follows the display mode in the response's basics: it opens the survey,
 * possibly after confirmation for non-mobile ones, or refuses non-mobile surveys with a notice.
 */
package com.bellaza.portal.viewpager.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.MainActivity;
import com.bellaza.portal.R;
import com.bellaza.portal.ProfilerSurveyActivity;
import com.bellaza.portal.api.BellaZaUtils;
import com.bellaza.portal.api.json.JsonOverallResponse;

import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public final class StudyListAdapter extends
		ArrayAdapter<JsonOverallResponse.Survey> {

	/**
	 * Cached row views plus the position and mobile flag of the item last bound, kept as the row's
	 * tag for the click listeners.
	 */
	static class ViewHolder {
		public TextView txtStudiesLabel = null;
		public TextView txtStudiesEnd = null;
		public Button btnStartStudy = null;
		public ImageView ivStudies = null;
		public int position = 0;
		public boolean mobileFriendly = false;

		public ImageView ivSurveyCompatSmartphone = null;
		public ImageView ivSurveyCompatPC = null;
	};

	/**
	 * Parent activity.
	 */
	private Activity mActivity = null;

	/**
	 * Format strings for the end text: strEnd when days remain, strEndToday for zero days,
	 * strEndAlternate once the end is a full day past.
	 */
	private String strEnd = "", strEndAlternate = "", strEndToday = "";

	/**
	 * c is reused per row for the survey end; c_now is set in the constructor and on each reload,
	 * so day counts are measured from the last load.
	 */
	private Calendar c = null, c_now = null;

	private List<JsonOverallResponse.Survey> mObjects = null;

	private LayoutInflater li = null;

	private ViewHolder holder = null;

	public StudyListAdapter(Activity activity,
			final List<JsonOverallResponse.Survey> objects) {
		super(activity, R.layout.fragment_studies_content, objects);

		mObjects = objects;
		mActivity = activity;

		c = GregorianCalendar.getInstance(TimeZone.getDefault(),
				Locale.getDefault());

		strEnd = mActivity.getResources().getString(R.string.end_txt);
		strEndAlternate = mActivity.getResources().getString(
				R.string.end_txt_alternate);
		strEndToday = mActivity.getResources().getString(
				R.string.end_txt_only_today);

		// Runs before any row is drawn, so the adapter's backing list is already ordered by end
		// and lacks done surveys.
		sort();

		c_now = GregorianCalendar.getInstance(TimeZone.getDefault(),
				Locale.getDefault());

		li = mActivity.getLayoutInflater();
	}

	public void reloadAdapter() {

		mObjects = BellaZaApp.getBellaZaApi().getJsonOverallResponse()
				.getSurveys();
		c_now = GregorianCalendar.getInstance(TimeZone.getDefault(),
				Locale.getDefault());

		sort();

		// remove each item
		this.clear();
		// add all new survey to adapter again
		this.addAll(mObjects);
		// tell the gui to refresh
		this.notifyDataSetChanged();
	}

	private void sort() {
		if (mObjects != null) {
			Collections.sort(mObjects, new JsonOverallResponse.SortSurveyByEnd());
		}
	
		int i;
	
		if (mObjects != null) {
			for (i = 0; i < mObjects.size(); i++) {
				/* remove exhausted items */
				if (mObjects.get(i).isDone() == true) {
					// Removing shifts the next item into index i, so i is stepped back; with done,
					// done, open both done items go and the open one is still checked.
					mObjects.remove(i);
					i--;
				}
			}
		}
	}

	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {

		View row = convertView;

		if (row == null) {
			row = li.inflate(R.layout.fragment_studies_content, null);
		}

		ViewHolder holder = (ViewHolder) row.getTag();

		if (holder == null) {
			holder = new ViewHolder();

			holder.txtStudiesLabel = (TextView) row
					.findViewById(R.id.txtStudiesLabel);
			holder.txtStudiesEnd = (TextView) row
					.findViewById(R.id.txtStudiesEnd);
			holder.btnStartStudy = (Button) row
					.findViewById(R.id.btnStartStudy);
			holder.ivStudies = (ImageView) row.findViewById(R.id.ivStudies);

			holder.ivSurveyCompatSmartphone = (ImageView) row
					.findViewById(R.id.ivSurveyCompatSmartphone);
			holder.ivSurveyCompatPC = (ImageView) row
					.findViewById(R.id.ivSurveyCompatPC);

			row.setTag(holder);
		}

		holder.position = pos;
		// Kept on the holder because the click listener reads it when the button is pressed, not
		// when the row is bound.
		holder.mobileFriendly = getItem(holder.position).getMobile();

		// The PC icon always shows; the smartphone icon only for mobile-friendly surveys.
		if (holder.mobileFriendly) {
			holder.ivSurveyCompatPC.setVisibility(View.VISIBLE);
			holder.ivSurveyCompatSmartphone.setVisibility(View.VISIBLE);
		} else {
			holder.ivSurveyCompatPC.setVisibility(View.VISIBLE);
			holder.ivSurveyCompatSmartphone.setVisibility(View.GONE);
		}

		holder.txtStudiesLabel.setText(getItem(holder.position).getName());

		// getEnd is in seconds and is scaled to milliseconds.
		c.setTimeInMillis(getItem(holder.position).getEnd() * 1000L);

		// TimeUnit.DAYS.convert truncates toward zero: 36 hours left gives 1, 20 hours left gives
		// 0, and 20 hours past also gives 0, so only an end at least a full day past is negative.
		long diffDays = TimeUnit.DAYS.convert(c.getTimeInMillis() - c_now.getTimeInMillis(),
				TimeUnit.MILLISECONDS);

		if (diffDays < 0)
			holder.txtStudiesEnd.setText(strEndAlternate);
		else if (diffDays == 0)
			holder.txtStudiesEnd.setText(String.format(strEndToday, diffDays));
		else
			holder.txtStudiesEnd.setText(String.format(strEnd, diffDays));

		holder.ivStudies.setImageResource(getItem(holder.position)
				.getImageResourceId());

		// check if survey was already participated
		if (getItem(holder.position).isDone()) {
			// Done surveys show no start button.
			holder.btnStartStudy.setVisibility(View.GONE);
		} else {

			holder.btnStartStudy.setText(Html.fromHtml(String.format(mActivity
					.getResources().getString(R.string.button_start_study),
					(int) getItem(holder.position).getPoints())));

			// A final copy lets the anonymous listeners reach the holder; since rows are recycled,
			// its mobileFriendly is read at click time and matches whatever item the row shows
			// then.
			final ViewHolder holderCopy = holder;

			// In this mode every survey can be started; non-mobile ones first ask for
			// confirmation.
			if (BellaZaApp.getBellaZaApi().getJsonOverallResponse()
					.getBasics().getDisplayNonMobile() == BellaZaUtils.MOBILE_DISPLAY_ALL_AND_ENABLE_ALL) {
				holder.btnStartStudy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {

						Intent i;

						try {

							ViewHolder vh;

							try {
								// The tagged row is expected two levels above the button; a
								// detached button throws NullPointerException and the click is
								// ignored.
								vh = (ViewHolder) ((View) v.getParent()
										.getParent()).getTag();

								if (vh == null)
									return;
							} catch (NullPointerException npe) {
								return;
							}

							// The intent is built before the mobile check so the dialog's yes
							// button and the direct path launch the same one.
							i = new Intent(getContext(), ProfilerSurveyActivity.class);
							Bundle b = new Bundle();
							b.putString("url", getItem(vh.position)
									.getUrlAsUri().toString());
							b.putString("title", getItem(vh.position)
									.getName());
							i.putExtras(b);

							// Non-mobile surveys start only if the user presses yes; no closes the
							// dialog without launching.
							if (holderCopy.mobileFriendly == false) {
								AlertDialog.Builder ad = new AlertDialog.Builder(
										getContext());

								ad.setTitle(R.string.mobile_ad_title);
								ad.setMessage(R.string.mobile_ad_message_choose);

								ad.setPositiveButton(R.string.button_yes,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													final DialogInterface dialog,
													final int which) {
												// REQUEST_SURVEY is what the activity's
												// onActivityResult receives.
												mActivity
														.startActivityForResult(
																i, MainActivity.REQUEST_SURVEY);
											}
										});

								ad.setNegativeButton(R.string.button_no,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													final DialogInterface dialog,
													final int which) {
												return;
											}
										});

								ad.create().show();
							} else {
								mActivity.startActivityForResult(i, MainActivity.REQUEST_SURVEY);
							}

						} catch (Exception e) {
							// show toast with description of exception
							Toast.makeText(mActivity, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			} else if (BellaZaApp.getBellaZaApi().getJsonOverallResponse()
					.getBasics().getDisplayNonMobile() == BellaZaUtils.MOBILE_DISPLAY_ALL_ENABLE_MOBILE_ONLY) {
				// In this mode non-mobile surveys only get a notice with an OK button, while
				// mobile ones open directly; for any other mode no listener is attached here.
				holder.btnStartStudy.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(final View v) {

						Intent i;

						try {

							ViewHolder vh;

							try {
								vh = (ViewHolder) ((View) v.getParent()
										.getParent()).getTag();

								if (vh == null)
									return;
							} catch (NullPointerException npe) {
								return;
							}

							if (holderCopy.mobileFriendly == false) {
								AlertDialog.Builder ad = new AlertDialog.Builder(
										getContext());

								ad.setTitle(R.string.mobile_ad_title);
								ad.setMessage(R.string.mobile_ad_message_nomobile);

								ad.setNeutralButton(R.string.button_ok,
										new DialogInterface.OnClickListener() {
											@Override
											public void onClick(
													final DialogInterface dialog,
													final int which) {
												return;
											}
										});

								ad.create().show();
							} else {
								// The intent is built only once the survey is known to be
								// mobile-friendly.
								i = new Intent(getContext(), ProfilerSurveyActivity.class);
								Bundle b = new Bundle();
								b.putString("url", getItem(vh.position)
										.getUrlAsUri().toString());
								b.putString("title", getItem(vh.position)
										.getName());
								i.putExtras(b);

								mActivity.startActivityForResult(i, MainActivity.REQUEST_SURVEY);
							}

						} catch (Exception e) {
							// show toast with description of exception
							Toast.makeText(mActivity, e.getMessage(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}

		return row;
	}
}

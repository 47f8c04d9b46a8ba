/*
 * Shows the points entries of the API's overall response as a list on a tab page.
 * onActivityCreated sets a PointsListAdapter only if the response is already loaded, then
 * registers the fragment with the API. Later, onDataChanged either creates the adapter or reloads
 * the existing one, and onDestroy unregisters the fragment.
 */
package com.bellaza.portal.viewpager.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.R;
import com.bellaza.portal.api.interfaces.DataChangedListener;
import com.bellaza.portal.viewpager.adapter.PointsListAdapter;

/**
 * 
 * Points view fragment of main tabHost
 * 
 * 
 */
public class PointsListFragment extends ListFragment implements DataChangedListener {

	public static final int NAME_STRING_RESOURCE = R.string.fragment_points;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;

		// No container means no UI, so null is returned.
		if (container == null)
			return null;

		v = inflater.inflate(R.layout.fragment_points, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Fill points data
		if (BellaZaApp.getBellaZaApi().getJsonOverallResponse() != null)
			setListAdapter(new PointsListAdapter(getActivity(), BellaZaApp
					.getBellaZaApi().getJsonOverallResponse().getPoints()));

		// Registered even when no adapter was set, so a later data change can create it.
		BellaZaApp.getBellaZaApi().registerFragment(this);
	}

	/**
	 * Reloads the PointsListAdapter set in onActivityCreated, or sets it when the overall
	 * response was not loaded then.
	 */
	@Override
	public void onDataChanged() {
		// A null adapter means the overall response was missing in onActivityCreated.
		if (getListAdapter() == null)
			setListAdapter(new PointsListAdapter(getActivity(), BellaZaApp
					.getBellaZaApi().getJsonOverallResponse().getPoints()));
		else
			((PointsListAdapter) getListAdapter()).reloadAdapter();
	}

	@Override
	public void onDestroy() {
		BellaZaApp.getBellaZaApi().unregisterFragment(this);
		super.onDestroy();
	}
}

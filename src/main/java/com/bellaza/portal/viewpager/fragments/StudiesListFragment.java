/*
 * Lists the surveys from the API's overall response as studies on a tab page. onActivityCreated
 * sets a StudyListAdapter only if the response is already loaded, then registers the fragment with
 * the API. onDataChanged creates the adapter when it is still missing or reloads the existing one,
 * and onDestroy unregisters the fragment.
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
import com.bellaza.portal.viewpager.adapter.StudyListAdapter;

/**
 * 
 * This class shows the users the studies at main tabHost
 * 
 */
public final class StudiesListFragment extends ListFragment implements
		DataChangedListener {

	public static final int NAME_STRING_RESOURCE = R.string.fragment_studies;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;

		// No container means no UI, so null is returned.
		if (container == null)
			return null;

		v = inflater.inflate(R.layout.fragment_studies, container, false);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Fill studies data
		if (BellaZaApp.getBellaZaApi().getJsonOverallResponse() != null)
			setListAdapter(new StudyListAdapter(getActivity(), BellaZaApp
					.getBellaZaApi().getJsonOverallResponse().getSurveys()));
		// Registered even without an adapter, so a later data change can create it.
		BellaZaApp.getBellaZaApi().registerFragment(this);
	}

	/**
	 * Reloads the StudyListAdapter set in onActivityCreated, or sets it when the overall
	 * response was not loaded then.
	 */
	@Override
	public void onDataChanged() {
		// A null adapter means the overall response was missing in onActivityCreated.
		if (getListAdapter() == null)
			setListAdapter(new StudyListAdapter(getActivity(), BellaZaApp
					.getBellaZaApi().getJsonOverallResponse().getSurveys()));
		else
			((StudyListAdapter) getListAdapter()).reloadAdapter();
	}

	@Override
	public void onDestroy() {
		BellaZaApp.getBellaZaApi().unregisterFragment(this);
		super.onDestroy();
	}

}

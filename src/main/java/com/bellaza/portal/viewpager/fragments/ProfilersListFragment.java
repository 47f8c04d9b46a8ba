/*
 * Lists the profilers from the API's overall response on a tab page and offers a contact button
 * that opens ContactActivity. onActivityCreated sets a ProfilerListAdapter only if the response is
 * already loaded and registers the fragment with the API. onDataChanged creates the adapter if it
 * is still missing or reloads the existing one, and onDestroy unregisters the fragment.
 */
package com.bellaza.portal.viewpager.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.ContactActivity;
import com.bellaza.portal.R;
import com.bellaza.portal.api.interfaces.DataChangedListener;
import com.bellaza.portal.viewpager.adapter.ProfilerListAdapter;

/**
 * 
 * This class shows the users profilers at main tabHost
 * 
 */

public final class ProfilersListFragment extends ListFragment implements
		DataChangedListener {

	public static final int NAME_STRING_RESOURCE = R.string.fragment_profilers;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = null;

		if (container == null)
			return null;

		v = inflater.inflate(R.layout.fragment_profilers, container, false);
		// The click handler is wired in code on the inflated view and forwards to
		// ContactButtonClick.
		v.findViewById(R.id.btnContact).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ContactButtonClick(view);
			}
		});

		return v;
	}

	/**
	 * Starts ContactActivity from the hosting activity, so the fragment must be attached when this
	 * is called.
	 */
	public void ContactButtonClick(View v) {
		this.getActivity().startActivity(
				new Intent(this.getActivity(), ContactActivity.class));
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// Fill profilers data
		if (BellaZaApp.getBellaZaApi().getJsonOverallResponse() != null)
			setListAdapter(new ProfilerListAdapter(getActivity(), BellaZaApp
					.getBellaZaApi().getJsonOverallResponse().getProfilers()));
		// Registered even without an adapter, so onDataChanged can set one once data arrives.
		BellaZaApp.getBellaZaApi().registerFragment(this);
	}

	/**
	 * Reloads the ProfilerListAdapter set in onActivityCreated, or sets it when the overall
	 * response was not loaded then.
	 */
	@Override
	public void onDataChanged() {
		// A null adapter means the overall response was missing in onActivityCreated; otherwise
		// the existing adapter is reloaded in place.
		if (getListAdapter() == null)
			setListAdapter(new ProfilerListAdapter(getActivity(), BellaZaApp
					.getBellaZaApi().getJsonOverallResponse().getProfilers()));
		else
			((ProfilerListAdapter) getListAdapter()).reloadAdapter();
	}

	@Override
	public void onDestroy() {
		BellaZaApp.getBellaZaApi().unregisterFragment(this);
		super.onDestroy();
	}

}

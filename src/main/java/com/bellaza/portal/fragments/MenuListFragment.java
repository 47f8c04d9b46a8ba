/*
 * Shows a side navigation menu and a header with the panelist's name, points and membership month
 * and year, all read from the shared BellaZa API object. onCreate builds the menu entries from the
 * API's overall response, onCreateView inflates the header TextViews, and onViewCreated then fills
 * them through onDataChanged and subscribes to master-data changes. The fragment registers with
 * the API from attach to detach. The checked menu row is kept in mActivatedPosition and survives
 * recreation through the saved-instance Bundle.
 */
package com.bellaza.portal.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.MainActivity;
import com.bellaza.portal.MenuListItem;
import com.bellaza.portal.R;
import com.bellaza.portal.adapter.MenuListAdapter;
import com.bellaza.portal.api.MD1;
import com.bellaza.portal.api.interfaces.DataChangedListener;
import com.bellaza.portal.api.interfaces.Md1ChangedListener;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public final class MenuListFragment extends ListFragment implements Md1ChangedListener, DataChangedListener
{

	private static final String STATE_ACTIVATED_POSITION = "activated_position";
	private TextView txtPanelistFirstName = null;
	private TextView txtPanelistName = null;
	private TextView txtPanelistPoints = null;
	private TextView txtPanelistMemberSince = null;
	private View rootView = null;
	/**
	 * Starts as INVALID_POSITION and is set on every click or restore; onSaveInstanceState stores
	 * it only once it holds a real row.
	 */
	private Integer mActivatedPosition = ListView.INVALID_POSITION;

	@Override
	public void onCreate(final Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		final Activity activity = getActivity();
		final ArrayList<MenuListItem> mNaviItems = new ArrayList<MenuListItem>(
				5);

		// Without an overall response the adapter gets an empty list, and the menu stays empty
		// until the fragment is created again.
		if (BellaZaApp.getBellaZaApi().getJsonOverallResponse() != null)
		{
			// The last constructor argument (1 to 5) is the value that onListItemClick passes to
			// MainActivity, so it must stay unique per entry.
			mNaviItems.add(new MenuListItem(activity
					.getString(R.string.navi_studys), BellaZaApp.getBellaZaApi()
					.getJsonOverallResponse().getSurveys().size(),
					R.drawable.ic_umfragen, 1));
			mNaviItems.add(new MenuListItem(activity
					.getString(R.string.navi_profilers), BellaZaApp
					.getBellaZaApi().getJsonOverallResponse().getProfilers()
					.size(), R.drawable.ic_interessen, 2));
			mNaviItems.add(new MenuListItem(activity
					.getString(R.string.navi_points), BellaZaApp.getBellaZaApi()
					.getJsonOverallResponse().getBasics().getPoints(),
					R.drawable.ic_punkte, 3));
			// Master data and contact pass null instead of a count.
			mNaviItems.add(new MenuListItem(activity
					.getString(R.string.navi_md1), null,
					R.drawable.ic_stammdaten, 4));
			mNaviItems.add(new MenuListItem(activity
					.getString(R.string.navi_contact), null,
					R.drawable.ic_kontakt, 5));
		}

		setListAdapter(new MenuListAdapter(getActivity(), mNaviItems));
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState)
	{
		this.rootView = inflater.inflate(R.layout.fragment_menu_list,
				container, false);
		txtPanelistFirstName = (TextView) this.rootView
				.findViewById(R.id.txtPanelistFirstName);
		txtPanelistName = (TextView) this.rootView
				.findViewById(R.id.txtPanelistName);
		txtPanelistPoints = (TextView) this.rootView
				.findViewById(R.id.txtPanelistPoints);
		txtPanelistMemberSince = (TextView) this.rootView
				.findViewById(R.id.txtPanelistMemberSince);
		return this.rootView;
	}

	@Override
	public void onMd1Changed(final MD1 md1)
	{
		// update view
		this.txtPanelistFirstName.setText(md1.getFirstname());
		this.txtPanelistName.setText(md1.getLastname());
	}

	@Override
	public void onDataChanged()
	{
		// This needs onCreateView to have run already, because it writes to the header TextViews.
		// Points and member since are left empty until the overall response is loaded.
		this.txtPanelistFirstName.setText(BellaZaApp.getBellaZaApi().getMd1Data()
				.getFirstname());
		this.txtPanelistName
				.setText(BellaZaApp.getBellaZaApi().getMd1Data().getLastname());
		if (BellaZaApp.getBellaZaApi().getJsonOverallResponse() == null)
			return;
		this.txtPanelistPoints.setText(BellaZaApp.getBellaZaApi()
				.getJsonOverallResponse().getBasics().getPointsAsString()
				+ " "
				+ getActivity().getResources().getString(R.string.txt_points));

		final long member_since = BellaZaApp.getBellaZaApi()
				.getJsonOverallResponse().getBasics().getMember_since();
		final Calendar calendar = GregorianCalendar.getInstance(
				TimeZone.getDefault(), Locale.getDefault());
		// member_since is in seconds and Calendar wants milliseconds; the multiplication is done
		// in long, so it cannot overflow int.
		calendar.setTimeInMillis(member_since * 1000);
		// The member_since format string receives the long month name first and the year second,
		// both in the default locale.
		this.txtPanelistMemberSince.setText(String.format(Locale.getDefault(),
				getResources().getString(R.string.member_since), calendar
						.getDisplayName(Calendar.MONTH, Calendar.LONG,
								Locale.getDefault()), calendar
						.get(Calendar.YEAR)));
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState)
	{
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);

		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION))
		{
			setActivatedPosition(savedInstanceState
					.getInt(STATE_ACTIVATED_POSITION));
		} else
		{
			setActivatedPosition(0);
		}
		// Runs only now, because the TextViews exist only after onCreateView.
		onDataChanged();
		// Listens for later name changes, which onMd1Changed writes into the same two header
		// fields.
		BellaZaApp.getBellaZaApi().getMd1Data().setOnMd1ChangedListener(this);
	}

	@Override
	public void onAttach(final Activity activity)
	{
		super.onAttach(activity);
		// Paired with unregisterFragment in onDetach, so the API holds this fragment only while it
		// is attached.
		BellaZaApp.getBellaZaApi().registerFragment(this);

	}

	@Override
	public void onDetach()
	{
		super.onDetach();
		BellaZaApp.getBellaZaApi().unregisterFragment(this);
	}

	@Override
	public void onListItemClick(final ListView listView, final View view,
			final int position, final long id)
	{
		// Records the list index for saving; the MainActivity call receives the item's own number,
		// which can differ from the index.
		this.mActivatedPosition = position;
		final MenuListItem item = (MenuListItem) (listView.getAdapter())
				.getItem(position);
		((MainActivity) getActivity()).onFragmentMenuItemSelected(item
				.getPosition());
	}

	@Override
	public void onSaveInstanceState(final Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// An unset position is not saved, so onViewCreated falls back to row 0.
		if (this.mActivatedPosition != ListView.INVALID_POSITION)
		{
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	private void setActivatedPosition(final int position)
	{
		// INVALID_POSITION unchecks the row that was checked before; any other value checks that
		// row, and single-choice mode then clears the rest.
		if (position == ListView.INVALID_POSITION)
		{
			getListView().setItemChecked(mActivatedPosition, false);
		} else
		{
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}
}

package com.bellaza.portal.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.bellaza.portal.MenuListItem;
import com.bellaza.portal.R;

import java.util.List;

public final class MenuListAdapter extends ArrayAdapter<MenuListItem> {
	private Activity mActivity = null;
	private LayoutInflater mInflater = null;
	private MenuListItem mItem = null;

	public MenuListAdapter(Activity activity, List<MenuListItem> apps) {
		super(activity, R.layout.menu_list_content, apps);
		mActivity = activity;
		mInflater = mActivity.getLayoutInflater();
	}

	/**
	 * A ViewHolder simply "holds" the View instances in variables, so we can
	 * set their data.
	 */
	private static final class ViewHolder {
		TextView label;
		TextView count;		
	}

	/**
	 * Method to retrieve a view for the given position. This method automatically re-uses {@link ViewHolder} instances for optimal performance.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		//Set current item
		mItem = this.getItem(position);

		if (convertView == null) { // if it's not recycled, initialize some attributes
			convertView = mInflater.inflate(R.layout.menu_list_content, null);
			holder = new ViewHolder();
			holder.label = (TextView) convertView.findViewById(R.id.txtLabel);
			holder.count =  (TextView) convertView.findViewById(R.id.txtCount);

			convertView.setTag(holder); // Set the TAG
		} else {
			holder = (ViewHolder) convertView.getTag(); // Otherwise, just recycle this existing view.
		}

		// Meta info
		if(mItem != null) {
			holder.label.setText(mItem.getLabel());
			holder.count.setText(mItem.getCountAsString());
		} else {
			holder.label.setText("");
			holder.count.setText("");
		}
				
		return convertView;
	}
}

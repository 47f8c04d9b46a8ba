/*
 * Inflates the activity_md1 layout and hands the view, with the host activity, to an Md1Helper,
 * then calls its enableDisableMd1Fields at once.
 */
package com.bellaza.portal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.bellaza.portal.R;
import com.bellaza.portal.helper.Md1Helper;

public class Md1Fragment extends Fragment {
    private Md1Helper mMd1Helper = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        // Without a container no view or helper is created, and the helper field stays null.
        if (container == null) {
            return null;
        }

        v = inflater.inflate(R.layout.activity_md1, container, false);

        mMd1Helper = new Md1Helper(getActivity(), v);
        mMd1Helper.enableDisableMd1Fields();

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}

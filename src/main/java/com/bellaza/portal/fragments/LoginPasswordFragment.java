/*
 * Password-reset form with an e-mail field, a reset button, a back link and a panel spinner that
 * displayPanelList fills and shows on demand. onAttach takes the host activity as the page-change
 * listener, and the back link tells it to switch to the login page. The reset button validates the
 * e-mail and, while the panel list is visible, requires a real panel. Only then does it pass the
 * e-mail and the optional panel id to the API object with the host activity, which must be a
 * FragmentLoginActivity. Editing the e-mail hides the panel list.
 */
package com.bellaza.portal.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bellaza.interfaces.LoginPageChanger;
import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.FragmentLoginActivity;
import com.bellaza.portal.R;
import com.bellaza.portal.api.json.JsonOverallResponse;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.List;

public class LoginPasswordFragment extends Fragment {
    /**
     * Set in onAttach; the back link relies on it being present.
     */
    private LoginPageChanger mLoginPageChangerListener;

    private EditText mEmail = null;
    private Button mPasswordForgotten = null;
    private Spinner mPanelSelector = null;
    private TextView mBack = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_password, container, false);

        mEmail = (EditText) v.findViewById(R.id.etEmail);
        mPasswordForgotten = (Button) v.findViewById(R.id.reset_password_button);
        mPanelSelector = (Spinner) v.findViewById(R.id.spPanel);
        // The back link is found by the view id forgot_password_text inside this fragment's own
        // layout.
        mBack = (TextView) v.findViewById(R.id.forgot_password_text);

        mBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mLoginPageChangerListener.doPageChange(LoginPageChanger.changeType.LOGIN);
            }
        });

        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After any edit the list is gone, so the reset click skips the panel check and
                // sends no panel until displayPanelList runs again.
                hidePanelList();
            }
        });

        mPasswordForgotten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean cancel = false;
                View focusView = null;

                // The previous error is cleared so that a now-valid address shows none.
                mEmail.setError(null);

                String email = mEmail.getText().toString();

                // Only emptiness and the presence of @ are checked, e.g. "x@" passes and "x"
                // fails.
                if (TextUtils.isEmpty(email)) {
                    mEmail.setError(getString(R.string.error_field_required));
                    focusView = mEmail;
                    cancel = true;
                } else if (!email.contains("@")) {
                    mEmail.setError(getString(R.string.error_invalid_email));
                    focusView = mEmail;
                    cancel = true;
                }

                // a panel must be selected while the list is shown
                if (mPanelSelector.getVisibility() == View.VISIBLE) {
                    JsonOverallResponse.Panels panel = (JsonOverallResponse.Panels) mPanelSelector.getAdapter().getItem(mPanelSelector.getSelectedItemPosition());

                    // Id 0 is the placeholder first entry; choosing it blocks the request, moves
                    // focus to the spinner and shows an alert even when the e-mail is valid.
                    if (panel.getId() == 0) {
                        focusView = mPanelSelector;
                        cancel = true;
                        Crouton.makeText(getActivity(), R.string.error_panel_select, Style.ALERT).show();
                    }
                }

                if (cancel) {
                    focusView.requestFocus();
                } else {
                    Integer panel = null;

                    // Position 0 is the placeholder, so a hidden list or a placeholder selection
                    // both give a null panel.
                    if (mPanelSelector.getVisibility() == View.VISIBLE && mPanelSelector.getSelectedItemPosition() != 0) {
                        panel = ((JsonOverallResponse.Panels) mPanelSelector.getAdapter().getItem(mPanelSelector.getSelectedItemPosition())).getId();
                    }

                    BellaZaApp.getBellaZaApi().doForgotPassword((FragmentLoginActivity) getActivity(), email, panel);
                }
            }
        });

        return v;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Clears and rebuilds the adapter with the id-0 placeholder first and then each panel in
     * order, so real panels start at position 1. The spinner is then shown, focused and opened.
     */
    public void displayPanelList(List<JsonOverallResponse.Panels> panels) {
        mPanelSelector.setAdapter(null);
        ArrayAdapter<JsonOverallResponse.Panels> adapter = new ArrayAdapter<JsonOverallResponse.Panels>(getActivity(), android.R.layout.simple_list_item_1);
        adapter.add((new JsonOverallResponse.Panels()).setId(0).setLabel(getActivity().getResources().getString(R.string.country_select)));

        for (JsonOverallResponse.Panels panel : panels) {
            adapter.add(panel);
        }

        mPanelSelector.setAdapter(adapter);
        mPanelSelector.setVisibility(View.VISIBLE);

        mPanelSelector.requestFocus();
        mPanelSelector.performClick();
    }

    public void hidePanelList() {
        mPanelSelector.setVisibility(View.GONE);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Throws ClassCastException if the host activity does not implement LoginPageChanger.
        mLoginPageChangerListener = (LoginPageChanger) activity;
    }
}

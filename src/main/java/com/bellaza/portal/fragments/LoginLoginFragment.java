/*
 * Login form with e-mail, password, a forgot-password link and a panel spinner that stays hidden
 * until displayPanelList fills it. onAttach takes the host activity as the page-change listener,
 * and tapping the link tells it to switch to the password page. doLogin hides the keyboard,
 * validates the fields and, while a panel list is shown, requires a real panel. On success it
 * passes the credentials and the optional panel id to the API object with the host activity, which
 * must be a FragmentLoginActivity.
 */
package com.bellaza.portal.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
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

public class LoginLoginFragment extends Fragment {
    /**
     * Set in onAttach; null until the fragment is attached.
     */
    private LoginPageChanger mLoginPageChangerListener;

    private EditText mEmail = null;
    private EditText mPassword = null;
    private TextView mPasswordForgotten = null;
    private Button mLoginButton = null;
    private Spinner mPanelSelector = null;

    public void Fragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_login_login, container, false);

        mEmail = (EditText) v.findViewById(R.id.etEmail);
        mPassword = (EditText) v.findViewById(R.id.etPassword);
        mPasswordForgotten = (TextView) v.findViewById(R.id.forgot_password_text);
        mLoginButton = (Button) v.findViewById(R.id.sign_in_button);
        mPanelSelector = (Spinner) v.findViewById(R.id.spPanel);

        mEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // After any edit the list is gone, so doLogin skips the panel check and sends no
                // panel until displayPanelList runs again.
                hidePanelList();
            }
        });

        mPasswordForgotten.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoginPageChangerListener.doPageChange(LoginPageChanger.changeType.PASSWORD);
            }
        });

        mLoginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doLogin();
            }
        });

        return v;
    }

    /**
     * Rebuilds the spinner: a placeholder with id 0 and the country-select label comes first, then
     * each given panel in order, e.g. panels with ids 5 and 7 land at positions 1 and 2. The
     * spinner is then shown, focused and its drop-down opened.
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
        // The host activity must implement LoginPageChanger, otherwise this cast throws
        // ClassCastException.
        mLoginPageChangerListener = (LoginPageChanger) activity;
    }

    private void doLogin() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden only when some view in the activity has focus and that view has a
        // window token.
        if (imm != null) {
            if ((getActivity().getCurrentFocus() != null) && (getActivity().getCurrentFocus().getWindowToken() != null)) {
                imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }

        boolean cancel = false;
        View focusView = null;

        // Earlier errors are cleared first so only the problems of this attempt are shown.
        mEmail.setError(null);
        mPassword.setError(null);

        String email = mEmail.getText().toString();
        String password = mPassword.getText().toString();

        // The password must be non-empty and at least 4 characters long: "abc" fails, "abcd"
        // passes.
        if (TextUtils.isEmpty(password)) {
            mPassword.setError(getString(R.string.error_field_required));
            focusView = mPassword;
            cancel = true;
        } else if (password.length() < 4) {
            mPassword.setError(getString(R.string.error_invalid_password));
            focusView = mPassword;
            cancel = true;
        }

        // The e-mail is checked after the password, so when both fail, focus goes to the e-mail
        // field; any @ is enough, e.g. "a@" passes.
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

            // Id 0 is the placeholder at position 0; choosing it overrides the earlier focus
            // choice and also shows a Crouton alert.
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

            // panel stays null when the list is hidden; with panels 5 and 7 listed and position 2
            // selected, panel becomes 7.
            if (mPanelSelector.getVisibility() == View.VISIBLE && mPanelSelector.getSelectedItemPosition() != 0) {
                panel = ((JsonOverallResponse.Panels) mPanelSelector.getAdapter().getItem(mPanelSelector.getSelectedItemPosition())).getId();
            }

            BellaZaApp.getBellaZaApi().doLogin((FragmentLoginActivity) getActivity(), email, password, panel);
        }
    }
}

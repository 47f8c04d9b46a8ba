/*
 * Shows a contact form with a subject spinner and a message field. The send button first checks
 * that the message is not empty, then passes the host activity, the selected subject and the
 * message text to the application's API object.
 */
package com.bellaza.portal.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.R;

public class ContactFragment extends Fragment {
    private EditText mEtMessage = null;
    private Spinner mSpSubject = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;

        // Without a container no view is built, so the field references stay null.
        if (container == null) {
            return null;
        }

        v = inflater.inflate(R.layout.fragment_contact, container, false);

        mEtMessage = (EditText) v.findViewById(R.id.etMessage);
        mSpSubject = (Spinner) v.findViewById(R.id.spSubject);

        Button mBtnSendMessage = (Button) v.findViewById(R.id.btnSendMessage);
        mBtnSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SendMessageClick(v);
            }
        });

        return v;
    }

    public void SendMessageClick(View v) {
        if (TextUtils.isEmpty(mEtMessage.getText())) {
            mEtMessage.setError("Bitte ausfüllen");
        } else {
            // The cast requires the subject spinner's items to be Strings.
            BellaZaApp.getBellaZaApi().doSendContact(getActivity(), (String) mSpSubject.getSelectedItem(),
                    mEtMessage.getText().toString());
        }
    }
}

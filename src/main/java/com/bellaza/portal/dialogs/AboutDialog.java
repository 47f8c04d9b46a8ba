package com.bellaza.portal.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.os.Bundle;

import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.R;

/**
 * Shows a fixed about text with the app version. The close button only dismisses the dialog,
 * because onClick does nothing.
 */
public class AboutDialog extends DialogFragment implements DialogInterface.OnClickListener {
    /** Erstellt einen neuen <code>AboutDialog</code> */
    public AboutDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
        alert.setTitle(R.string.dialog_title_about);
        alert.setNeutralButton(R.string.dialog_button_close, this);
        // The version is read from the API object each time the dialog is built, not cached in the
        // fragment.
        alert.setMessage("BellaZa BellaZaApp for Android\n\nVersion: " + BellaZaApp.getBellaZaApi().getAppVersion() + ""
                + "\n\n(c) Example Corp");

        return alert.create();
    }

    // ######
    // Clicks
    // ######

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

/*
 * Shows a local HTML file from the app's assets in a WebView inside an alert dialog with one close
 * button. newInstance puts the asset path into the fragment arguments, and onCreate copies it into
 * a field. onCreateDialog then reads the whole file through the API object's AssetManager and
 * hands the text to the WebView. If opening or reading fails, the WebView shows an empty page
 * instead of an error.
 */
package com.bellaza.portal.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.res.AssetManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.R;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

public class BasicWebViewDialog extends DialogFragment implements DialogInterface.OnClickListener {
    private WebView    wv           = null;
    /**
     * Asset-relative path, copied from the arguments in onCreate, which runs before onCreateDialog
     * reads it.
     */
    private String     htmlFilePath = null;

    /**
     * Creates a new Instance of this Dialog
     *
     * @param data
     *         Path to the local HTML file (HTML files need to be placed in the <i>assets</i> directory)
     * @return A new Instance of this Dialog
     */
    public static BasicWebViewDialog newInstance(String data) {
        BasicWebViewDialog d = new BasicWebViewDialog();

        Bundle args = new Bundle();
        args.putString("htmlFile", data);
        d.setArguments(args);

        return d;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments set by newInstance; an instance made with the bare constructor
        // has none, so getArguments() returns null here.
        htmlFilePath = getArguments().getString("htmlFile");
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        // ========== View ==========
        View v = getActivity().getLayoutInflater().inflate(R.layout.basicwebviewdialog, null);
        wv = (WebView) v.findViewById(R.id.basicWebViewDialogWebview);

        // Any exception from opening or reading the asset falls through to the catch below.
        try {
            AssetManager aManager = BellaZaApp.getBellaZaApi().getAssetManager();

            InputStream is = aManager.open(htmlFilePath);
            BufferedReader in = new BufferedReader(new InputStreamReader(is));

            // read the file
            StringBuilder buffer = new StringBuilder();
            // readLine drops line terminators and the loop does not add them back, so the file
            // arrives as one line, e.g. "<p>a</p>\n<p>b</p>" becomes "<p>a</p><p>b</p>".
            while (true) {
                String tmp = in.readLine();

                if (tmp == null) {
                    break;
                }

                buffer.append(tmp);
            }

            in.close();

            // set content
            wv.loadDataWithBaseURL("file:///android_asset/", buffer.toString(), "text/html", "UTF-8", null);
        }
        catch (Exception e) {
            // Uses the same asset base URL as the success path but with empty content, so a
            // missing or unreadable file shows a blank page in an otherwise working dialog.
            wv.loadDataWithBaseURL("file:///android_asset/", "", "text/html", "UTF-8", null);
        }

        alert.setNeutralButton(R.string.dialog_button_close, this);
        alert.setView(v);

        return alert.create();
    }

    // ######
    // Clicks
    // ######

    @Override
    public void onClick(DialogInterface dialog, int which) {
    }
}

package com.bellaza.portal.dialogs;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.R;
import com.bellaza.portal.api.interfaces.DataReloadListener;
import com.bellaza.portal.api.json.JsonOverallResponse;

/**
 * Dialog for displaying dynamic content in form of a WebView. Content can be: FAQ, Imprint or Privacy
 */
public class WebViewDialog extends DialogFragment implements DialogInterface.OnClickListener, DataReloadListener {
    /**
     * getTypeFromString maps "faq", "imprint" and "privacy" onto these values. The title switch in
     * onCreateDialog uses them too.
     */
    public static final int TYPE_FAQ      = 0;
    public static final int TYPE_IMPRINT  = 1;
    public static final int TYPE_PRIVACY  = 2;
    private WebView         wv            = null;
    private ProgressBar     pb            = null;
    private int             dialogType    = TYPE_FAQ;
    /**
     * Static, so every instance shares it. It is reset on each dialog build and cleared after the
     * first finished page load.
     */
    public static boolean   firstRun      = true;

    /** Creates a new <code>WebViewDialog</code> of type FAQ. */
    public WebViewDialog() {
        dialogType = TYPE_FAQ;
    }

    /**
     * Creates a new instance of this dialog
     *
     * @param type
     *         Type of this dialog (one of the <code>TYPE_</code> variables)
     * @return A new dialog instance
     */
    public static WebViewDialog newInstance(int type) {
        WebViewDialog wvd = new WebViewDialog();

        Bundle args = new Bundle();
        args.putInt("type", type);
        wvd.setArguments(args);

        return wvd;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The type comes from the arguments set in newInstance, replacing the constructor default.
        dialogType = getArguments().getInt("type");
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Reset so this dialog swaps the progress bar for the WebView again after its own first
        // load.
        firstRun = true;

        AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

        // =========================================================================================
        // Layout
        // =========================================================================================
        View v = getActivity().getLayoutInflater().inflate(R.layout.dialog_imprint, null);
        pb = (ProgressBar) v.findViewById(R.id.dialog_imprint_progressbar);
        wv = (WebView) v.findViewById(R.id.dialog_imprint_webview);
        // The progress bar stays up until onPageFinished reveals the WebView.
        pb.setVisibility(View.VISIBLE);
        wv.setVisibility(View.GONE);

        wv.getSettings().setJavaScriptEnabled(true);
        wv.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Uri u = Uri.parse(url);

                if (u.getScheme().contentEquals("file")) {
                    dialogType = getTypeFromString(u.getLastPathSegment());
                    // A link without a fragment gives the anchor "#null", because concatenating a
                    // null String yields "null".
                    loadData("#" + u.getFragment());
                    return true;
                }
                else {
                    // open in native browser
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    getActivity().startActivity(intent);
                    return true;
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                if (!firstRun) {
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished runs for every load, including later link jumps. The flag limits
                // the swap to the first one.
                if (firstRun) {
                    // only swap progress bar and WebView after the first load
                    pb.setVisibility(View.GONE);
                    wv.setVisibility(View.VISIBLE);
                    firstRun = false;
                }
            }
        });

        // The dialog does not exist yet, so getDialog() is null inside loadData. The title comes
        // from the switch below instead.
        loadData(null);

        // =========================================================================================
        // Dialog Options
        // =========================================================================================
        switch (dialogType) {
            case TYPE_FAQ:
                alert.setTitle(R.string.dialog_title_faq);
                break;
            case TYPE_IMPRINT:
                alert.setTitle(R.string.dialog_title_imprint);
                break;
            case TYPE_PRIVACY:
                alert.setTitle(R.string.dialog_title_privacy);
                break;
        }

        alert.setNeutralButton(R.string.dialog_button_close, this);
        alert.setView(v);

        return alert.create();
    }

    /**
     * Converts string from Intent-URL to one of the <code>TYPE_</code> variables
     *
     * @param type
     *         Type, as String
     * @return Converted integer value
     */
    private int getTypeFromString(String type) {
        // A null or unrecognised name maps to FAQ.
        int toReturn = TYPE_FAQ;

        if (type != null) {
            if (type.contentEquals("faq")) {
                toReturn = TYPE_FAQ;
            }
            else if (type.contentEquals("imprint")) {
                toReturn = TYPE_IMPRINT;
            }
            else if (type.contentEquals("privacy")) {
                toReturn = TYPE_PRIVACY;
            }
        }

        return toReturn;
    }

    /**
     * Loads the correct HTML content and loads it into WebView
     *
     * @param anchor
     *         Anchor to jump to (#id); leave null for default page
     */
    private void loadData(String anchor) {
        // Each branch reads cached HTML from the asset preferences. An empty entry marks the
        // content for a server reload.
        Boolean empty = false;
        String data = "";

        if (anchor == null) {
            anchor = "";
        }

        switch (dialogType) {
            case TYPE_FAQ:
                data = BellaZaApp.getBellaZaApi().getSharedPreferencesAssets().getString("faq", "");
                if (TextUtils.isEmpty(data)) {
                    empty = true;
                }
                else {
                    // The title changes only when content exists and the dialog is showing. This
                    // retitles the open dialog after a link to another type.
                    if (getDialog() != null) {
                        getDialog().setTitle(R.string.dialog_title_faq);
                    }
                }
                break;

            case TYPE_IMPRINT:
                data = BellaZaApp.getBellaZaApi().getSharedPreferencesAssets()
                        .getString("imprint", "");
                if (TextUtils.isEmpty(data)) {
                    empty = true;
                }
                else {
                    if (getDialog() != null) {
                        getDialog().setTitle(R.string.dialog_title_imprint);
                    }
                }
                break;

            case TYPE_PRIVACY:
                data = BellaZaApp.getBellaZaApi().getSharedPreferencesAssets()
                        .getString("privacy", "");
                if (TextUtils.isEmpty(data)) {
                    empty = true;
                }
                else {
                    if (getDialog() != null) {
                        getDialog().setTitle(R.string.dialog_title_privacy);
                    }
                }
                break;
        }
        if (empty) {
            // This fragment is passed as the listener. When the response carries the text,
            // onReloadOk calls reload(), which reads the preferences again without the previous
            // anchor.
            BellaZaApp.getBellaZaApi().doLoadInfo(this);
        }
        // With no content the WebView keeps whatever it showed before. On a first run the progress
        // bar stays visible.
        if (!TextUtils.isEmpty(data)) {
            wv.loadDataWithBaseURL("file:///android_asset/" + anchor, data, "text/html", "UTF-8", null);
        }
    }

    /** Reloads data from <i>Preferences</i> */
    public void reload() {
        loadData(null);
    }

    /**
     * Reloads data from <i>Preferences</i> and jumps to the specified anchor
     *
     * @param anchor
     *         Anchor to jump to (use #id)
     */
    public void reload(String anchor) {
        loadData(anchor);
    }

    // ######
    // Clicks
    // ######
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Do Nothing
    }

    // =====
    // GETTER
    // =====
    /** @return The used WebView instance */
    public WebView getWebView() {
        return wv;
    }

    /** @return The used Progress bar instance */
    public ProgressBar getProgressBar() {
        return pb;
    }

    @Override
    public void onReloadOk(JsonOverallResponse json) {
        // Reloading without the page's text would only request it again.
        if (!TextUtils.isEmpty(new String[] {json.getFaq(), json.getImprint(), json.getPrivacy()}[dialogType])) {
            reload();
        }
        else {
            onReloadFailed();
        }

    }

    @Override
    public void onReloadFailed() {
        Toast.makeText(getActivity(), "Fehler beim Laden", Toast.LENGTH_SHORT).show();

    }
}

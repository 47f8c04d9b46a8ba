/*
 * Sets up the process-wide state for the app: on start it turns on crash reporting, launches an
 * advertisement-id task and builds the one BellaZaApi instance that every screen reaches through
 * static getters. BellaZaApi sends each server action as a Volley POST to a URL that carries the
 * stored token and the lowercased action name as query parameters, and it keeps at most one
 * tracked request per action. Response handlers rotate the token, refresh the MD1 data and the
 * cached overall response in two SharedPreferences stores, and tell registered fragments about
 * changes. onCreate must have run before the static getters return anything but null, and
 * getBellaZaApi stays null if building the API threw.
 */
package com.bellaza.portal;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.Volley;
import com.bellaza.interfaces.LoginPageChanger;
import com.bellaza.portal.advertisement.AdvertisementIdTask;
import com.bellaza.portal.api.BellaZaUtils;
import com.bellaza.portal.api.MD1;
import com.bellaza.portal.api.interfaces.DataChangedListener;
import com.bellaza.portal.api.interfaces.DataReloadListener;
import com.bellaza.portal.api.json.JsonOverallRequest;
import com.bellaza.portal.api.json.JsonOverallResponse;
import com.bellaza.portal.api.json.SkipConvertToJsonStrategy;
import com.bellaza.portal.gcm.GcmIntentService;
import com.bellaza.portal.volley.AskGfKAPIGsonRequest;
import com.bellaza.portal.volley.BellaZaHurlStack;
import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import de.keyboardsurfer.android.widget.crouton.Configuration;
import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import io.fabric.sdk.android.Fabric;

import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import javax.net.ssl.SSLHandshakeException;

/**
 * This Application holds the process-wide context and the single BellaZaApi instance, both set in
 * onCreate.
 */
public class BellaZaApp extends Application {

    /**
     * Holds the application context from onCreate, not an activity, so it can outlive any screen;
     * it is null until onCreate runs.
     */
    private static Context mContext = null;
    /**
     * Set only in onCreate; stays null when the BellaZaApi constructor throws, so callers of
     * getBellaZaApi must check for null.
     */
    private static BellaZaApi mBellaZaApi = null;

    /**
     * Combines the request queue, the in-flight request table, the token and session persistence,
     * and the screen-level flows (login, logout, reload, save, contact) that drive them. The
     * constructor is private, so it is only created from onCreate, and init runs before any other
     * method can be called.
     */
    public final static class BellaZaApi {

        /**
         * Query parameter key under which makeAPICallNew sends the token, either the stored one or
         * the override passed in.
         */
        public static final String API_REQUEST_PARAM_TOKEN = "t";
        /**
         * Query parameter key under which makeAPICallNew sends the action name, lowercased with
         * Locale.US, e.g. APIActions.Login becomes "login".
         */
        public static final String API_REQUEST_PARAM_ACTION = "a";
        /** Name of the SharedPrefs. */
        public static final String SHARED_STORAGE_APP = "bellaza";
        /** Name of the "assets" SharedPrefs. */
        public static final String SHARED_STORAGE_APP_ASSETS = "bellaza_assets";
        /** Name of the Prefs key. */
        public static final String PREF_MD1 = "md1";
        /** Name of the Prefs key. */
        public static final String PREF_TOKEN = "token";
        /** Name of the Prefs key. */
        public static final String PREF_ADID = "adid";
        /** Name of the Prefs key. */
        public static final String PREF_LASTUPDATE = "lastupdate";
        /** Name of the prefs key. */
        public static final String PREF_JSON_OVERALL_RESPONSE = "jsonoverallresponse";
        /** Name of the prefs key. */
        public static final String PREF_API_LEVEL = "api_level";
        /** Current API-Level. Stored data from a lower level gets cleared on init. */
        private final int API_LEVEL = 6;
        /** Max data age: half an hour. */
        private final long MAX_DATA_AGE = 1800*1000;
        /** True if this class has been initialized. */
        private boolean mIsInitialized = false;
        /** Current Context. */
        private Context mContext = null;
        /** Settings, retrieved by the app. */
        private JsonOverallResponse mJsonOverallResponse = null;
        /** Holds a reference to all fragments which wanna get notified about changes. */
        private List<Fragment> mRegisteredFragments = new ArrayList<Fragment>();
        /** If true the app is currently running in 2-pane mode, aka tablet-mode. */
        private boolean mTwoPane = false;
        /** AssetManager of the app. */
        private AssetManager mAssetManager = null;
        /** Global request queue. */
        private RequestQueue mGlobalVolleyQueue = null;

        /** Currently running requests, one per API action. */
        private HashMap<BellaZaUtils.APIActions, WeakReference<Request<JsonOverallResponse>>> mRunningRequests;
        /** Holds the MD1-Data, filled from the user data of JsonOverallResponse or from another MD1. */
        private MD1 mMd1Data = null;
        /** Our JSON-Parser. */
        private Gson mGson = null;

        /**
         * Inits the whole thing.
         */
        private BellaZaApi(Context c) throws KeyManagementException, CertificateException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
            // Starts the table of in-flight requests; 3 is only the initial capacity, and the map
            // grows if more actions are tracked at once.
            mRunningRequests = new HashMap<BellaZaUtils.APIActions, WeakReference<Request<JsonOverallResponse>>>(3);
            // Stores the context passed in from onCreate, which is the application context; every
            // SharedPreferences access and queue creation goes through it.
            mContext = c;
            // Any exception init throws passes out of the constructor to onCreate, where it is
            // caught and shown as a toast.
            init();
        }

        /**
         * Initializes this instance.
         */
        private void init() throws KeyManagementException, CertificateException, NoSuchAlgorithmException, UnrecoverableKeyException, KeyStoreException {
            // The flag makes init run only once, even if it were called again on the same
            // instance.
            if (!mIsInitialized) {
                // Creates the shared queue with the custom HTTP stack; any exception this throws
                // aborts init before the flag is set.
                mGlobalVolleyQueue = Volley.newRequestQueue(mContext, new BellaZaHurlStack());
                // Sets Volley's global debug-logging switch, which affects every queue in the
                // process and not only this one.
                VolleyLog.DEBUG = false;
                // Hands the assets of the application context to the asset manager field, which is
                // then exposed through getAssetManager.
                setAssetManager(mContext.getAssets());
                // A fresh MD1 is the fallback; it is replaced just below only when a serialized
                // MD1 is stored.
                mMd1Data = new MD1();
                // The exclusion strategy controls which fields Gson skips, and it applies both
                // when serializing into the preferences and when reading back from them.
                mGson = new GsonBuilder()
                        .setExclusionStrategies(new SkipConvertToJsonStrategy())
                        .create();
                // The main store holds the token, MD1, cached response and last-update time; the
                // assets store holds the API level and the faq, privacy and imprint texts.
                SharedPreferences mSharedPrefs = getSharedPreferences();
                SharedPreferences.Editor mSharedPrefsEdit = getSharedPreferencesEditor();
                SharedPreferences mSharedPrefsAsset = getSharedPreferencesAssets();
                SharedPreferences.Editor mSharedPrefsEditAsset = getSharedPreferencesAssetsEditor();

                // Find out whether we have a current api version stamp
                int storedAPILevel = mSharedPrefsAsset.getInt(PREF_API_LEVEL, 0);
                // A fresh install reads the default 0, and 0 < 6 wipes both stores and then
                // records 6; a store stamped 6 is left as is. Raising API_LEVEL to 7 would wipe
                // every existing install's saved session once on its next start.
                if (storedAPILevel < API_LEVEL) {
                    mSharedPrefsEdit.clear();
                    mSharedPrefsEdit.commit();
                    mSharedPrefsEditAsset.clear();
                    mSharedPrefsEditAsset.commit();
                    // The level is written and committed after the clear commit, so the clear
                    // cannot remove the level that was just stamped.
                    mSharedPrefsEditAsset.putInt(PREF_API_LEVEL, API_LEVEL);
                    mSharedPrefsEditAsset.commit();
                }

                // Restores the last cached overall response, so screens have data before any
                // network reload; with nothing stored the field stays null.
                String temp = mSharedPrefs.getString(PREF_JSON_OVERALL_RESPONSE, null);
                if (temp != null) {
                    mJsonOverallResponse = mGson.fromJson(temp, JsonOverallResponse.class);
                }
                // A stored MD1 replaces the empty instance made above; with nothing stored, the
                // empty one stays.
                temp = mSharedPrefs.getString(PREF_MD1, null);
                if (temp != null) {
                    mMd1Data = mGson.fromJson(temp, MD1.class);
                }
                // Set only after all setup succeeded, so a throw partway through leaves the flag
                // false.
                mIsInitialized = true;
            }
        }

        /**
         * Sets the current AssetManager.
         * @param a
         */
        public void setAssetManager(AssetManager a) {
            // Stores the manager that getAssetManager later returns; init passes the application
            // context's assets.
            mAssetManager = a;
        }

        /**
         * Returns the current global request queue.
         * @return RequestQueue
         */
        public RequestQueue getGlobalRequestQueue() {
            // Creates the queue lazily when it is missing, for example if the one from init was
            // never assigned.
            if (mGlobalVolleyQueue == null) {
                mGlobalVolleyQueue = setGlobalRequestQueue();
            }
            // May still return null if creating the queue just failed, because
            // setGlobalRequestQueue swallows the exception.
            return mGlobalVolleyQueue;
        }

        /**
         * Sets a new global request queue.
         * @return RequestQueue
         */
        public RequestQueue setGlobalRequestQueue() {
            // Replaces the global queue with a new one each time it is called; when creation
            // throws, the exception is dropped and the previous field value, which may be null, is
            // returned.
            try {
                mGlobalVolleyQueue = Volley.newRequestQueue(mContext, new BellaZaHurlStack());
            } catch (Exception e) {}
            return mGlobalVolleyQueue;
        }

        /**
         * Checks whether a given APIAction is already running.
         * @param action
         * @return boolean
         */
        public Boolean isRequestRunning(BellaZaUtils.APIActions action) {
            // Tests only that the action has an entry; an entry whose weakly held request was
            // already garbage-collected still counts as running until removeRunningRequest clears
            // it.
            return (mRunningRequests.containsKey(action));
        }

        /**
         * Adds a request to our hashmap if this request is not already running.
         * @param action
         * @param r
         */
        public void addRunningRequest(BellaZaUtils.APIActions action, Request<JsonOverallResponse> r) {
            // The first request tracked for an action wins; a second one is still sent by
            // makeAPICallNew but is not recorded, so getRunningRequest keeps returning the first
            // until it is removed.
            if (!isRequestRunning(action)) {
                // The weak reference lets a finished request be garbage-collected even if its
                // entry is never removed from the map.
                mRunningRequests.put(action, new WeakReference<Request<JsonOverallResponse>>(r));
            }
        }

        /**
         * Removes a running request from our hashmap.
         * @param action
         */
        public void removeRunningRequest(BellaZaUtils.APIActions action) {
            // Every success and error listener in this class calls this for its own action, which
            // lets the next call for that action be tracked again.
            mRunningRequests.remove(action);
        }

        /**
         * Gets a running request, if present.
         * @param action
         * @return Request (POST) or null
         */
        public Request<JsonOverallResponse> getRunningRequest(BellaZaUtils.APIActions action) {
            Request<JsonOverallResponse> request = null;
            // Returns null when the action has no entry or when its request has been
            // garbage-collected.
            if (isRequestRunning(action)) {
                WeakReference<Request<JsonOverallResponse>> tmp = mRunningRequests.get(action);
                if (tmp != null) {
                    request = tmp.get();
                }
            }
            return request;
        }

        /**
         * Cancels all (still referenced) request(s).
         */
        public void killAllRunningRequests() {
            Request<JsonOverallResponse> r;
            // Cancels each request that is still alive but leaves all map entries in place, so
            // isRequestRunning stays true for those actions afterwards.
            for (WeakReference<Request<JsonOverallResponse>> reference : mRunningRequests.values()) {
                if (reference != null) {
                    r = reference.get();
                    if (r != null) {
                        r.cancel();
                    }
                }
            }
        }

        /**
         * Registers a fragment so it will be notified about updates.
         * @param f
         */
        public void registerFragment(Fragment f) {
            // The list allows duplicates, so a fragment registered twice is notified twice; it
            // keeps strong references until unregisterFragment is called.
            mRegisteredFragments.add(f);
        }

        /**
         * Removes the fragment from the register.
         * @param f
         */
        public void unregisterFragment(Fragment f) {
            // List.remove drops only the first matching entry, so a fragment registered twice must
            // be unregistered twice.
            mRegisteredFragments.remove(f);
        }

        /**
         * Notifies about any changes in mJsonOverallResponse.
         */
        public void notifyFragmentsAboutOverallJsonChanges() {
            // Each registered fragment must implement DataChangedListener, or the cast below
            // throws ClassCastException; null entries are skipped.
            for (Fragment l : mRegisteredFragments) {
                if (l == null) {
                }
                else {
                    ((DataChangedListener) l).onDataChanged();
                }
            }
        }

        /**
         * Calculates whether the current data is still fresh or not.
         * *NOTE* DOES NOT CHECK IF DATA IS THERE OR NOT.
         * @return boolean
         */
        public boolean isDataStillValid() {
            // A missing timestamp reads as -1, which makes the data count as stale.
            long lastChange = getSharedPreferences().getLong(PREF_LASTUPDATE, -1);
            // Valid when the stamp is no older than 1,800,000 ms: a stamp of 1,000,000 with now at
            // 2,500,000 gives a threshold of 700,000, which passes; with now at 3,000,000 the
            // threshold is 1,200,000, which fails.
            if (lastChange > -1 && (lastChange >= Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault()).getTimeInMillis() - MAX_DATA_AGE)) {
                return true;
            }
            else {
                return false;
            }
        }

        // getters and setters

        /**
         * Returns the context associated with this instance.
         * @return Context
         */
        public Context getInitContext() {
            // Returns the context given to the constructor, which is the application context from
            // onCreate.
            return mContext;
        }

        /**
         * Gets the current MD1-Data.
         * @return MD1
         */
        public MD1 getMd1Data() {
            return mMd1Data;
        }

        /**
         * Updates the existing MD1 object through initFromMd1 instead of swapping the reference,
         * so callers still holding the object from getMd1Data keep the same instance; it then
         * marks that object as changed.
         */
        public void setMd1Data(MD1 md1) {
            mMd1Data.initFromMd1(md1);
            mMd1Data.setMd1Changed();
        }

        /**
         * Sends a Login action with the username and password and no panel. On success
         * auth_from_json stores the session and MainActivity replaces the login screen; other
         * codes show an alert. The spinner can be cancelled, which drops the request by its tag.
         */
        public void doLogin(final FragmentLoginActivity ctx, String username, String password) {
            final ProgressDialog pd = new ProgressDialog(ctx);
            JsonOverallRequest req = new JsonOverallRequest()
                    .setUsername(username)
                    .setPassword(password);
            // The tag is the lowercased action name, "login" here; the cancel listener below uses
            // it to drop the request from the global queue.
            final Object tag = makeAPICallNew(BellaZaUtils.APIActions.Login, req, new Response.Listener<JsonOverallResponse>() {
                @Override
                public void onResponse(JsonOverallResponse response) {
                    // The tracked entry is removed before auth_from_json runs, so another login
                    // can be tracked even if handling this response throws.
                    removeRunningRequest(BellaZaUtils.APIActions.Login);
                    // auth_from_json either stores the new session or wipes the main store and
                    // returns the failure code; the switch below only chooses the feedback shown.
                    Integer code = auth_from_json(response);
                    pd.dismiss();
                    switch (code) {
                        case BellaZaUtils.RESPONSE_OK:
                            // Starts the main screen and finishes the login activity, so Back does
                            // not return to the login form.
                            ctx.startActivity(new Intent(ctx, MainActivity.class));
                            ctx.finish();
                            break;
                        case BellaZaUtils.RESPONSE_LOGIN_EXCEPTION:
                            Crouton.makeText(ctx, R.string.error_login_failed, Style.ALERT).show();
                            break;
                        case BellaZaUtils.RESPONSE_PANEL_NOT_ACTIVE:
                            // This alert uses a 5000 ms display configuration instead of the
                            // default style duration.
                            Crouton.makeText(ctx, R.string.error_panel_not_active, Style.ALERT).setConfiguration(new Configuration.Builder().setDuration(5000).build()).show();
                            break;
                        default:
                            Crouton.makeText(ctx, R.string.error_login_error, Style.ALERT).show();
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Network failures also remove the tracked entry, so a later login attempt can
                    // be tracked again.
                    removeRunningRequest(BellaZaUtils.APIActions.Login);
                    pd.dismiss();
                    if (error != null) {
                        Log.d("ASKREQUEST", error.toString());
                        Log.d("ASKREQUEST", (error.networkResponse == null ? "" : error.networkResponse.statusCode) + "");
                        // An SSL handshake failure arrives as the cause of the VolleyError, so it
                        // is checked before the error's own type.
                        if (error.getCause() instanceof SSLHandshakeException) {
                            Crouton.makeText(ctx, R.string.error_ssl_handshake, Style.ALERT).show();
                        }
                        else {
                            // A timeout gets a fixed message; any other failure shows the error's
                            // message and its toString.
                            if (error instanceof TimeoutError) {
                                Crouton.makeText(ctx, "Error connecting to the internet / timeout", Style.ALERT).show();
                            }
                            else {
                                Crouton.makeText(ctx, "Error:" + error.getMessage() + " " + error.toString(), Style.ALERT).show();
                            }
                        }
                    }
                }
            });
            // The dialog is set up and shown after the request is queued, so the request is
            // already under way when the spinner appears.
            pd.setMessage("Login");
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(true);
            pd.setIndeterminate(true);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // Cancels every request in the global queue whose tag is "login"; a Volley
                    // request cancelled before delivery does not reach its listeners, so this
                    // handler shows the message itself.
                    getGlobalRequestQueue().cancelAll(tag);
                    Crouton.makeText(ctx, R.string.error_login_canceled, Style.INFO).show();
                }
            });
            pd.show();
        }

        /**
         * Same as the three-argument login but sends a panel id. It also handles
         * RESPONSE_PANELIST_MORE_PANELS by listing the panels the server returns, so the user can
         * pick one and log in again with that panel.
         */
        public void doLogin(final FragmentLoginActivity ctx, String username, String password, Integer panel) {
            final ProgressDialog pd = new ProgressDialog(ctx);
            JsonOverallRequest req = new JsonOverallRequest()
                    .setUsername(username)
                    .setPassword(password)
                    .setPanel(panel);
            final Object tag = makeAPICallNew(BellaZaUtils.APIActions.Login, req, new Response.Listener<JsonOverallResponse>() {
                @Override
                public void onResponse(JsonOverallResponse response) {
                    removeRunningRequest(BellaZaUtils.APIActions.Login);
                    Integer code = auth_from_json(response);
                    pd.dismiss();
                    switch (code) {
                        case BellaZaUtils.RESPONSE_OK:
                            ctx.startActivity(new Intent(ctx, MainActivity.class));
                            ctx.finish();
                            break;
                        case BellaZaUtils.RESPONSE_LOGIN_EXCEPTION:
                            Crouton.makeText(ctx, R.string.error_login_failed, Style.ALERT).show();
                            break;
                        case BellaZaUtils.RESPONSE_PANELIST_MORE_PANELS:
                            // Hands the server's panel list to the login activity; the spinner was
                            // already dismissed above, so the list is shown without it.
                            ctx.displayPanelList(response.getPanels());
                            break;
                        case BellaZaUtils.RESPONSE_PANEL_NOT_ACTIVE:
                            // Unlike the other overload, this alert uses the default style
                            // duration.
                            Crouton.makeText(ctx, R.string.error_panel_not_active, Style.ALERT).show();
                            break;
                        default:
                            Crouton.makeText(ctx, R.string.error_login_error, Style.ALERT).show();
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    removeRunningRequest(BellaZaUtils.APIActions.Login);
                    pd.dismiss();
                    if (error != null) {
                        Log.d("ASKREQUEST", error.toString());
                        Log.d("ASKREQUEST", (error.networkResponse == null ? "" : error.networkResponse.statusCode)+"");
                        if (error.getCause() instanceof SSLHandshakeException) {
                            Crouton.makeText(ctx, R.string.error_ssl_handshake, Style.ALERT).show();
                        }
                        else {
                            if (error instanceof TimeoutError) {
                                Crouton.makeText(ctx, "Error connecting to the internet / timeout", Style.ALERT).show();
                            }
                            else {
                                Crouton.makeText(ctx, "Error:" + error.getMessage() + " " + error.toString(), Style.ALERT).show();
                            }
                        }
                    }
                }
            });
            pd.setMessage("Login");
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(true);
            pd.setIndeterminate(true);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getGlobalRequestQueue().cancelAll(tag);
                    Crouton.makeText(ctx, R.string.error_login_canceled, Style.INFO).show();
                }
            });
            pd.show();
        }

        /**
         * Sends a Password action for the given address, adding the panel only when one is given.
         * Success switches the login screen back to the LOGIN page; when several panels match, the
         * panel list is shown so the request can be repeated with a panel.
         */
        public void doForgotPassword(final FragmentLoginActivity ctx, String username, Integer panel) {
            final ProgressDialog pd = new ProgressDialog(ctx);
            JsonOverallRequest req = new JsonOverallRequest()
                    .setEmail(username);
            if (panel != null) {
                req.setPanel(panel);
            }
            final Object tag = makeAPICallNew(BellaZaUtils.APIActions.Password, req, new Response.Listener<JsonOverallResponse>() {
                @Override
                public void onResponse(JsonOverallResponse response) {
                    removeRunningRequest(BellaZaUtils.APIActions.Password);
                    // Any non-empty token in the response replaces the stored one, even though
                    // this flow does not log the user in.
                    handleTokenRerolling(response);
                    Integer code = response.getResponseCode();
                    pd.dismiss();
                    switch (code) {
                        case BellaZaUtils.RESPONSE_OK:
                            // Switches the login screen back to the login form before the
                            // confirmation appears.
                            ctx.doPageChange(LoginPageChanger.changeType.LOGIN);
                            Crouton.makeText(ctx, R.string.ok_forgot_password, Style.CONFIRM).show();
                            break;
                        case BellaZaUtils.RESPONSE_PANELIST_MORE_PANELS:
                            ctx.displayPanelList(response.getPanels());
                            break;
                        default:
                            Crouton.makeText(ctx, R.string.error_forgot_password, Style.ALERT).show();
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    removeRunningRequest(BellaZaUtils.APIActions.Password);
                    pd.dismiss();
                    if (error != null) {
                        if (error.getCause() instanceof SSLHandshakeException) {
                            Crouton.makeText(ctx, R.string.error_ssl_handshake, Style.ALERT).show();
                        }
                        else {
                            // Unlike the login flows, this shows no separate timeout message:
                            // every non-SSL failure shows only the error message.
                            Crouton.makeText(ctx, "Error:" + error.getMessage(), Style.ALERT).show();
                        }
                    }
                }
            });
            // Sets the dialog text to a fixed string rather than a string resource.
            pd.setMessage("Passwort");
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(true);
            pd.setIndeterminate(true);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getGlobalRequestQueue().cancelAll(tag);
                    Crouton.makeText(ctx, R.string.error_action_aborted, Style.CONFIRM).show();
                }
            });
            pd.show();
        }

        /**
         * Logout. Also runs... everything which needs a great cleanup.
         * @param activity
         */
        public void doLogout(final MainActivity activity) {
            // The request is sent even without an activity; in that case there is no dialog and no
            // message.
            // Only show a progress dialog when we're actually on the main activity. -> we have no context otherwise.
            final ProgressDialog progressDialog = activity != null ? new ProgressDialog(activity) : null;
            // An empty request body: a logout carries nothing but the token query parameter.
            JsonOverallRequest req = new JsonOverallRequest();
            // The stored token is passed explicitly as the override; an empty one falls back
            // inside makeAPICallNew to the same stored value.
            makeAPICallNew(BellaZaUtils.APIActions.Logout, req, getToken(), new Response.Listener<JsonOverallResponse>() {
                @Override
                public void onResponse(JsonOverallResponse response) {
                    removeRunningRequest(BellaZaUtils.APIActions.Logout);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    // The token is removed before the stores are cleared.
                    deleteToken();
                    SharedPreferences.Editor mSharedPrefsEdit = getSharedPreferencesEditor();
                    SharedPreferences.Editor mSharedPrefsEditAsset = getSharedPreferencesAssetsEditor();
                    // apply writes asynchronously. Clearing the assets store also removes the
                    // API-level stamp, so the next init reads 0 and clears both stores once more.
                    mSharedPrefsEdit.clear();
                    mSharedPrefsEdit.apply();
                    mSharedPrefsEditAsset.clear();
                    mSharedPrefsEditAsset.apply();
                    mJsonOverallResponse = null;
                    // Resets the MD1 object in place, so screens holding it from getMd1Data also
                    // see the reset data.
                    mMd1Data.reset();
                    if (activity != null) {
                        activity.displayLogin();
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // On failure the token, stores and cached data are all kept, so the user stays
                    // logged in locally.
                    removeRunningRequest(BellaZaUtils.APIActions.Logout);
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    if (activity != null) {
                        Toast.makeText(activity, R.string.error_logout_failed, Toast.LENGTH_SHORT).show();
                    }
                }
            });
            // The dialog cannot be cancelled, so a logout that is under way cannot be dropped from
            // the UI.
            if (progressDialog != null) {
                progressDialog.setMessage("Logout");
                progressDialog.setCancelable(false);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setIndeterminate(true);
                progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                progressDialog.show();
            }
        }

        /**
         * Fetches everything with the All action and stores it through reload_from_json. OK
         * refreshes registered fragments and clears the loading flag; a version bump or an invalid
         * token forces a logout, and any other code shows an alert.
         */
        public void doReload(final MainActivity ctx) {
            JsonOverallRequest req = new JsonOverallRequest();
            makeAPICallNew(BellaZaUtils.APIActions.All, req, new Response.Listener<JsonOverallResponse>() {
                @Override
                public void onResponse(JsonOverallResponse response) {
                    removeRunningRequest(BellaZaUtils.APIActions.All);
                    // clear the displayed notification
                    ((NotificationManager)ctx.getSystemService(Activity.NOTIFICATION_SERVICE)).cancel(GcmIntentService.NEW_SURVEY_NOTIFICATION_ID);
                    // Only an OK response is written to the stores, but any non-null response
                    // replaces the cached response in memory.
                    Integer code = reload_from_json(response);
                    switch (code) {
                        case BellaZaUtils.RESPONSE_OK:
                            // Tells each registered fragment before the confirmation appears, so
                            // the views show the new data.
                            notifyFragmentsAboutOverallJsonChanges();
                            Crouton.makeText(ctx, R.string.ok_reload, Style.CONFIRM).show();
                            ctx.setLoading(false);
                            break;
                        // Version bump and invalid token both log out and do not reset the loading
                        // flag; the logout success path moves the activity to the login screen.
                        case BellaZaUtils.RESPONSE_VERSIONBUMP:
                            // The toast uses the application context, so it is shown even if the
                            // activity is going away.
                            Toast.makeText(mContext, R.string.error_versionbump, Toast.LENGTH_SHORT).show();
                            doLogout(ctx);
                            break;
                        case BellaZaUtils.RESPONSE_TOKEN_INVALID:
                            Toast.makeText(mContext, R.string.error_session_invalid, Toast.LENGTH_SHORT).show();
                            doLogout(ctx);
                            break;
                        default:
                            Crouton.makeText(ctx, R.string.error_reload_failed, Style.ALERT).show();
                            ctx.setLoading(false);
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // A network failure only clears the loading flag and shows nothing else.
                    removeRunningRequest(BellaZaUtils.APIActions.All);
                    ctx.setLoading(false);
                }
            });
        }

        /**
         * Sends the given MD1 to the server with a cancellable spinner. The local MD1 is not
         * touched here, so callers keep it in sync with setMd1Data. Version-bump and invalid-token
         * codes are handed back through the activity result or trigger a logout, depending on the
         * pane mode.
         */
        public void doSaveMD1(final Activity ctx, MD1 md1) {
            final ProgressDialog pd = new ProgressDialog(ctx);
            JsonOverallRequest req = new JsonOverallRequest()
                    .setMd1(md1);
            final Object tag = makeAPICallNew(BellaZaUtils.APIActions.MD, req, new Response.Listener<JsonOverallResponse>() {
                @Override
                public void onResponse(JsonOverallResponse response) {
                    // Unlike the login flows, the spinner is dismissed before the tracked entry is
                    // removed; neither step depends on the other.
                    pd.dismiss();
                    removeRunningRequest(BellaZaUtils.APIActions.MD);
                    // Picks up a rotated token before the code is checked, so the next call uses
                    // it.
                    handleTokenRerolling(response);
                    Integer code = response.getResponseCode();
                    switch (code) {
                        case BellaZaUtils.RESPONSE_OK:
                            Crouton.makeText(ctx, R.string.ok_data_saved, Style.CONFIRM).show();
                            break;

                        // Both codes share this branch. In single-pane mode the code becomes the
                        // activity result and the activity finishes; in two-pane mode a
                        // MainActivity logs out, and any other activity does nothing.
                        case BellaZaUtils.RESPONSE_VERSIONBUMP:
                        case BellaZaUtils.RESPONSE_TOKEN_INVALID:
                            // Single-pane: hand the code back to the caller and finish.
                            if (!mTwoPane) {
                                ctx.setResult(code);
                                ctx.finish();
                                // This break ends the switch, so the two-pane handling below runs
                                // only when the if is skipped.
                                break;
                            }
                            if (ctx instanceof MainActivity) {
                                doLogout((MainActivity) ctx);
                            }
                            break;
                        default:
                            Crouton.makeText(ctx, R.string.error_reload_failed, Style.ALERT).show();
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    removeRunningRequest(BellaZaUtils.APIActions.MD);
                    if (error != null) {
                        if (error.getCause() instanceof SSLHandshakeException) {
                            Crouton.makeText(ctx, R.string.error_ssl_handshake, Style.ALERT).show();
                        }
                        else {
                            Crouton.makeText(ctx, "Error:" + error.getMessage(), Style.ALERT).show();
                        }
                    }
                }
            });
            // The dialog text comes from a resource resolved through the application context.
            pd.setMessage(mContext.getResources().getString(R.string.running_save));
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(true);
            pd.setIndeterminate(true);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getGlobalRequestQueue().cancelAll(tag);
                    Crouton.makeText(ctx, R.string.error_action_aborted, Style.INFO).show();
                }
            });
            pd.show();
        }

        /**
         * Sends a contact subject and text using the same flow as doSaveMD1: cancellable spinner,
         * token rotation, and identical handling of version-bump and invalid-token codes.
         */
        public void doSendContact(final Activity ctx, String subject, String message) {
            final ProgressDialog pd = new ProgressDialog(ctx);
            JsonOverallRequest req = new JsonOverallRequest()
                    .setContactSubject(subject)
                    .setContactText(message);
            final Object tag = makeAPICallNew(BellaZaUtils.APIActions.Contact, req, new Response.Listener<JsonOverallResponse>() {
                @Override
                public void onResponse(JsonOverallResponse response) {
                    pd.dismiss();
                    removeRunningRequest(BellaZaUtils.APIActions.Contact);
                    handleTokenRerolling(response);
                    Integer code = response.getResponseCode();
                    // Only RESPONSE_OK counts as sent; every other code apart from the two session
                    // codes shows the send-failed alert.
                    switch (code) {
                        case BellaZaUtils.RESPONSE_OK:
                            Crouton.makeText(ctx, R.string.ok_data_sent, Style.CONFIRM).show();
                            break;

                        case BellaZaUtils.RESPONSE_VERSIONBUMP:
                        case BellaZaUtils.RESPONSE_TOKEN_INVALID:
                            // Single-pane: hand the code back to the caller and finish.
                            if (!mTwoPane) {
                                ctx.setResult(code);
                                ctx.finish();
                                break;
                            }
                            if (ctx instanceof MainActivity) {
                                doLogout((MainActivity) ctx);
                            }
                            break;
                        default:
                            Crouton.makeText(ctx, R.string.error_contact_sent, Style.ALERT).show();
                            break;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    pd.dismiss();
                    removeRunningRequest(BellaZaUtils.APIActions.Contact);
                    if (error != null) {
                        if (error.getCause() instanceof SSLHandshakeException) {
                            Crouton.makeText(ctx, R.string.error_ssl_handshake, Style.ALERT).show();
                        }
                        else {
                            Crouton.makeText(ctx, "Error:" + error.getMessage(), Style.ALERT).show();
                        }
                    }
                }
            });
            pd.setMessage(mContext.getResources().getString(R.string.running_send));
            pd.setCancelable(true);
            pd.setCanceledOnTouchOutside(true);
            pd.setIndeterminate(true);
            pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pd.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    getGlobalRequestQueue().cancelAll(tag);
                    Crouton.makeText(ctx, R.string.error_action_aborted, Style.INFO).show();
                }
            });
            pd.show();
        }

        /**
         * Loads the Info action without any UI and reports to an optional listener. The response
         * reaches the listener whatever its code, so the listener has to check the code itself.
         */
        public void doLoadInfo(final DataReloadListener listener) {
            JsonOverallRequest req = new JsonOverallRequest();
            makeAPICallNew(BellaZaUtils.APIActions.Info, req, new Response.Listener<JsonOverallResponse>() {
                @Override
                public void onResponse(JsonOverallResponse response) {
                    removeRunningRequest(BellaZaUtils.APIActions.Info);
                    // Rotates the token for any code; on OK, reload_from_json rotates it again
                    // with the same value.
                    handleTokenRerolling(response);
                    // The returned code is ignored here, but on OK the response is persisted and
                    // the MD1 refreshed before the listener is called.
                    reload_from_json(response);
                    if (listener != null) {
                        // Passes the raw response to the listener, including non-OK codes.
                        listener.onReloadOk(response);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    removeRunningRequest(BellaZaUtils.APIActions.Info);
                    if (listener != null) {
                        // Only network failures reach onReloadFailed; a server error code goes to
                        // onReloadOk.
                        listener.onReloadFailed();
                    }
                }
            });
        }

        /**
         * Reloads all data from request-JSON, takes data from requested JSON.
         * @param json
         * @return responsecode or -1 when json is null
         */
        public Integer reload_from_json(JsonOverallResponse json) {
            // Nothing in memory or in the stores changes on a null response, which returns
            // RESPONSE_EMPTY.
            Integer response_code;
            if (json == null) {
                response_code = BellaZaUtils.RESPONSE_EMPTY;
            }
            else {
                // Any non-null response replaces the cached response in memory, including an error
                // response, but only an OK one is written below.
                mJsonOverallResponse = json;
                response_code = mJsonOverallResponse.getResponseCode();
                if (response_code != BellaZaUtils.RESPONSE_OK) {
                    // don't bother doing anything
                    response_code = mJsonOverallResponse.getResponseCode();
                }
                else {
                    // Missing user data leaves the current MD1 untouched rather than resetting it.
                    if (mJsonOverallResponse.getUserdata() != null) {
                        mMd1Data.initFromUserdata(mJsonOverallResponse.getUserdata());
                    }
                    // Stores the response's token only when it is non-empty, so an empty token
                    // does not log the user out.
                    handleTokenRerolling(mJsonOverallResponse);
                    SharedPreferences.Editor mSharedPrefsEdit = getSharedPreferencesEditor();
                    SharedPreferences.Editor mSharedPrefsEditAsset = getSharedPreferencesAssetsEditor();
                    mSharedPrefsEdit.putString(PREF_MD1, mGson.toJson(mMd1Data));
                    mSharedPrefsEdit.putString(PREF_JSON_OVERALL_RESPONSE, mGson.toJson(mJsonOverallResponse));
                    // This timestamp is what isDataStillValid measures the 30-minute age against.
                    mSharedPrefsEdit.putLong(PREF_LASTUPDATE, Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault()).getTimeInMillis());
                    mSharedPrefsEdit.commit();
                    // Empty texts are skipped, so an earlier faq, privacy or imprint text stays in
                    // the assets store when the server sends none.
                    if (!TextUtils.isEmpty(mJsonOverallResponse.getFaq())) mSharedPrefsEditAsset.putString("faq", mJsonOverallResponse.getFaq());
                    if (!TextUtils.isEmpty(mJsonOverallResponse.getPrivacy())) mSharedPrefsEditAsset.putString("privacy", mJsonOverallResponse.getPrivacy());
                    if (!TextUtils.isEmpty(mJsonOverallResponse.getImprint())) mSharedPrefsEditAsset.putString("imprint", mJsonOverallResponse.getImprint());
                    mSharedPrefsEditAsset.commit();
                    response_code = mJsonOverallResponse.getResponseCode();
                }
            }
            return response_code;
        }

        /**
         * Authorizes from JSON.
         * @param json
         * @return responsecode or -1 when json is null
         */
        public Integer auth_from_json(JsonOverallResponse json) {
            // Unlike reload_from_json, any failure wipes the session: token, main store, MD1 and
            // cached response. The assets store, with the API level and texts, is kept. OK returns
            // RESPONSE_OK only when a non-empty token was stored; an OK response without a token
            // becomes RESPONSE_LOGIN_EXCEPTION.
            Integer response_code;
            // With no response, the session is wiped and RESPONSE_EMPTY is returned.
            if (json == null) {
                // delete everything for now
                deleteToken();
                SharedPreferences.Editor mSharedPrefsEdit = getSharedPreferencesEditor();
                mSharedPrefsEdit.clear();
                mSharedPrefsEdit.commit();
                mMd1Data.reset();
                mJsonOverallResponse = null;
                response_code = BellaZaUtils.RESPONSE_EMPTY;
            }
            else {
                mJsonOverallResponse = json;
                response_code = mJsonOverallResponse.getResponseCode();
                // A server error wipes the session the same way and returns the server's own code
                // to the caller.
                if (response_code != BellaZaUtils.RESPONSE_OK) {
                    deleteToken();
                    SharedPreferences.Editor mSharedPrefsEdit = getSharedPreferencesEditor();
                    mSharedPrefsEdit.clear();
                    mSharedPrefsEdit.commit();
                    mMd1Data.reset();
                    mJsonOverallResponse = null;
                }
                else {
                    // The token is written before it is checked, so the check below reads back
                    // what was just stored.
                    setToken(mJsonOverallResponse.getToken());
                    // An empty or null token in an OK response fails here.
                    if (isTokenValid()) {
                        mMd1Data.initFromUserdata(mJsonOverallResponse.getUserdata());
                        SharedPreferences.Editor mSharedPrefsEdit = getSharedPreferencesEditor();
                        SharedPreferences.Editor mSharedPrefsEditAsset = getSharedPreferencesAssetsEditor();
                        mSharedPrefsEdit.putString(PREF_MD1, mGson.toJson(mMd1Data));
                        mSharedPrefsEdit.putString(PREF_JSON_OVERALL_RESPONSE, mGson.toJson(mJsonOverallResponse));
                        mSharedPrefsEdit.putLong(PREF_LASTUPDATE, Calendar.getInstance(TimeZone.getDefault(), Locale.getDefault()).getTimeInMillis());
                        mSharedPrefsEdit.commit();
                        if (!TextUtils.isEmpty(mJsonOverallResponse.getFaq())) mSharedPrefsEditAsset.putString("faq", mJsonOverallResponse.getFaq());
                        if (!TextUtils.isEmpty(mJsonOverallResponse.getPrivacy())) mSharedPrefsEditAsset.putString("privacy", mJsonOverallResponse.getPrivacy());
                        if (!TextUtils.isEmpty(mJsonOverallResponse.getImprint())) mSharedPrefsEditAsset.putString("imprint", mJsonOverallResponse.getImprint());
                        mSharedPrefsEditAsset.commit();
                        response_code = BellaZaUtils.RESPONSE_OK;
                    } else {
                        // The wipe here uses apply, so unlike the other branches the clear is
                        // written asynchronously.
                        deleteToken();
                        mMd1Data.reset();
                        mJsonOverallResponse = null;
                        SharedPreferences mSharedPrefs = mContext.getSharedPreferences(SHARED_STORAGE_APP, Context.MODE_PRIVATE);
                        SharedPreferences.Editor mSharedPrefsEdit = mSharedPrefs.edit();
                        mSharedPrefsEdit.clear();
                        mSharedPrefsEdit.apply();
                        response_code = BellaZaUtils.RESPONSE_LOGIN_EXCEPTION;
                    }
                }
            }
            return response_code;
        }

        /**
         * Checks whether a non-empty token is stored.
         * @return boolean
         */
        public boolean isTokenValid() {
            // Reads the stored token, where a missing key reads as "", so both missing and empty
            // count as invalid.
            return !TextUtils.isEmpty(getToken());
        }

        /**
         * Checks the given string rather than the stored one; null and "" both count as invalid.
         */
        public boolean isTokenValid(String token) {
            return !TextUtils.isEmpty(token);
        }

        /**
         * May be null before the first successful load, after logout, or after any failed login.
         */
        public JsonOverallResponse getJsonOverallResponse() {
            return mJsonOverallResponse;
        }

        /**
         * Checks network state.
         * @param c
         * @return boolean
         */
        public boolean isNetworkAvailable(Context c) {
            // Asks the ConnectivityManager for the active network; no active network returns
            // false.
            ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            return (networkInfo != null) && networkInfo.isConnected();
        }

        /**
         * Each call looks the store up again through the context; nothing is cached here.
         */
        public SharedPreferences getSharedPreferences() {
            return mContext.getSharedPreferences(SHARED_STORAGE_APP, Context.MODE_PRIVATE);
        }

        /**
         * Each call makes a new editor, so changes made on one editor are not seen by another
         * until committed.
         */
        public SharedPreferences.Editor getSharedPreferencesEditor() {
            return getSharedPreferences().edit();
        }

        public SharedPreferences getSharedPreferencesAssets() {
            return mContext.getSharedPreferences(SHARED_STORAGE_APP_ASSETS, Context.MODE_PRIVATE);
        }

        public SharedPreferences.Editor getSharedPreferencesAssetsEditor() {
            return getSharedPreferencesAssets().edit();
        }

        /**
         * Makes a new API-Call.
         * @param action
         * @param req
         * @param fakeToken   Can replace a token in the request with this object. null or empty uses the stored token.
         * @param l
         * @param e
         * @param q
         * @return tag
         */
        public Object makeAPICallNew(BellaZaUtils.APIActions action, JsonOverallRequest req, String fakeToken, Response.Listener<JsonOverallResponse> l, Response.ErrorListener e, RequestQueue q) {
            // Picks the queue: with no queue given and no global one, a new global queue is made;
            // with no queue given but a global one present, a separate new queue is made just for
            // this call. The overloads always pass getGlobalRequestQueue(), so these branches
            // matter only to direct callers.
            if (q == null && getGlobalRequestQueue() == null) {
                q = setGlobalRequestQueue();
            }
            else if (q == null){
                try {
                    q = Volley.newRequestQueue(mContext, new BellaZaHurlStack());
                } catch (Exception queueException) {}
            }
            // Lowercasing with Locale.US keeps the names stable on devices whose default locale
            // changes letter case, for example a Turkish locale.
            String tag = action.name().toLowerCase(Locale.US);
            Map<String, String> params = new HashMap<String, String>();
            // A null or empty override falls back to the stored token: for Login with a stored
            // "abc", the parameters are t=abc and a=login.
            params.put(API_REQUEST_PARAM_TOKEN, (fakeToken == null || fakeToken.equals("") ? getToken() : fakeToken));
            params.put(API_REQUEST_PARAM_ACTION, action.name().toLowerCase(Locale.US));
            // Appends the parameters to the configured API URL; the HashMap decides their order in
            // the query string.
            String url = createGetURL(getApiUrl(), params);
            AskGfKAPIGsonRequest<JsonOverallResponse> gr = new AskGfKAPIGsonRequest<JsonOverallResponse>(url, JsonOverallResponse.class, null, req, l, e);
            // The marker and the tag are the same lowercased action name, which is the value
            // callers later pass to cancelAll.
            gr.addMarker(action.name().toLowerCase(Locale.US));
            gr.setTag(tag);
            // Caching is off, so each call goes to the server.
            gr.setShouldCache(false);
            // Tracking happens before queueing, so a response delivered right away still finds an
            // entry to remove.
            addRunningRequest(action, gr);
            q.add(gr);
            // The returned tag cancels this request only in the queue it was added to; callers
            // cancel through the global queue.
            return tag;
        }

        /**
         * Makes a new API-Call.
         * @param action
         * @param req
         * @param fakeToken   Can replace a token in the request with this object. null or empty uses the stored token.
         * @param l
         * @param e
         * @return tag
         */
        public Object makeAPICallNew(BellaZaUtils.APIActions action, JsonOverallRequest req, String fakeToken, Response.Listener<JsonOverallResponse> l, Response.ErrorListener e) {
            // Uses the global queue, created on demand by getGlobalRequestQueue.
            return makeAPICallNew(action, req, fakeToken, l, e, getGlobalRequestQueue());
        }

        /**
         * Makes a new API-Call.
         * @param action
         * @param req
         * @param l
         * @param e
         * @return tag
         */
        public Object makeAPICallNew(BellaZaUtils.APIActions action, JsonOverallRequest req, Response.Listener<JsonOverallResponse> l, Response.ErrorListener e) {
            // Sends the stored token, since a null override falls back to getToken.
            return makeAPICallNew(action, req, null, l, e, getGlobalRequestQueue());
        }

        public String getAppVersion() {
            String s = "";
            try {
                // Reads the version through the static application context rather than this
                // instance's field; an unknown package leaves the empty string.
                PackageInfo pinfo = BellaZaApp.getMyContext().getPackageManager().getPackageInfo(BellaZaApp.getMyContext().getPackageName(), 0);
                s = pinfo.versionName;
            } catch (PackageManager.NameNotFoundException ex) {
                // no errors for this one
            }
            return s;
        }

        public String getAndroidVersion() {
            // Prefixes the platform release string with "Android-".
            return "Android-" + Build.VERSION.RELEASE;
        }

        public int getApiLevel() {
            return API_LEVEL;
        }

        public AssetManager getAssetManager() {
            return mAssetManager;
        }

        /**
         * Missing tokens read as "". Reading also copies the stored token into the cached
         * response, if there is one, so the two stay in step.
         */
        public String getToken() {
            String t = mContext.getSharedPreferences(SHARED_STORAGE_APP, Context.MODE_PRIVATE)
                    .getString(PREF_TOKEN, "");
            JsonOverallResponse j = getJsonOverallResponse();
            if (j != null) {
                j.setToken(t);
            }
            return t;
        }

        /**
         * commit writes synchronously, so the new token is stored before the next request is
         * built; the cached response gets the same token.
         */
        public void setToken(String token) {
            SharedPreferences.Editor mSharedPrefsEdit = getSharedPreferencesEditor();
            mSharedPrefsEdit.putString(PREF_TOKEN, token);
            mSharedPrefsEdit.commit();
            JsonOverallResponse j = getJsonOverallResponse();
            if (j != null) {
                j.setToken(token);
            }
        }

        /**
         * Removes the key instead of storing an empty value, and clears the token on the cached
         * response too.
         */
        public void deleteToken() {
            SharedPreferences.Editor mSharedPrefsEdit = getSharedPreferencesEditor();
            mSharedPrefsEdit.remove(PREF_TOKEN);
            mSharedPrefsEdit.commit();
            JsonOverallResponse j = getJsonOverallResponse();
            if (j != null) {
                j.setToken(null);
            }
        }

        /**
         * Replaces the stored token with the one from the response if that one is valid.
         * @param json
         */
        public void handleTokenRerolling(JsonOverallResponse json) {
            // Rotates the token only when the response carries a non-empty one; otherwise the
            // stored token stays. A null response would fail here, so callers pass non-null
            // responses.
            String token = json.getToken();
            if (isTokenValid(token)) {
                setToken(token);
            }
        }

        /**
         * Each parameter goes through Uri.Builder, which encodes the values, so a token with
         * reserved characters still makes a valid query string, for example base?t=abc&a=login.
         */
        private String createGetURL(String url, Map<String, String> params) {
            Uri.Builder uriBuilder = Uri.parse(url).buildUpon();
            for(Map.Entry<String, String> entry : params.entrySet()) {
                uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
            return uriBuilder.build().toString();
        }

        private String getApiUrl() {

            // The URL can be overridden through the "api_url" key in the default preferences;
            // without that key the built-in default is used. It is read again on every call.
            String apiUrl = PreferenceManager.getDefaultSharedPreferences(mContext).getString("api_url", "https://m.portal.example/api/index.php");
            Log.d("API", "Url: " + apiUrl);

            return apiUrl;
        }
    }

    /**
     * Runs once per process before any activity starts, so the static fields are set before
     * screens use them.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        // Crash reporting is set up first, so errors later in startup are reported.
        Fabric.with(this, new Crashlytics());
        // The application context is stored before the API is built, and getAppVersion reads it
        // through getMyContext.
        mContext = getApplicationContext();

        // The task is started before the API exists; any use it makes of getBellaZaApi must allow
        // for null.
        new AdvertisementIdTask(this).execute();

        // If init throws, the message is toasted and getBellaZaApi() keeps returning null, so
        // callers must handle null.
        try {
            // Building the API runs init, which opens the request queue and loads or migrates the
            // stored session.
            mBellaZaApi = new BellaZaApi(mContext);
        } catch (Exception e) {
            // The error message is only toasted; startup goes on without an API instance.
            Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the context
     * @return
     */
    public static Context getMyContext() {
        // Returns null before onCreate has run.
        return mContext;
    }

    /**
     * Gets BellaZaApi class.
     * @return
     */
    public static BellaZaApi getBellaZaApi() {
        // Returns null if onCreate has not run or if building the API threw.
        return mBellaZaApi;
    }

    /**
     * Returns the system's net.hostname property, or defValue if it can't be read.
     * @return
     */
    public static String getHostName(String defValue) {
        // Uses reflection to call the private static getString method on Build, which reads a
        // system property; every failure, from a missing method to a null result, is caught and
        // returns defValue.
        try {
            Method getString = Build.class.getDeclaredMethod("getString", String.class);
            getString.setAccessible(true);
            // The target is static, so invoke takes null as the receiver; a null result throws on
            // toString and falls through to defValue.
            return getString.invoke(null, "net.hostname").toString();
        } catch (Exception ex) {
            return defValue;
        }
    }
}

/*
 * Builds the body of an API request as a mutable bean whose short field names serve as JSON keys.
 * The constructor fills the device and app part itself: OS and app version, API level, push
 * registration id, a stored adid, manufacturer, model, host name, language and a fixed application
 * name, so every instance carries them before any setter runs. Callers then add only per-call
 * values such as credentials, contact subject and text, email, panel or an MD1, using setters that
 * return the request for chaining.
 */
package com.bellaza.portal.api.json;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;

import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.api.MD1;
import com.bellaza.portal.gcm.GcmTools;

import java.util.Locale;

public class JsonOverallRequest {
    // Short field names are the JSON keys sent to the API
    private String username = null;
    private String password = null;
    private String contactSubject = null;
    private String contactText = null;
    /**
     * These device fields start as empty strings or null, but the constructor reassigns every one
     * of them.
     */
    private String v = "";
    private String av = "";
    private Integer api = null;
    private String an = "";
    private String dpi = null;
    private String adid = null;
    private String dv = "";
    private String dm = "";
    private String dn = "";
    private String dl = "";
    private MD1 md1 = null;
    private String email = null;
    private Integer panelid = null;

    /**
     * Reads BellaZaApp's API object and context on every construction, so creating a request
     * depends on both being available.
     */
    public JsonOverallRequest() {
        v = BellaZaApp.getBellaZaApi().getAndroidVersion();
        av = BellaZaApp.getBellaZaApi().getAppVersion();
        api = BellaZaApp.getBellaZaApi().getApiLevel();
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(BellaZaApp.getMyContext());
        // The push id is sent only when the notifications_new_message preference is on (it
        // defaults to off) and a registration id exists; otherwise dpi becomes an empty string.
        final boolean notificationsEnabled = prefs.getBoolean("notifications_new_message", false);

        if (notificationsEnabled && !GcmTools.getRegistrationId(BellaZaApp.getMyContext()).isEmpty()) {
            dpi = GcmTools.getRegistrationId(BellaZaApp.getMyContext());
        } else {
            dpi = "";
        }
        final SharedPreferences preferences = BellaZaApp.getMyContext().getSharedPreferences("bellaza", Context.MODE_PRIVATE);
        // adid is read from the private bellaza preferences and stays null when nothing was stored
        // under that key.
        adid = preferences.getString("adid", null);

        setDeviceVendor(Build.MANUFACTURER);
        setDeviceModel(Build.MODEL);
        setDeviceName(BellaZaApp.getHostName(null));
        // Only the language code of the default locale is sent, for example "de", not the country.
        setDeviceLanguage(Locale.getDefault().getLanguage());
        setApplicationName("com.bellaza.portal");
    }

    public String getUsername() {
        return username;
    }

    /**
     * Per-call setters return this, so a request reads as one chain, e.g. new
     * JsonOverallRequest().setUsername(u).setPassword(p).
     */
    public JsonOverallRequest setUsername(String username) {
        this.username = username;
        return this;
    }

    public String getPassword() {
        return password;
    }

    public JsonOverallRequest setPassword(String password) {
        this.password = password;
        return this;
    }

    public String getContactSubject() {
        return contactSubject;
    }

    public JsonOverallRequest setContactSubject(String contactSubject) {
        this.contactSubject = contactSubject;
        return this;
    }

    public String getContactText() {
        return contactText;
    }

    public JsonOverallRequest setContactText(String contactText) {
        this.contactText = contactText;
        return this;
    }

    public MD1 getMd1() {
        return md1;
    }

    public JsonOverallRequest setMd1(MD1 md1) {
        this.md1 = md1;
        return this;
    }

    public String getVersion() {
        return v;
    }

    public JsonOverallRequest setVersion(String version) {
        this.v = version;
        return this;
    }

    public String getAppVersion() {
        return av;
    }

    public JsonOverallRequest setAppVersion(String appVersion) {
        this.av = appVersion;
        return this;
    }

    public String getEmail() {
        return email;
    }

    public JsonOverallRequest setEmail(String email) {
        this.email = email;
        return this;
    }

    public String getDeviceVendor() {
        return dv;
    }

    /**
     * Device setters return void, unlike the per-call setters, so they cannot sit inside a chain.
     */
    public void setDeviceVendor(String deviceVendor) {
        this.dv = deviceVendor;
    }

    public String getDeviceModel() {
        return dm;
    }

    public void setDeviceModel(String deviceModel) {
        this.dm = deviceModel;
    }

    public String getDeviceName() {
        return dn;
    }

    public void setDeviceName(String deviceName) {
        this.dn = deviceName;
    }

    public String getDeviceLanguage() {
        return dl;
    }

    /**
     * Empty when push is off or no registration id exists; it is set only by the constructor and
     * has no setter.
     */
    public String getDevicePushId() {return dpi;}

    /**
     * Null when no adid is stored; like dpi it has no setter.
     */
    public String getAdid() {return adid;}

    public String getApplicationName() {
        return an;
    }

    public void setApplicationName(String applicationName) {
        this.an = applicationName;
    }

    public void setDeviceLanguage(String deviceLanguage) {
        this.dl = deviceLanguage;
    }

    /**
     * Reads panelid, so the JSON key is panelid even though the accessors say Panel.
     */
    public Integer getPanel()
    {
        return this.panelid;
    }

    public JsonOverallRequest setPanel(final Integer panelid)
    {
        this.panelid = panelid;
        return this;
    }
}

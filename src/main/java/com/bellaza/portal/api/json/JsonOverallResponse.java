/*
 * Holds one parsed API reply: account basics and user data, survey, profiler and point-transaction
 * lists, panels, per-field MD1 display rules, FAQ, imprint and privacy texts, a session token, a
 * response code and a version-bump flag. Field names act as the JSON keys, and the nested static
 * classes mirror the nested objects. Most getters hand back a fresh empty object or list when a
 * section was absent, so callers can read without null checks. getMd1info, getPanels, the text
 * getters and getMd1InfoFields can still yield null. Three comparators order survey lists by end
 * time, done state or name.
 */
package com.bellaza.portal.api.json;

import android.net.Uri;
import android.util.SparseArray;

import com.bellaza.portal.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Gson-Response-Model Class
 */
public final class JsonOverallResponse {
    /**
     * Sections missing from the reply leave these fields null; each getter below decides whether
     * callers then see null or an empty substitute.
     */
    private Basics basics = null;
    private Userdata userdata = null;
    private HashMap<String, MD1InfoElement> md1info = null;
    private String faq = null;
    private String imprint = null;
    private String privacy = null;
    private boolean versionBump = false;

    /**
     * Stays -1 unless the reply or setResponseCode supplies a code, so -1 means no code was set.
     */
    private int responseCode = -1;

    // JSON key of the session token
    private String t = null;

    private ArrayList<Survey> surveys = null;
    private ArrayList<Survey> profilers = null;
    private ArrayList<Points> transactions = null;

    private ArrayList<Panels> panels = null;


    /* #######################
     * Public access methods:
     * ####################### */

    public String getFaq()
    {
        return this.faq;
    }

    public String getImprint()
    { return this.imprint; }

    public String getPrivacy()
    { return this.privacy; }

    /**
     * The fallback Basics is built on each call and never stored, so setters called on it are lost
     * and two calls return different objects; all its numbers are 0.
     */
    public Basics getBasics() {
        // Return "new" null-value in case of json error
        return (this.basics == null) ? new Basics() : this.basics;
    }
    public Userdata getUserdata() {
        // Return "new" null-value in case of json error
        return (this.userdata == null) ? new Userdata() : this.userdata;
    }
    /**
     * Returns the stored list itself, so changes to it change this response; the empty fallback is
     * fresh on each call and detached from the response.
     */
    public ArrayList<Points> getPoints() {
        // Return "new" null-value in case of json error
        return (this.transactions == null) ? new ArrayList<Points>() : this.transactions;
    }
    /**
     * Same list object as getPoints when transactions exist; only the declared return type
     * differs.
     */
    public Collection<Points> getPointsAsCollection() {
        // Return "new" null-value in case of json error
        return (this.transactions == null) ? new ArrayList<Points>() : this.transactions;
    }

    /**
     * Surveys and profilers share the Survey type and the same empty-list fallback, so the
     * comparators below can sort either list.
     */
    public ArrayList<Survey> getSurveys() {
        // Return "new" null-value in case of json error
        return (this.surveys == null) ? new ArrayList<Survey>() : this.surveys;
    }
    public ArrayList<Survey> getProfilers() {
        // Return "new" null-value in case of json error
        return (this.profilers == null) ? new ArrayList<Survey>() : this.profilers;
    }
    public int getResponseCode() { return responseCode; }

    public void setResponseCode(int responseCode) { this.responseCode = responseCode; }

    /**
     * Null when the reply carried no token.
     */
    public String getToken() { return t; }

    public void setToken(String token) {
        this.t = token;
    }

    public boolean isVersionBump() {
        return this.versionBump;
    }

    public void setVersionBump(boolean versionBump) {
        this.versionBump = versionBump;
    }

    /**
     * Unlike getSurveys, this returns null rather than an empty map when the reply had no md1info.
     */
    public HashMap<String, MD1InfoElement> getMd1info()
    {
        return this.md1info;
    }

    public void setMd1info(final HashMap<String, MD1InfoElement> md1info)
    {
        this.md1info = md1info;
    }

    /**
     * Returns null, not an empty list, when the reply had no panels.
     */
    public ArrayList<Panels> getPanels()
    {
        return this.panels;
    }

    /**
     * Requires md1info to be present; for a key that is not in the map it returns null rather than
     * a default element.
     */
    public MD1InfoElement getMd1InfoField(final String search)
    {
        return this.md1info.get(search);
    }

    /**
     * Copies the md1info keys into an array in HashMap iteration order, which is not sorted; a map
     * with 3 keys gives length 3, an empty map gives length 0, and a missing map gives null.
     */
    public String[] getMd1InfoFields()
    {
        String[] stringArray = null;

        if( this.md1info != null )
        {
            Set<String> keySet = this.md1info.keySet();
            stringArray = new String[keySet.size()];

            int index = 0;
            for( String key : keySet )
                stringArray[index++] = key;
        }

        return stringArray;
    }

    /* ##########################
     * Survey Sort Classes
     * ########################## */

    public static final class SortSurveyByEnd implements Comparator<Survey> {
        @Override
        public int compare(Survey lhs, Survey rhs) {

            // Ascending by end time: ends of 100 and 200 give a negative result, so the survey
            // ending first sorts first; equal ends give 0.
            return Long.valueOf(lhs.getEnd()).compareTo(Long.valueOf(rhs.getEnd()));
        }
    }

    public static final class SortSurveyByOnline implements Comparator<Survey> {
        @Override
        public int compare(Survey lhs, Survey rhs) {
            // Open surveys come before done ones: a done lhs against an open rhs returns 1 and
            // moves lhs later, while two open or two done surveys compare equal, so a stable sort
            // keeps their existing order.
            if (lhs.isDone() && !rhs.isDone()) {
                return 1;
            } else if (!lhs.isDone() && rhs.isDone()) {
                return -1;
            } else {
                return 0;
            }
        }
    }

    public static final class SortSurveyByName implements Comparator<Survey> {
        @Override
        public int compare(Survey lhs, Survey rhs) {
            // Case-insensitive, so "alpha" and "Alpha" compare equal; both names must be non-null
            // or compareToIgnoreCase throws.
            return lhs.getName().compareToIgnoreCase(rhs.getName());
        }
    }

    /* #########################
     * Subclasses for Gson-json:
     * ######################### */

    public static final class Basics {

        /**
         * Snake_case names such as member_since and payout_threshold match their JSON keys;
         * numbers missing from the reply stay 0.
         */
        private int member_since;
        /**
         * Stored as a double, but both point getters truncate it to a whole number.
         */
        private double points;
        private int surveys_done;
        private int panelID;
        private int payout_threshold;
        private int payout_stepsize;
        private int displayNonMobile;
        private Categoricals categoricals;

        /* ##########################
         * Getters _and_ Setters following:
         * ########################## */

        public int getMember_since() {
            return member_since;
        }

        public void setMember_since(final int member_since) {
            this.member_since = member_since;
        }

        /**
         * The cast drops the fraction toward zero: 12.9 gives 12 and -1.5 gives -1.
         */
        public int getPoints() {
            return (int)this.points;
        }

        public void setPoints(final double points) {
            this.points = points;
        }

        public String getPointsAsString() {
            // Applies the same truncation before formatting, so 12.9 becomes "12", never "12.9".
            return String.valueOf((int)this.points);
        }

        public int getSurveys_done() {
            return this.surveys_done;
        }

        public void setSurveys_done(final int surveys_done) {
            this.surveys_done = surveys_done;
        }

        public int getPanelID()
        {
            return this.panelID;
        }

        public void setPanelID(final int panelID)
        {
            this.panelID = panelID;
        }

        public int getPayout_threshold()
        {
            return this.payout_threshold;
        }

        public void setPayout_threshold(final int payout_threshold)
        {
            this.payout_threshold = payout_threshold;
        }

        public int getPayout_stepsize()
        {
            return this.payout_stepsize;
        }

        public void setPayout_stepsize(final int payout_stepsize)
        {
            this.payout_stepsize = payout_stepsize;
        }

        public int getDisplayNonMobile()
        {
            return this.displayNonMobile;
        }

        public void setDisplayNonMobile(final int displayNonMobile)
        {
            this.displayNonMobile = displayNonMobile;
        }

        public Categoricals getCategoricals() {
            // Return "new" null-value in case of json error
            return (this.categoricals == null) ? new Categoricals() : this.categoricals;
        }

        public static final class Categoricals {

            private SparseArray<String> sex;
            private HashMap<Integer, String> region;

            /* ##########################
             * Getters _and_ Setters following:
             * ########################## */

            public SparseArray<String> getSex() {
                // Both getters substitute a fresh empty container when the reply lacked the map,
                // and neither stores it back.
                return (this.sex == null) ? new SparseArray<String>() : this.sex ;
            }
            public HashMap<Integer, String> getRegion() {
                return (this.region == null) ? new HashMap<Integer, String>() : this.region ;
            }

            /**
             * Collects only the labels and drops the Integer keys, in HashMap iteration order,
             * which need not follow key order; a missing map gives an empty list.
             */
            public List<String> getRegionAsList() {
                final List<String> list = new ArrayList<String>();
                if (this.region != null) {
                    for (Map.Entry<Integer, String> e : this.region.entrySet()) {
                        list.add(e.getValue());
                    }
                }

                return list;
            }

            public String[] getRegionAsArray() {
                // Sized from the map first (0 when absent), then filled in entrySet order; regions
                // {1:A, 2:B} give a two-element array of A and B in the map's iteration order,
                // matching getRegionAsList for the same unchanged map.
                String[] l = new String[(this.region == null) ? 0 : this.region.size()];
                int i = 0;
                if (this.region != null) {
                    for (Map.Entry<Integer, String> e : this.region.entrySet()) {
                        l[i] = e.getValue();
                        i++;
                    }
                }

                return l;
            }
        }
    }

    public static final class Userdata {

        private int id;
        /**
         * Boxed fields sex, dob, portrait and region are null when the reply omits them; their
         * getters turn that null into -1.
         */
        private Integer sex;
        private Long dob;
        private String firstname;
        private String lastname;
        private String secondLastname;
        private String street;
        private String zip;
        private String city;
        private String neighborhood;
        private String phone;
        private Integer portrait;
        private Integer region;
        private boolean phoneSurvey;
        private boolean nuragoCookie;
        private String email;

        /* ##########################
         * Getters _and_ Setters following:
         * ########################## */

        public int getId() {
            return this.id;
        }
        public void setId(final int id) {
            this.id = id;
        }

        /**
         * -1 means no birth date; setDob always stores a value, so after it this getter never
         * returns that -1 again.
         */
        public long getDob() {
            return (this.dob == null) ? -1L : this.dob;
        }
        public void setDob(final long dob) {
            this.dob = dob;
        }

        public String getFirstname() {
            return this.firstname;
        }
        public void setFirstname(final String firstname) {
            this.firstname = firstname;
        }

        public String getLastname() {
            return this.lastname;
        }
        public void setLastname(final String lastname) {
            this.lastname = lastname;
        }

        public String getStreet() {
            return this.street;
        }
        public void setStreet(final String street) {
            this.street = street;
        }

        public String getZip() {
            return this.zip;
        }
        public void setZip(final String zip) {
            this.zip = zip;
        }

        public String getCity() {
            return this.city;
        }
        public void setCity(final String city) {
            this.city = city;
        }

        public String getPhone() {
            return this.phone;
        }
        public void setPhone(final String phone) {
            this.phone = phone;
        }

        public String getMobile() {
            return this.mobile;
        }
        public void setMobile(final String mobile) {
            this.mobile = mobile;
        }

        /**
         * Returns -1 when no sex code was given, and setSex(null) brings back that -1 result.
         */
        public Integer getSex() {
            return (this.sex == null) ? -1 : this.sex;
        }
        public void setSex(final Integer sex) {
            this.sex = sex;
        }

        /**
         * Placed among the methods, but its position has no effect on how getMobile and setMobile
         * use it.
         */
        private String mobile;

        /**
         * Unboxes the stored Integer and returns -1 when region is absent; setRegion takes an int,
         * so it cannot set the field back to null.
         */
        public int getRegion() {
            return (this.region == null) ? -1 : this.region;
        }

        public void setRegion(final int region)
        {
            this.region = region;
        }

        public boolean isPhoneSurvey() {
            return this.phoneSurvey;
        }
        public void setPhoneSurvey(final boolean phoneSurvey) {
            this.phoneSurvey = phoneSurvey;
        }

        public boolean isNuragoCookie() {
            return this.nuragoCookie;
        }

        public void setNuragoCookie(final boolean nuragoCookie) {
            this.nuragoCookie = nuragoCookie;
        }

        public String getEmail() { return this.email; }

        public void setEmail(final String email)
        {
            this.email = email;
        }

        /**
         * The Avatar accessors read and write the portrait field, so the JSON key is portrait;
         * returns -1 when it is missing.
         */
        public Integer getAvatar() {
            return (this.portrait == null) ? -1 : this.portrait;
        }

        public void setAvatar(Integer avatar) { this.portrait = avatar; }

        public void setSecondLastname(final String secondLastname){ this.secondLastname = secondLastname;}

        public String getSecondLastname() { return this.secondLastname; }

        public void setNeighborhood(final String neighborhood) {this.neighborhood = neighborhood; }

        public String getNeighborhood() { return this.neighborhood; }
    }

    public static final class Survey {

        private int id;
        private boolean done;
        private String url;
        private String name;
        private int category;
        private long start;
        private long end;
        private double points;
        private boolean mobile;

        /* ##########################
         * Getters _and_ Setters following:
         * ########################## */

        public int getId() {
            return this.id;
        }
        public void setId(int id) {
            this.id = id;
        }

        public boolean isDone() {
            return this.done;
        }
        public void setDone(final boolean done) {
            this.done = done;
        }

        public String getUrl() {
            return this.url;
        }

        /**
         * Falls back to an empty Uri instead of throwing: Uri.parse throws on a null url, so a
         * survey without a url yields Uri.parse("") here.
         */
        public Uri getUrlAsUri() {
            Uri uri = null;
            try {
                uri = Uri.parse(this.url);
            } catch (Exception e) {
                uri = Uri.parse("");
            }

            return uri;
        }

        public void setUrl(final String url) {
            this.url = url;
        }

        public String getName() {
            return this.name;
        }
        public void setName(final String name) {
            this.name = name;
        }

        public int getCategory() {
            return this.category;
        }
        public void setCategory(final int category) {
            this.category = category;
        }

        public long getStart() {
            return this.start;
        }
        public void setStart(final long start) {
            this.start = start;
        }

        public long getEnd() {
            return this.end;
        }
        public void setEnd(final long end) {
            this.end = end;
        }

        public double getPoints() {
            return this.points;
        }
        public void setPoints(final double points) {
            this.points = points;
        }

        public boolean getMobile() { return this.mobile; }
        public void setMobile(final boolean mobile) {
            this.mobile = mobile;
        }

        public int getImageResourceId() {
            // Always the same drawable resource, whatever the category or any other field of the
            // survey.
            return R.drawable.ic_svg_mic;
        }
    }


    public static final class Points {

        /**
         * One transaction: a long date, a label and a double amount that, unlike Basics points,
         * its getter does not truncate.
         */
        private long date;
        private String label;
        private double points;

        /* ##########################
         * Getters _and_ Setters following:
         * ########################## */

        public long getDate() {
            return this.date;
        }
        public void setDate(final long date) {
            this.date = date;
        }

        public String getLabel() {
            return this.label;
        }
        public void setLabel(final String label) {
            this.label = label;
        }

        public double getPoints() {
            return this.points;
        }
        public void setPoints(final double points) {
            this.points = points;
        }
    }

    public static final class MD1InfoElement {

        // JSON keys: e = editable, s = shown
        private boolean e = false;
        private boolean s = false;
        private boolean preset = false;

        /**
         * Both flags default to false, so an element with no e or s key is neither editable nor
         * shown.
         */
        public boolean isEditable()
        {
            return this.e;
        }

        public void setEditable(final boolean editable)
        {
            this.e = editable;
        }

        public boolean isShown()
        {
            return this.s;
        }

        public void setShown(final boolean shown)
        {
            this.s = shown;
        }
    }


    public static final class Panels {

        private int id;
        private String label;

        /* ##########################
         * Getters _and_ Setters following:
         * ########################## */

        public int getId() {
            return this.id;
        }
        /**
         * Setters return this, so a Panels can be built in one chained expression.
         */
        public Panels setId(final int id) {
            this.id = id;

            return this;
        }

        public String getLabel() {
            return this.label;
        }
        public Panels setLabel(final String label) {
            this.label = label;

            return this;
        }

        @Override
        public String toString() {
            // Rendering a Panels as text yields its label, or null if the label is unset.
            return this.getLabel();
        }
    }
}

/*
 * Binds an Android profile form to the MD1 record held by the app's API object: it fills the form,
 * lets the server's MD1 info decide which rows are shown and which fields can be edited, and
 * validates and submits the edits. The constructor finds every input view and its surrounding
 * RelativeLayout row, loads the current MD1 from BellaZaApp.getBellaZaApi(), fills the views and
 * the region spinner, and wires the birthday and save buttons. enableDisableMd1Fields matches view
 * tags against the keys of the MD1 info map to set visibility and the enabled state. checkForm
 * later reads exactly that state: it collects only enabled fields and requires a value only where
 * the row is visible. saveChanges passes a valid result of checkForm to doSaveMD1; an invalid form
 * yields null and nothing is sent.
 */
package com.bellaza.portal.helper;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.bellaza.portal.BellaZaApp;
import com.bellaza.portal.R;
import com.bellaza.portal.api.MD1;
import com.bellaza.portal.api.json.JsonOverallResponse;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

/**
 * Helper for retrieval and modification of related Md1 Data
 */
public final class Md1Helper {
    /**
     * Hosting activity; it supplies strings, the layout inflater for the region adapter, the
     * birthday dialog and the toast.
     */
    private Activity mContext = null;

    private RadioButton mRbMale = null;
    private RadioButton mRbFemale = null;
    private Button mBtnOpenBirthdayDialog = null;
    private EditText mEtFirstname = null;
    private EditText mEtLastname = null;
    private EditText mEtStreet = null;
    private EditText mEtZip = null;
    private EditText mEtCity = null;
    private Spinner mSpRegion = null;
    private EditText mEtPhone = null;
    private EditText mEtMobile = null;
    private CheckBox mCbCati = null;
    private CheckBox mCbNurago = null;
    private EditText mEtEmail = null;
    private EditText mEtPasswort = null;
    private EditText mEtPasswort2 = null;
    private Button mBtnSave = null;
    private EditText mEtNeighbourhood = null;
    private EditText mEtSecondLastname = null;
    private RelativeLayout rlSex = null;
    private RelativeLayout rlDob = null;
    private RelativeLayout rlFirstname = null;
    private RelativeLayout rlLastname = null;
    private RelativeLayout rlStreet = null;
    private RelativeLayout rlZip = null;
    private RelativeLayout rlCity = null;
    private RelativeLayout rlRegion = null;
    private RelativeLayout rlPhone = null;
    private RelativeLayout rlMobile = null;
    private RelativeLayout rlEmail = null;
    private RelativeLayout rlPassword = null;
    private RelativeLayout rlPassword2 = null;
    private RelativeLayout rlPhoneSurvey = null;
    private RelativeLayout rlNuragoCookie = null;
    private RelativeLayout rlNeighbourhood = null;
    private RelativeLayout rlSecondLastname = null;
    /**
     * The MD1 object held by the API, not a copy made here. The constructor reads from it and the
     * birthday dialog writes its new timestamp back into it.
     */
    private MD1 md1 = null;
    /**
     * Input views whose tags are matched against MD1 info keys in enableDisableMd1Fields. The save
     * button is not in this list, so its enabled state is never driven by the info map.
     */
    private ArrayList<View> mMd1Fields = null;
    /**
     * Row containers whose tags decide row visibility. checkForm tests each row's visibility to
     * decide whether an empty field counts as an error.
     */
    private ArrayList<RelativeLayout> mRelativeLayouts = null;

    /**
     * Every id looked up here must exist in contentView. A missing id leaves a null field, and
     * later calls such as setText or setError on it would throw.
     */
    public Md1Helper(Activity c, View contentView) {
        mContext = c;

        mBtnOpenBirthdayDialog = (Button) contentView.findViewById(R.id.btnOpenBirthdayDialog);
        mRbMale = (RadioButton) contentView.findViewById(R.id.rbMale);
        mRbFemale = (RadioButton) contentView.findViewById(R.id.rbFemale);
        mEtFirstname = (EditText) contentView.findViewById(R.id.etFirstname);
        mEtLastname = (EditText) contentView.findViewById(R.id.etLastname);
        mEtStreet = (EditText) contentView.findViewById(R.id.etStreet);
        mEtZip = (EditText) contentView.findViewById(R.id.etZip);
        mEtCity = (EditText) contentView.findViewById(R.id.etCity);
        mSpRegion = (Spinner) contentView.findViewById(R.id.spRegion);
        mEtPhone = (EditText) contentView.findViewById(R.id.etPhone);
        mEtMobile = (EditText) contentView.findViewById(R.id.etMobile);
        mCbCati = (CheckBox) contentView.findViewById(R.id.cbCati);
        mCbNurago = (CheckBox) contentView.findViewById(R.id.cbNurago);
        mEtEmail = (EditText) contentView.findViewById(R.id.etEmail);
        mEtPasswort = (EditText) contentView.findViewById(R.id.etPasswort);
        mEtPasswort2 = (EditText) contentView.findViewById(R.id.etPasswort2);
        mBtnSave = (Button) contentView.findViewById(R.id.btnSaveChanges);
        mEtNeighbourhood = (EditText) contentView.findViewById(R.id.etNeighbourhood);
        mEtSecondLastname = (EditText) contentView.findViewById(R.id.etSecondLastname);

        // The order in this list has no effect. enableDisableMd1Fields scans the whole list for
        // every info key and compares only the tags.
        mMd1Fields = new ArrayList<>();
        mMd1Fields.add(mBtnOpenBirthdayDialog);
        mMd1Fields.add(mRbMale);
        mMd1Fields.add(mRbFemale);
        mMd1Fields.add(mEtFirstname);
        mMd1Fields.add(mEtLastname);
        mMd1Fields.add(mEtStreet);
        mMd1Fields.add(mEtZip);
        mMd1Fields.add(mEtCity);
        mMd1Fields.add(mSpRegion);
        mMd1Fields.add(mEtPhone);
        mMd1Fields.add(mEtMobile);
        mMd1Fields.add(mCbCati);
        mMd1Fields.add(mCbNurago);
        mMd1Fields.add(mEtEmail);
        mMd1Fields.add(mEtPasswort);
        mMd1Fields.add(mEtPasswort2);
        mMd1Fields.add(mEtNeighbourhood);
        mMd1Fields.add(mEtSecondLastname);

        // Instantiate the different relative layouts
        rlSex = (RelativeLayout) contentView.findViewById(R.id.rlSex);
        rlDob = (RelativeLayout) contentView.findViewById(R.id.rlDob);
        rlFirstname = (RelativeLayout) contentView.findViewById(R.id.rlFirstname);
        rlLastname = (RelativeLayout) contentView.findViewById(R.id.rlLastname);
        rlStreet = (RelativeLayout) contentView.findViewById(R.id.rlStreet);
        rlZip = (RelativeLayout) contentView.findViewById(R.id.rlZip);
        rlCity = (RelativeLayout) contentView.findViewById(R.id.rlCity);
        rlRegion = (RelativeLayout) contentView.findViewById(R.id.rlRegion);
        rlPhone = (RelativeLayout) contentView.findViewById(R.id.rlPhone);
        rlMobile = (RelativeLayout) contentView.findViewById(R.id.rlMobile);
        rlEmail = (RelativeLayout) contentView.findViewById(R.id.rlEmail);
        rlPassword = (RelativeLayout) contentView.findViewById(R.id.rlPassword);
        rlPassword2 = (RelativeLayout) contentView.findViewById(R.id.rlPassword2);
        rlPhoneSurvey = (RelativeLayout) contentView.findViewById(R.id.rlPhoneSurvey);
        rlNuragoCookie = (RelativeLayout) contentView.findViewById(R.id.rlNuragoCookie);
        rlNeighbourhood = (RelativeLayout) contentView.findViewById(R.id.rlNeighbourhood);
        rlSecondLastname = (RelativeLayout) contentView.findViewById(R.id.rlSecondLastname);

        // Collect pointers to all relative layouts in an array
        mRelativeLayouts = new ArrayList<>();
        mRelativeLayouts.add(rlSex);
        mRelativeLayouts.add(rlDob);
        mRelativeLayouts.add(rlFirstname);
        mRelativeLayouts.add(rlLastname);
        mRelativeLayouts.add(rlStreet);
        mRelativeLayouts.add(rlZip);
        mRelativeLayouts.add(rlCity);
        mRelativeLayouts.add(rlRegion);
        mRelativeLayouts.add(rlPhone);
        mRelativeLayouts.add(rlMobile);
        mRelativeLayouts.add(rlEmail);
        mRelativeLayouts.add(rlPassword);
        mRelativeLayouts.add(rlPassword2);
        mRelativeLayouts.add(rlPhoneSurvey);
        mRelativeLayouts.add(rlNuragoCookie);
        mRelativeLayouts.add(rlNeighbourhood);
        mRelativeLayouts.add(rlSecondLastname);


        // Loads the stored MD1 once. The values below are copied into the views, so later edits to
        // the views do not change md1 until a new MD1 is built by checkForm.
        md1 = BellaZaApp.getBellaZaApi().getMd1Data();

        // sex 1 selects "male", any other value selects "female"
        if (md1.getSex() == 1) {
            mRbMale.setChecked(true);
            mRbFemale.setChecked(false);
        } else {
            mRbFemale.setChecked(true);
            mRbMale.setChecked(false);
        }
        mEtFirstname.setText(md1.getFirstname());
        mEtLastname.setText(md1.getLastname());
        mEtStreet.setText(md1.getStreet());
        mEtCity.setText(md1.getCity());
        mEtZip.setText(md1.getZip());
        mEtPhone.setText(md1.getPhone());
        mEtMobile.setText(md1.getMobile());
        // The region spinner is filled only when an overall response already exists; without one
        // the spinner keeps whatever adapter the layout gave it.
        if (BellaZaApp.getBellaZaApi().getJsonOverallResponse() != null) {
            try {
                // The region map is sorted by display name, so the spinner lists names
                // alphabetically while each entry still keeps its numeric key as the item id.
                RegionAdapter adapter = new RegionAdapter(sortByValue(BellaZaApp.getBellaZaApi().getJsonOverallResponse().getBasics().getCategoricals().getRegion()), mContext);
                mSpRegion.setAdapter(adapter);

                // Maps the stored region key to its index in the sorted adapter. With keys in the
                // order [4, 2, 7] and a stored region of 7, pos is 2. An unknown region gives -1,
                // and the spinner keeps its default selection.
                int pos = adapter.regionToPosition(md1.getRegion());
                if (pos >= 0)
                    mSpRegion.setSelection(pos);

            } catch (Exception e) {
                // region data missing; the spinner stays without entries.
            }
        }
        mCbCati.setChecked(md1.isPhoneSurveyAllowed());
        mCbNurago.setChecked(md1.isNuragoCookieAllowed());
        mEtEmail.setText(md1.getEmail());
        // checkForm later splits this text on dots into day, month and year, so it is expected in
        // the same dd.MM.yyyy form that the date dialog writes.
        mBtnOpenBirthdayDialog.setText(md1.getDob());

        // Button clicks only open the dialog; the chosen date reaches the form through the button
        // text that onDateSet sets.
        mBtnOpenBirthdayDialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBirthdayDialog();
            }
        });

        mEtNeighbourhood.setText(md1.getNeighborhood());
        mEtSecondLastname.setText(md1.getSecondLastname());

        // Saving always goes through checkForm first, so a click with invalid input only shows
        // errors and a toast.
        mBtnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveChanges();
            }
        });


    }

    /**
     * Helper function, returns a copy of the given map whose entries are
     * ordered by their values.
     *
     * @param regions The regions to sort
     * @return The map with regions sorted by names
     */
    public static <K, V extends Comparable<? super V>> Map<K, V>
    sortByValue(Map<K, V> regions) {
        // convert map to list
        List<Map.Entry<K, V>> list = new LinkedList<>(regions.entrySet());

        // sort list
        Collections.sort(list, new Comparator<Map.Entry<K, V>>() {
            // Ascending natural order of the values: {3="B", 1="A"} becomes [1="A", 3="B"].
            // Entries with equal values keep their original relative order because
            // Collections.sort is stable.
            @Override
            public int compare(Map.Entry<K, V> o1, Map.Entry<K, V> o2) {
                return (o1.getValue()).compareTo(o2.getValue());
            }
        });

        // (re)convert list to map
        Map<K, V> result = new LinkedHashMap<>();
        // A LinkedHashMap keeps insertion order, so iterating the result follows the sorted list.
        // RegionAdapter depends on that order for its positions.
        for (Map.Entry<K, V> entry : list) {
            result.put(entry.getKey(), entry.getValue());
        }

        // return map
        return result;
    }

    /**
     * Opens a dialog, enabling the user to select his birthday.
     * the selected date is stored in the btnOpenBirthdayDialog button.
     */
    public final void openBirthdayDialog() {
        // The calendar uses the device's default time zone and locale; the same defaults are used
        // when the picked date is turned back into a timestamp.
        Calendar c = GregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
        // The value from getDobTS(true) is used directly as milliseconds to preselect the current
        // birthday in the picker.
        c.setTimeInMillis(md1.getDobTS(true));

        // The listener writes the formatted date into the button and the timestamp into md1. Only
        // the button text is what checkForm later sends.
        DatePickerDialog dpd = new DatePickerDialog(mContext, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // +1: monthOfYear is zero-based!
                ((Button) mContext.findViewById(R.id.btnOpenBirthdayDialog))
                        .setText(
                                String.format("%02d", dayOfMonth) + "."
                                        + String.format("%02d", monthOfYear + 1) + "."
                                        + year);

                Calendar birthday = GregorianCalendar.getInstance(TimeZone.getDefault(), Locale.getDefault());
                // clear() resets the hour, minute, second and millisecond fields, so the stored
                // value is midnight of the chosen day in the default time zone.
                birthday.clear();
                birthday.set(year, monthOfYear, dayOfMonth);

                // setDobTS receives seconds, so the millisecond value is divided by 1000;
                // 631324800000 ms becomes 631324800.
                md1.setDobTS(birthday.getTimeInMillis() / 1000);

            }
        }, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));

        dpd.setTitle("Geburtsdatum eingeben");
        dpd.show();
    }

    /**
     * Disables/Enables all fields based on the md1data returned from previous request.
     *
     */
    public final void enableDisableMd1Fields() {
        // Requires an overall response to be present; the info map's keys are the field tags the
        // server knows about.
        HashMap<String, JsonOverallResponse.MD1InfoElement> md1Info = BellaZaApp.getBellaZaApi().getJsonOverallResponse().getMd1info();

        /**
         * Show only the relative layouts whose tag is a key of the md1 info, hide all others
         */
        for (RelativeLayout rl : mRelativeLayouts) {
            // Keys are compared with each row's tag. A row whose tag is missing from the map is
            // removed from the layout with GONE, not just made invisible.
            if (md1Info.containsKey(rl.getTag()))
                rl.setVisibility(View.VISIBLE);
            else
                rl.setVisibility(View.GONE);
        }

        // Counts matched views that are editable. Only whether it stays zero matters, which
        // decides whether the save button stays visible.
        int cntFieldsEditable = 0;
        // loop through the entire hashmap containing all md1 fields
        for (String field : md1Info.keySet()) {
            // retrieve the current md1 element
            JsonOverallResponse.MD1InfoElement e = md1Info.get(field);

            // disable the fitting UI field (if exists)
            for (View fieldView : mMd1Fields) {
                // Tags are cast to String, so every view in mMd1Fields is expected to carry a
                // String tag or none at all.
                String tag = (String) fieldView.getTag();

                // A view without a tag never matches and keeps its layout default enabled state
                // and visibility.
                if (tag != null && tag.contentEquals(field)) {
                    // disable item if it is not editable.
                    fieldView.setEnabled(e.isEditable());

                    // if the field is editable, increase counter
                    if (e.isEditable())
                        cntFieldsEditable++;

                    // if the field is not visible, hide also the relative layout
                    if (!e.isShown()) {
                        // A field can be hidden even though its row was made visible in the loop
                        // above, because a key can be present in the map while isShown() is false.
                        fieldView.setVisibility(View.GONE);

                        // Most fields sit directly in their row, so hiding the parent removes the
                        // whole labelled line.
                        if (fieldView.getParent() instanceof RelativeLayout) {
                            Log.d("MD1", "Hiding RL " + ((RelativeLayout) fieldView.getParent()).getTag());
                            ((RelativeLayout) fieldView.getParent()).setVisibility(View.GONE);
                        }

                        // The radio buttons sit inside a RadioGroup, so both the group and the row
                        // around it are hidden.
                        if (fieldView.getParent() instanceof RadioGroup && fieldView.getParent().getParent() instanceof RelativeLayout) {
                            Log.d("MD1", "Hiding RLfromRG " + ((RelativeLayout) fieldView.getParent().getParent()).getTag());
                            ((RadioGroup) fieldView.getParent()).setVisibility(View.GONE);
                            ((RelativeLayout) fieldView.getParent().getParent()).setVisibility(View.GONE);
                        }

                    }
                }
            }
        }

        // if no field individual field within the MD1 is editable, there is no need to display the save button.
        if (cntFieldsEditable == 0) {
            // The button is only hidden, never shown again here, so later calls cannot bring it
            // back even if fields become editable.
            mBtnSave.setVisibility(View.GONE);
        }
    }

    /**
     * Validates the form and, if the data is valid, submits it.
     */
    public final void saveChanges() {
        // checkForm returns null after showing its errors, so nothing is sent in that case.
        MD1 xmd1 = checkForm();
        if (xmd1 != null)
            BellaZaApp.getBellaZaApi().doSaveMD1(mContext, xmd1);
    }


    /**
     * Builds a fresh MD1 holding only the enabled fields and returns it, or returns null when a
     * visible required field is empty or the passwords differ. All errors are flagged in one pass
     * instead of stopping at the first.
     */
    public final MD1 checkForm() {
        // Set by any failed check; the checks after it still run, so every faulty field gets its
        // own error mark.
        Boolean cancel = false;


        // Reset errors.
        mRbMale.setError(null);
        mRbFemale.setError(null);
        mBtnOpenBirthdayDialog.setError(null);
        mEtFirstname.setError(null);
        mEtLastname.setError(null);
        mEtStreet.setError(null);
        mEtZip.setError(null);
        mEtCity.setError(null);
        mEtPhone.setError(null);
        mEtMobile.setError(null);
        mEtSecondLastname.setError(null);
        mEtNeighbourhood.setError(null);

        // Only fields that pass their enabled test are set on this object; all other MD1 values
        // are left at whatever a new MD1 holds.
        MD1 xmd1 = new MD1();

        // check if RB for sex isEnabled and if visisble .. if so, store ath into md1 storage object
        if (mRbMale.isEnabled() && mRbFemale.isEnabled()) {
            // Only the male button gets the error mark. When the row is hidden and neither button
            // is checked, the else branch stores 2.
            if (rlSex.getVisibility() == View.VISIBLE && !mRbMale.isChecked() && !mRbFemale.isChecked()) {
                mRbMale.setError(mContext.getString(R.string.error_field_empty));
                cancel = true;
            } else {
                // Sex is encoded as 1 for male and 2 otherwise, matching the constructor's reading
                // of 1 as male.
                xmd1.setSex(mRbMale.isChecked() ? 1 : 2);
            }
        }

        // store dob (birthday) if button is enabled
        if (mBtnOpenBirthdayDialog.isEnabled()) {
            // A visible but empty birthday is an error. An enabled birthday in a hidden row is
            // simply skipped when its text is empty.
            if (rlDob.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mBtnOpenBirthdayDialog.getText().toString())) {
                mBtnOpenBirthdayDialog.setError(mContext.getString(R.string.error_field_empty));
                cancel = true;
            } else if (!TextUtils.isEmpty(mBtnOpenBirthdayDialog.getText().toString())) {
                // Expects day.month.year as written by the date dialog. "03.01.1990" splits into
                // 03, 01 and 1990. A hidden row without a birthday sends none.
                String[] mdy = mBtnOpenBirthdayDialog.getText().toString().split("\\.");

                // note: months are int 0 base :S
                long ts = new GregorianCalendar(Integer.parseInt(mdy[2]), Integer.parseInt(mdy[1]) - 1, Integer.parseInt(mdy[0])).getTimeInMillis() / 1000;
                // The GregorianCalendar uses the default time zone with the time at midnight, so
                // this gives the same seconds value as the dialog's setDobTS.
                xmd1.setDobTS(ts);
            }
        }

        // check firstname and store it as string
        if (mEtFirstname.isEnabled()) {
            // This pattern repeats for each text field: a visible empty row is an error, while a
            // hidden row's text, even empty, is still copied into xmd1.
            if (rlFirstname.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEtFirstname.getText().toString())) {
                mEtFirstname.setError(mContext.getString(R.string.error_field_empty));
                cancel = true;
            } else {
                xmd1.setFirstname(mEtFirstname.getText().toString());
            }
        }

        // check lastname and store it as string
        if (mEtLastname.isEnabled()) {
            if (rlLastname.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEtLastname.getText().toString())) {
                mEtLastname.setError(mContext.getString(R.string.error_field_empty));
                cancel = true;
            } else {
                xmd1.setLastname(mEtLastname.getText().toString());
            }
        }

        // Check secondLastname and store it as string
        if (mEtSecondLastname.isEnabled()) {
            // The second last name is mandatory whenever its row is visible, just like the first
            // and last name.
            if (rlSecondLastname.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEtSecondLastname.getText().toString())) {
                mEtSecondLastname.setError(mContext.getString(R.string.error_field_empty));
                cancel = true;
            } else {
                xmd1.setSecondLastname(mEtSecondLastname.getText().toString());
            }
        }

        // store neighbourhood if interactable and visible
        if (mEtNeighbourhood.isEnabled()) {
            if (rlNeighbourhood.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEtNeighbourhood.getText().toString())) {
                mEtNeighbourhood.setError(mContext.getString(R.string.error_field_empty));
                cancel = true;
            } else {
                xmd1.setNeighborhood(mEtNeighbourhood.getText().toString());
            }
        }

        // check street and store it as string
        if (mEtStreet.isEnabled()) {
            if (rlStreet.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEtStreet.getText().toString())) {
                mEtStreet.setError(mContext.getString(R.string.error_field_empty));
                cancel = true;
            } else {
                xmd1.setStreet(mEtStreet.getText().toString());
            }
        }

        // check zip and store it as string
        if (mEtZip.isEnabled()) {
            if (rlZip.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEtZip.getText().toString())) {
                mEtZip.setError(mContext.getString(R.string.error_field_empty));
                cancel = true;
            } else {
                xmd1.setZip(mEtZip.getText().toString());
            }
        }

        // check city and store it as string
        if (mEtCity.isEnabled()) {
            if (rlCity.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEtCity.getText().toString())) {
                mEtCity.setError(mContext.getString(R.string.error_field_empty));
                cancel = true;
            } else {
                xmd1.setCity(mEtCity.getText().toString());
            }
        }

        // check spinner for region and store the selected region id
        if (mSpRegion.isEnabled()) {
            // Spinner.getSelectedItemId reports Long.MIN_VALUE when nothing is selected. That case
            // cancels the save without marking the spinner.
            if (rlRegion.getVisibility() == View.VISIBLE && mSpRegion.getSelectedItemId() == Long.MIN_VALUE) {
                // TODO: set error?
                cancel = true;
            } else {
                // The item id is the region key from RegionAdapter.getItemId, narrowed to byte for
                // setRegion.
                xmd1.setRegion((byte) mSpRegion.getSelectedItemId());
            }
        }

        // check phone
        if (mEtPhone.isEnabled()) {
            // The phone number is required only while the mCbCati box is checked; otherwise an
            // empty phone is accepted and sent as empty text.
            if (rlPhone.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEtPhone.getText().toString()) && mCbCati.isChecked()) {
                mEtPhone.setError(mContext.getString(R.string.error_field_empty));
                cancel = true;
            } else {
                // This branch also runs when the row is hidden, so the current phone text is sent
                // regardless of the checkbox.
                xmd1.setPhone(mEtPhone.getText().toString());
            }
        }

        // check email
        if (mEtEmail.isEnabled()) {
            if (rlEmail.getVisibility() == View.VISIBLE && TextUtils.isEmpty(mEtEmail.getText().toString())) {
                mEtEmail.setError(mContext.getString(R.string.error_field_empty));
                cancel = true;
            } else {
                xmd1.setEmail(mEtEmail.getText().toString());
            }
        }

        // if a password field is filled -> both must match
        if (mEtPasswort.isEnabled() && rlPassword.getVisibility() == View.VISIBLE &&
                (!TextUtils.isEmpty(mEtPasswort.getText().toString()) || !TextUtils.isEmpty(mEtPasswort2.getText().toString()))) {

            // The passwords are compared when either is filled, so a single filled field is a
            // mismatch. A mismatch reuses the empty-field error text.
            if (!mEtPasswort.getText().toString().contentEquals(mEtPasswort2.getText().toString())) {
                // non matching passwords.
                mEtPasswort.setError(mContext.getString(R.string.error_field_empty));
                mEtPasswort2.setError(mContext.getString(R.string.error_field_empty));
                cancel = true;
            }
        }

        // The password check above is part of the same flag, so a mismatch alone also rejects the
        // whole form.
        if (cancel) {
            // there was an error; don't attempt to create an MD1 object.
            Toast.makeText(mContext, "Bitte die markierten Felder prüfen!", Toast.LENGTH_SHORT).show();
            // Returning null tells saveChanges to send nothing; the toast and field errors stay as
            // the user's feedback.
            xmd1 = null;
        } else {
            // No errors, parse remaining conditional elements and return final MD1 object
            if (mCbCati.isEnabled() && rlPhoneSurvey.getVisibility() == View.VISIBLE)
                xmd1.setPhoneSurveyAllowed(mCbCati.isChecked());

            // The checkbox values are only set when both the box is enabled and its row is
            // visible, unlike the text fields, which are also copied from hidden rows.
            if (mCbNurago.isEnabled() && rlNuragoCookie.getVisibility() == View.VISIBLE)
                xmd1.setNuragoCookieAllowed(mCbNurago.isChecked());

            // An empty password is never sent. After the check above, a non-empty value here means
            // both fields matched.
            if (mEtPasswort.isEnabled() && rlPassword.getVisibility() == View.VISIBLE && !TextUtils.isEmpty(mEtPasswort.getText().toString()))
                xmd1.setPasswort(mEtPasswort.getText().toString());

            // MD1 field mobile is stored without any validation.

            if (mEtMobile.isEnabled() && rlMobile.getVisibility() == View.VISIBLE) {
                // The mobile number is sent only from a visible, enabled row, and empty text is
                // sent as it is.
                xmd1.setMobile(mEtMobile.getText().toString());
            }

        }

        // Returns the populated MD1 on success, or null when the cancel branch ran.
        return xmd1;
    }

    /**
     * (private) Helper class, which must be an adapter since it is used for the
     * spinner which displays the available regions.
     */
    private static class RegionAdapter extends BaseAdapter {

        /**
         * The key view and value view of one map share its iteration order, so index i in both
         * refers to the same region.
         */
        private Set<Integer> mKeys = null;
        /**
         * The display names, read by position in getItem through an array copy of this view.
         */
        private Collection<String> mValues = null;
        private LayoutInflater li = null;
        /**
         * Kept so the key and value views stay bound to the map they came from.
         */
        private Map<Integer, String> mData = null;

        /**
         * @param data   Regions
         * @param c      Activity context
         * @throws Exception if data is null
         */
        public RegionAdapter(Map<Integer, String> data, Activity c) throws Exception {
            // Throwing here lets the constructor's catch leave the spinner without an adapter when
            // the region map is absent.
            if (data == null)
                throw new Exception("categoricals null");

            mData = data;
            mKeys = data.keySet();
            mValues = data.values();
            // The inflater comes from the activity, so rows use the activity's theme.
            li = c.getLayoutInflater();
        }

        /**
         * get item count.
         */
        @Override
        public final int getCount() {
            // One spinner row per region key.
            return mKeys.size();
        }

        @Override
        public final String getItem(int position) {
            // Copies the values to an array on every call, so each lookup costs time proportional
            // to the number of regions.
            return (String) mValues.toArray()[position];
        }

        @Override
        public final long getItemId(int position) {
            Log.d("md1helper", "getItemId called with positon " + position);
            // The row id is the region key itself. checkForm reads it back through
            // getSelectedItemId and stores it as the region.
            return (int) mKeys.toArray()[position];
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            View row = convertView;
            if (row == null) {
                // Recycled rows are reused; new rows use the platform's single-text list item,
                // which provides text1.
                row = li.inflate(android.R.layout.simple_list_item_1, null);
            }

            // The holder cached in the row tag avoids repeating findViewById each time a recycled
            // row is bound.
            ViewHolder holder = (ViewHolder) row.getTag();
            if (holder == null) {
                holder = new ViewHolder();
                holder.tv = (TextView) row.findViewById(android.R.id.text1);
                row.setTag(holder);
            }

            // The stored position is only used for the lookup just below.
            holder.position = position;

            String item = getItem(holder.position);
            if (item != null) {
                holder.tv.setText(item);
            } else {
                holder.tv.setText("");
            }

            return row;
        }

        public final int regionToPosition(int region) {

            // The keys are copied in map order, so index i matches the position the spinner shows.
            Integer[] keys = mKeys.toArray(new Integer[mKeys.size()]);
            int i;
            // Each Integer key is unboxed and compared with region; the first match wins.
            for (i = 0; i < keys.length; i++)
                if (keys[i] == region) {
                    return i;
                }
            // No key matched; the constructor skips setSelection for negative results.
            return -1;
        }

        /**
         * Per-row cache holding the text view and the position last bound to it.
         */
        private static final class ViewHolder {
            public TextView tv;
            public int position = 0;
        }
    }
}

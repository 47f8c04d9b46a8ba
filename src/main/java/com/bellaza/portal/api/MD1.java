package com.bellaza.portal.api;

import android.annotation.SuppressLint;

import com.bellaza.portal.api.interfaces.Md1ChangedListener;
import com.bellaza.portal.api.interfaces.SkipConvertToJson;
import com.bellaza.portal.api.json.JsonOverallResponse;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * This class holds all information related to an GFK User. This
 * includes:
 * - Firstname, Lastname, Email
 * - Phone, Mobile and Email
 * - Street, zip and city
 * - Date of birth
 * - Sex
 *
 */
public class MD1 implements Serializable, Cloneable {

	@SkipConvertToJson
	private static final long serialVersionUID = -4719568495954218663L;
	
	// Constants
	@SkipConvertToJson
	public final static int SEX_MALE = 1;
	
	@SkipConvertToJson
	public final static int SEX_FEMALE = 2;	

	// Global variables
	protected String firstname = null, lastname = null, email = null, password = null,
	street = null, zip = null, city = null, phone = null, mobile = null, dob = null, secondLastname = null;
	protected Integer sex = null, region = null;
	protected Boolean phoneSurvey = null, nuragoCookie = null;
	protected Long dobts = null;
	
	@SkipConvertToJson
	protected ArrayList<Md1ChangedListener> listeners = null;
	protected String neighborhood = null;

	
	/**
	 * Creates a new MD
	 */
	public MD1() {
		reset();
		listeners = new ArrayList<Md1ChangedListener>();
	}
	
	/**
	 * Creates a new MD
	 * @param u Userdata
	 */
	public MD1(JsonOverallResponse.Userdata u) {
		initFromUserdata(u);
		listeners = new ArrayList<Md1ChangedListener>();
	}
	
	/**
	 * Creates a new MD
	 * @param mFirstname Firstname
	 * @param mLastname Lastname
	 * @param mEMail Email
	 * @param mSex Sex
	 * @param mStreet Street
	 * @param mZip ZIP
	 * @param mCity City
	 * @param mRegion Region
	 * @param mPhone Phone
	 * @param mMobile Mobile
	 * @param mCati Phone Surveys Allowed
	 * @param mNurago Nurago Cookie Allowed
	 */
	public MD1(String mFirstname, String mLastname, String mEMail, Integer mSex, String mStreet, String mZip, String mCity, Integer mRegion,
			String mPhone, String mMobile, Boolean mCati, Boolean mNurago)
	{
		reset();
		setFirstname(mFirstname);
		setLastname(mLastname);
		setEmail(mEMail);
		setSex(mSex);
		setStreet(mStreet);
		setZip(mZip);
		setCity(mCity);
		setRegion(mRegion);
		setPhone(mPhone);
		setMobile(mMobile);		
		setPhoneSurveyAllowed(mCati);
		setNuragoCookieAllowed(mNurago);
		listeners = new ArrayList<Md1ChangedListener>();
	}

	/**
	 * Creates a new MD
	 * @param mFirstname Firstname
	 * @param mLastname Lastname
	 * @param mEMail Email
	 * @param mSex Sex
	 * @param mStreet Street
	 * @param mZip ZIP
	 * @param mCity City
	 * @param mRegion Region
	 * @param mPhone Phone
	 * @param mMobile Mobile
	 * @param mCati Phone Surveys Allowed
	 * @param mNurago Nurago Cookie Allowed
	 * @param mSecondLastname Second Lastname
	 * @param mNeighborhood Neighborhood
	 */
	public MD1(String mFirstname, String mLastname, String mEMail, Integer mSex, String mStreet, String mZip, String mCity, Integer mRegion,
			String mPhone, String mMobile, Boolean mCati, Boolean mNurago, String mSecondLastname, String mNeighborhood)
	{
		reset();
		setFirstname(mFirstname);
		setLastname(mLastname);
		setEmail(mEMail);
		setSex(mSex);
		setStreet(mStreet);
		setZip(mZip);
		setCity(mCity);
		setRegion(mRegion);
		setPhone(mPhone);
		setMobile(mMobile);		
		setPhoneSurveyAllowed(mCati);
		setNuragoCookieAllowed(mNurago);
		setSecondLastname(mSecondLastname);
		setNeighborhood(mNeighborhood);
		listeners = new ArrayList<Md1ChangedListener>();
	}

	
	/**
	 * Resets all data
	 * You might want to use reset(boolean) instead.
	 */	
	public void reset() {
		firstname 		= null;
		lastname 		= null;
		email 			= null;
		sex  			= null;
		street 			= null;
		zip 			= null;
		city 			= null;
		region 			= null;
		phone 			= null;
		mobile 			= null;
		phoneSurvey 	= false;
		nuragoCookie 	= false;
		dob   			= null;
		dobts 			= null;
		secondLastname	= null;
		neighborhood	= null;
	}
	
	/**
	 * Resets all information stored in the MD Class
	 * @param eraseListeners Also remove all known listeners
	 */
	public void reset(boolean eraseListeners) {
		if(eraseListeners)
		{
			reset();
			listeners.clear();
		} else {
			reset();
		}
	}

	/**
	 * Sets all known information from a Userdata Object to this MD Object
	 * @param u Userdata
	 */
	@SuppressLint("SimpleDateFormat")
	public void initFromUserdata(JsonOverallResponse.Userdata u)
	{
		reset();
		setFirstname(u.getFirstname());
		setLastname(u.getLastname());
		setEmail(u.getEmail());
		setSex(u.getSex());
		setStreet(u.getStreet());
		setZip(u.getZip());
		setCity(u.getCity());
		setRegion(u.getRegion());
		setPhone(u.getPhone());
		setMobile(u.getMobile());
		
		setPhoneSurveyAllowed(u.isPhoneSurvey());
		setNuragoCookieAllowed(u.isNuragoCookie());
		
		setDobTS(u.getDob());
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy");
		sdf.setTimeZone(TimeZone.getDefault());
		setDob(sdf.format(new Date(u.getDob() * 1000L)));
		setNeighborhood(u.getNeighborhood());
		setSecondLastname(u.getSecondLastname());
	}
	
	/**
	 * Sets all known information from a MD1 Object to this MD1 Object
	 * @param u MD1 Object
	 */
	public void initFromMd1(MD1 u)
	{
		reset();
		setFirstname(u.getFirstname());
		setLastname(u.getLastname());
		setEmail(u.getEmail());
		setSex(u.getSex());
		setStreet(u.getStreet());
		setZip(u.getZip());
		setCity(u.getCity());
		setRegion(u.getRegion());
		setPhone(u.getPhone());
		setMobile(u.getMobile());
		
		setPhoneSurveyAllowed(u.isPhoneSurveyAllowed());
		setNuragoCookieAllowed(u.isNuragoCookieAllowed());
		
		if (u.dobts != null)
			setDobTS(u.getDobTS());
		setSecondLastname(u.getSecondLastname());
		setNeighborhood(u.getNeighborhood());
	}
	
	/**
	 * Informs all registered listeners that information contained within the MD Class has
	 * been changed.
	 */
	public void setMd1Changed() {
		for(Md1ChangedListener l : listeners) {
			if(l != null)
				l.onMd1Changed(this);
		}
	}

	/**
	 * @return the firstname
	 */
	public String getFirstname() {
		return firstname;
	}

	/**
	 * @param mFirstname the firstname to set
	 */
	public void setFirstname(String mFirstname) {
		this.firstname = mFirstname;
	}

	/**
	 * @return the lastname
	 */
	public String getLastname() {
		return lastname;
	}

	/**
	 * @param mLastname the lastname to set
	 */
	public void setLastname(String mLastname) {
		this.lastname = mLastname;
	}

	/**
	 * @return the sex
	 */
	public Integer getSex() {
		return sex;
	}

	/**
	 * @param mSex the sex to set
	 */
	public void setSex(Integer mSex) {
		this.sex = mSex;
	}

	/**
	 * @return the street
	 */
	public String getStreet() {
		return street;
	}

	/**
	 * @param mStreet the street to set
	 */
	public void setStreet(String mStreet) {
		this.street = mStreet;
	}

	/**
	 * @return the zip
	 */
	public String getZip() {
		return zip;
	}

	/**
	 * @param mZip the zip to set
	 */
	public void setZip(String mZip) {
		this.zip = mZip;
	}

	/**
	 * @return the city
	 */
	public String getCity() {
		return city;
	}

	/**
	 * @param mCity the city to set
	 */
	public void setCity(String mCity) {
		this.city = mCity;
	}

	/**
	 * @return the region
	 */
	public int getRegion() {
		return region;
	}

	/**
	 * @param mRegion the region to set
	 */
	public void setRegion(int mRegion) {
		this.region = mRegion;
	}

	/**
	 * @return the phone
	 */
	public String getPhone() {
		return phone;
	}

	/**
	 * @param mPhone the phone to set
	 */
	public void setPhone(String mPhone) {
		this.phone = mPhone;
	}

	/**
	 * @return the mobile
	 */
	public String getMobile() {
		return mobile;
	}

	/**
	 * @param mMobile the mobile to set
	 */
	public void setMobile(String mMobile) {
		this.mobile = mMobile;
	}

	/**
	 * @return the mCati
	 */
	public Boolean isPhoneSurveyAllowed() {
		return phoneSurvey;
	}

	/**
	 * @param mCati the mCati to set
	 */
	public void setPhoneSurveyAllowed(Boolean mCati) {
		this.phoneSurvey = mCati;
	}
	
	/**
	 * @return the mNurago
	 */
	public Boolean isNuragoCookieAllowed() {
		return nuragoCookie;
	}

	/**
	 * @param mNurago the mNurago to set
	 */
	public void setNuragoCookieAllowed(Boolean mNurago) {
		this.nuragoCookie = mNurago;
	}

	/**
	 * Returns the complete name of the user (firstname lastname).
	 * @return complete name of the user
	 */
	public String getCompleteName() {
		return firstname + " " + lastname;
	}
	
	/**
	 * Get the Date of Birth in a human readable format
	 * @return the dob
	 */
	public String getDob() {
		return dob;
	}
	
	/**
	 * Set the Date of Birth
	 * @param mDob the dob to set
	 */
	protected void setDob(String mDob) {
		this.dob = mDob;
	}
	
	/**
	 * Set the Date of Birth
	 * @param millis unix timestamp in milli seconds
	 */
	protected void setDob(long millis) {
		GregorianCalendar c = new GregorianCalendar(TimeZone.getDefault(), Locale.getDefault());
		c.setTimeInMillis(millis);
		dob = Integer.toString(c.get(Calendar.DAY_OF_MONTH)) + "." + 
			  Integer.toString(c.get(Calendar.MONTH) + 1) + "." + 
			  Integer.toString(c.get(Calendar.YEAR));
	}
	
	/**
	 * Get the unix timestamp in seconds for the users date of birth
	 * @return the mDobTS unix timestamp in seconds
	 */
	public long getDobTS() {
		return dobts;
	}
	
	/**
	 * Get the unix timestamp for the users date of birth
	 * @param milis true if you want ms, false if you want s
	 * @return the mDobTS unix timestamp
	 */
	public long getDobTS(boolean milis) {
		if(milis)
			return dobts * 1000;
		else
			return dobts;
	}

	/**
	 * Set the unix timestamp in seconds for the users date of birth
	 * @param mDobTS the mDobTS to set in seconds
	 */
	public void setDobTS(long mDobTS) {
		this.dobts = mDobTS;
		this.setDob(mDobTS * 1000);
	}

	/**
	 * Get the current email address of the user
	 * @return the Email address
	 */
	public String getEmail() {
		return email;
	}

	/**
	 * Set the email address of the user
	 * @param mEMail the eMail to set
	 */
	public void setEmail(String mEMail) {
		this.email = mEMail;
	}

	@Override
	public String toString()
	{
		return "Cati: " + phoneSurvey + ", City: " + city + ", Dob: " + dob + ", DobTS: " + dobts + ", Email: " + email
			+ ", Firstname: " + firstname + ", Lastname" + lastname + ", Mobile: " + mobile + ", Nurago: " + nuragoCookie + ", Phone: " + phone
			+ ", Region: " + region + ", Sex: " + sex + ", Zip: " + zip + ", Passwort: " + (this.password == null ? null : "****");
	}

	public void setOnMd1ChangedListener(Md1ChangedListener listener) {
		if(!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}
	
	/**
	 * Get a reference of the current Password (Plaintext)
	 * @return the mPasswort
	 */
	public String getPasswort() {
		return password;
	}

	/**
	 * Set the current Password (Plaintext)
	 * @param mPasswort the mPasswort to set
	 */
	public void setPasswort(String mPasswort) {
		this.password = mPasswort;
	}

	public void setSecondLastname(String secondLastname) {
		this.secondLastname = secondLastname;
	}

	public String getSecondLastname() {
		return secondLastname;
	}

	public void setNeighborhood(String neighborhood) {
		this.neighborhood = neighborhood;
	}

	public String getNeighborhood() {
		return neighborhood;
	}
}

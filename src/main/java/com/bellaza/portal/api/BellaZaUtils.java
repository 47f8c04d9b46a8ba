/*
 * Holds shared API constants: numeric response codes, two mobile display modes, and enums naming
 * API actions and data-change reasons. The class is abstract and has only static members, so
 * callers use it without creating instances.
 */
package com.bellaza.portal.api;

public abstract class BellaZaUtils {
	/**
	 * This is the static cert pinning token.
	 */
	 public static String SSL_CERT_PINT = "9daf0e3cfbdbd02321e4f4c3784431c5459ed2a9";
	
	 // APIs return codes
	 final public static int RESPONSE_OK = 0;
	 /**
	  * General results use codes 0 to 4.
	  */
	 final public static int RESPONSE_REQUEST_INVALID = 1;
	 final public static int RESPONSE_ATLAS_ERROR = 2;
	 final public static int RESPONSE_GENERAL_ERROR = 3;
	 final public static int RESPONSE_VERSIONBUMP = 4;
	 /**
	  * -1 lies outside both code ranges.
	  */
	 final public static int RESPONSE_EMPTY = -1;
	 
	 /**
	  * Specific codes run from 10 to 20, leaving 5 to 9 unused.
	  */
	 final public static int RESPONSE_FIELDS_EMPTY = 10;
	 final public static int RESPONSE_LOGIN_EXCEPTION = 11;
	 final public static int RESPONSE_PANELIST_NOT_ACTIVE = 12;
	 final public static int RESPONSE_TOKEN_CREATE_ERROR = 13;
	 final public static int RESPONSE_TOKEN_INVALID = 14;
	 final public static int RESPONSE_MAIL_ERROR = 15;
	 final public static int RESPONSE_PANELIST_NOT_FOUND = 16;
	 final public static int RESPONSE_PANELIST_MAIL_DUPLICATE = 17;
	 final public static int RESPONSE_PANEL_UNKNOWN = 18;
	 final public static int RESPONSE_PANELIST_MORE_PANELS = 19;
	 final public static int RESPONSE_PANEL_NOT_ACTIVE = 20;
	 
	 /**
	  * Holds the two display mode values, 0 and 1.
	  */
	 public final static int MOBILE_DISPLAY_ALL_ENABLE_MOBILE_ONLY = 0;
	 public final static int MOBILE_DISPLAY_ALL_AND_ENABLE_ALL = 1;
	 
	 public enum APIActions {
		 Login, Logout, Info, Transactions, Surveys, Profilers, Basics, Userdata, Contact, MD, All, Password
	 }	 

	 public enum DataChangedReasons {
		 Login, Reload
	 }
}

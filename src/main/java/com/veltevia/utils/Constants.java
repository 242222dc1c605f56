/*
 * Holds app-wide constants: string keys and values, integer result codes, parsed colors and
 * boolean defaults. UserSession uses USER_ID and CUSTOMER_ID as SharedPreferences keys, and resets
 * both to 0.
 */
package com.veltevia.utils;

import android.graphics.Color;

/**
 * Utility class with static constants.
 * 
 */
public class Constants {
	/**
	 * The value matches the package prefix that these utility classes are declared under.
	 */
	public static final String PACKAGE = "com.veltevia";

	public static final String PREFS_PURE_SENSE = "PREFS_PURE_SENSE";
	
	public static final String NORMAL = "normal";
	
	public static final String HYBRID = "hybrid";
	
	public static final String SATELLITE = "satellite";
	
	/**
	 * USER_ID and CUSTOMER_ID are the two preference keys that UserSession writes 0 into when the
	 * session is reset.
	 */
	public static final String USER_ID = "userId";
	
	public static final String CUSTOMER_ID = "customerId";
	
	public static final String SITE_ID = "siteId";
	
	public static final String IRRIGATION_SET_ID = "irrigationSetId";
	
	public static final String ALERT_ID = "alertId";
	
	public static final String CHART_ID = "chartId";
	
	public static final String MAP_TYPE_PARAM = "mapType";
	
	public static final String CUSTOMER_ID_PARAM = "customerParam";
	
	public static final String CHART_TYPE = "chartType";

	public static final String WORK_OFFLINE = "workOffline";
	
	public static final String REMEMBER = "remember";
	
	public static final String FORCE_LOGIN = "forceLogin";
	
	public static final String FORCE_LOCATION_REFRESH = "forceLocationRefresh";
	
	public static final String FORCE_MAP_REFRESH = "forceMapRefresh";
	
	public static final String MAP_IRRIGATION_SETS = "mapIrrigationSets";
	
	public static final String SHOW_GPS_LOCATION = "gpsLocation";
	
	public static final String PROMPTS_OFFLINE = "offlinePrompts"; 
	
	public static final String WATER_BANKS_CHECK_KEY = "waterBankCheckKey";
	
	public static final String SERVER_DATA_KEY = "serverDataKey";
	
	public static final String PASSWORD = "password";
	
	public static final String USERNAME = "username";
	
	public static final String LAST_UPDATE_KEY = "lastUpdateKey";
	
	public static final String UPDATE_TIME_KEY = "updateTimeKey";
	
	public static final int ANDROID_DEVICE_ID = 7;
	
	public static final String EXTRA_PARAM = "extraParam";
	
	public static final String BACK_FROM_SETTINGS = "backFromSettings";
	
	public static final String TEST_ID = "chang3WSurl";
	
	/**
	 * Each color is parsed from its hex string once, when the class loads, into the packed ARGB
	 * int that Color.parseColor returns.
	 */
	public static final int WHITE_COLOR = Color.parseColor("#FFFFFF");
	
	public static final int GREEN_BACKGROUND = Color.parseColor("#008000");
	
	public static final int SELECTED_COLOR = Color.parseColor("#0F4F29");
	
	public static final int BLUE_BACKGROUND = Color.parseColor("#13469F");
	
	/**
	 * The result codes are all distinct (0 to 3, then 21 and 22), so any two can be compared with
	 * == without clashing.
	 */
	public static final int SUCCESS = 0;
	
	public static final int ERROR = 1;
	
	public static final int ERROR_NO_DATA = 2;
	
	public static final int SUCCESS_NO_CONNECTION = 3;
	
	public static final int CUSTOMER_OK = 21;
	
	public static final int LOGIN_OK = 22;
	
	/**
	 * Both defaults are false; neither is tied to a preference key in this file.
	 */
	public static final boolean DEFAULT_WATER_BANKS = false;
	
	public static final boolean DEFAULT_GPS = false;
}

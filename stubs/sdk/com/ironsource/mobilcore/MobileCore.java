package com.ironsource.mobilcore;

import android.app.Activity;
import android.util.Log;

/** Stand-in for the MobileCore ad service: it serves no ads and logs each call under "MobileCore". */
public class MobileCore {
	public enum LOG_TYPE { PRODUCTION }

	public enum AD_UNITS { INTERSTITIAL }

	public static void init(Activity activity, String devHash, LOG_TYPE logType, AD_UNITS... adUnits) {
		Log.i("MobileCore", "init " + devHash + " " + logType);
	}

	public static void showInterstitial(Activity activity, Object callback) {
		Log.i("MobileCore", "showInterstitial");
	}
}

package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;
import android.view.View;

/**
 * Stand-in for the Appodeal ad service: it serves no ads. Banner types (4 and 64) show and hide
 * the banner view named by setBannerViewId; every call is logged under the tag "Appodeal".
 */
public class Appodeal {
	private static final int BANNER_TYPES = 4 | 64;
	private static int bannerViewId;

	public static void initialize(Activity activity, String appKey) {
		Log.i("Appodeal", "initialize " + appKey);
	}

	public static void setBannerViewId(int id) {
		bannerViewId = id;
	}

	public static boolean show(Activity activity, int adTypes) {
		Log.i("Appodeal", "show " + adTypes);
		return setBannerVisibility(activity, adTypes, View.VISIBLE);
	}

	public static void hide(Activity activity, int adTypes) {
		Log.i("Appodeal", "hide " + adTypes);
		setBannerVisibility(activity, adTypes, View.GONE);
	}

	private static boolean setBannerVisibility(Activity activity, int adTypes, int visibility) {
		View banner = activity.findViewById(bannerViewId);
		if (banner == null || (adTypes & BANNER_TYPES) == 0)
			return false;
		banner.setVisibility(visibility);
		return true;
	}
}

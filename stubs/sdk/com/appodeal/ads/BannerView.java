package com.appodeal.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Stand-in for Appodeal's banner view: an empty frame that Appodeal.show and hide toggle. */
public class BannerView extends FrameLayout {
	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}

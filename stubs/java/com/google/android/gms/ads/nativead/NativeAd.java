// Stand-in for AdMob's NativeAd: only the asset getters the app reads. Nothing here loads or
// makes an ad, so the app never gets one.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;

public abstract class NativeAd {

	public abstract static class Image {
		public abstract Drawable getDrawable();
	}

	public abstract String getHeadline();

	public abstract String getBody();

	public abstract String getCallToAction();

	public abstract Image getIcon();

	public abstract String getPrice();

	public abstract String getStore();

	public abstract Double getStarRating();

	public abstract String getAdvertiser();
}

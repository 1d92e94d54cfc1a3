// Stand-in for the ad SDK's AdListener (not served): no ad is ever shown, so nothing calls it here.
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}
}

// Stand-in for the ad SDK's banner AdView (not served): a plain View the layout can hold; no ad
// network is here, so loadAd only notes that a load was asked for.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	private boolean loading;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest request) {
		loading = true;
	}

	public boolean isLoading() {
		return loading;
	}
}

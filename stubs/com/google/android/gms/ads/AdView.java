// Stand-in for the ads SDK's AdView, which no registry here serves: a plain view that shows a
// grey placeholder banner once it gets a request. No real ads, no network.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
		// Unlike the SDK, loadAd ignores the request and fetches no ad; it only paints the view
		// grey.
		setBackgroundColor(Color.LTGRAY);
	}
}

/*
 * FragmentActivity base whose onStart opens a FlurryAgent session over HTTPS, logs a page view and
 * turns off location reporting, and whose onStop ends that session.
 */
package com.dravoto.devweather.base;

import android.support.v4.app.FragmentActivity;

import com.dravoto.devweather.Constant;
import com.flurry.android.FlurryAgent;

public class SparksActivity extends FragmentActivity {

	@Override
	protected void onStart() {

		super.onStart();

		FlurryAgent.setUseHttps(true);
		FlurryAgent.onStartSession(this, Constant.FLURRY_API_KEY);
		FlurryAgent.onPageView();
		FlurryAgent.setReportLocation(false);
	}

	@Override
	protected void onStop() {

		super.onStop();

		FlurryAgent.onEndSession(this);
	}
}

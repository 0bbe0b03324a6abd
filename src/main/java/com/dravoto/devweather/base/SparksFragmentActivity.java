/*
 * FragmentActivity base that starts a FlurryAgent session with HTTPS on, logs a page view and
 * disables location reporting in onStart, then ends the session in onStop.
 */
package com.dravoto.devweather.base;

import android.support.v4.app.FragmentActivity;

import com.dravoto.devweather.Constant;
import com.flurry.android.FlurryAgent;

public class SparksFragmentActivity extends FragmentActivity {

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

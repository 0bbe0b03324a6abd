/*
 * Framework PreferenceFragment base that starts a FlurryAgent session for the host activity from
 * getActivity() in onStart, logs a page view, and ends the session in onStop.
 */
package com.dravoto.devweather.base;

import android.preference.PreferenceFragment;

import com.dravoto.devweather.Constant;
import com.flurry.android.FlurryAgent;

public class SparksPreferenceFragment extends PreferenceFragment {

    @Override
    public void onStart() {

        super.onStart();

        FlurryAgent.setUseHttps(true);
        FlurryAgent.onStartSession(getActivity(), Constant.FLURRY_API_KEY);
        FlurryAgent.onPageView();
        FlurryAgent.setReportLocation(false);
    }

    @Override
    public void onStop() {

        super.onStop();

        FlurryAgent.onEndSession(getActivity());
    }

}

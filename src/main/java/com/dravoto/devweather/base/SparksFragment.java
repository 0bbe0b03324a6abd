/*
 * Support Fragment base that opens a FlurryAgent session in onStart and ends it in onStop, passing
 * the host activity from getActivity() as the session context.
 */
package com.dravoto.devweather.base;

import android.support.v4.app.Fragment;

import com.dravoto.devweather.Constant;
import com.flurry.android.FlurryAgent;

public class SparksFragment extends Fragment {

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

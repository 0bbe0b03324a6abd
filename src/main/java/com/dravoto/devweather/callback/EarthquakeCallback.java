/*
 * Adds a no-op onSuccess overload that receives the parsed earthquake list, while failures use the
 * inherited onFail.
 */
package com.dravoto.devweather.callback;

import com.dravoto.devweather.model.EarthquakeModel;

import java.util.List;

public class EarthquakeCallback extends GeneralCallback {

    public void onSuccess(List<EarthquakeModel> data) {

    }
}

/*
 * Adds a no-op onSuccess overload that receives the parsed RadarModel.
 */
package com.dravoto.devweather.callback;

import com.dravoto.devweather.model.RadarModel;

public class RadarCallback extends GeneralCallback {

    public void onSuccess(RadarModel data) {

    }
}

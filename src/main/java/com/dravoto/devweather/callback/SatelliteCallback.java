/*
 * Adds a no-op onSuccess overload that receives the parsed SatelliteModel.
 */
package com.dravoto.devweather.callback;

import com.dravoto.devweather.model.SatelliteModel;

public class SatelliteCallback extends GeneralCallback  {

    public void onSuccess(SatelliteModel data) {

    }
}

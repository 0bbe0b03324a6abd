/*
 * Adds a no-op onSuccess overload that receives the parsed UvIndexModel.
 */
package com.dravoto.devweather.callback;

import com.dravoto.devweather.model.UvIndexModel;

public class UvIndexCallback extends GeneralCallback {

    public void onSuccess(UvIndexModel data) {

    }
}

/*
 * Base callback with no-op success and failure hooks, so subclasses override only what they need.
 */
package com.dravoto.devweather.callback;

public class GeneralCallback {

    public void onSuccess() {

    }

    public void onFail(String message) {

    }
}

/*
 * Fetches JSON feeds over HTTP with AsyncHttpClient, parses each one with Gson into its model, and
 * reports through the matching callback; downloadImage instead writes the raw response bytes to a
 * file. Every feed URL is built once from API_URL when the class loads. Each fetch method returns
 * at once and answers later through its handler: the typed onSuccess runs when parsing yields an
 * object, and onFail runs with a localized message otherwise. The context is used only to look up
 * those error strings. Calls share no state, since each one creates its own client and Gson.
 */
package com.dravoto.devweather.lib;

import android.content.Context;

import com.dravoto.devweather.EarthquakeActivity;
import com.dravoto.devweather.R;
import com.dravoto.devweather.callback.EarthquakeCallback;
import com.dravoto.devweather.callback.GeneralCallback;
import com.dravoto.devweather.callback.RadarCallback;
import com.dravoto.devweather.callback.SatelliteCallback;
import com.dravoto.devweather.callback.UvIndexCallback;
import com.dravoto.devweather.model.EarthquakeModel;
import com.dravoto.devweather.model.RadarModel;
import com.dravoto.devweather.model.SatelliteModel;
import com.dravoto.devweather.model.UvIndexModel;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import org.apache.http.Header;

public class ApiHelper {

    // The feed base, read from the devweather.api system property so a run can point it elsewhere.
    private static final  String API_URL = System.getProperty("devweather.api", "http://weather-data.example/devweather/");

    /**
     * These constants are computed once, when the class loads, so the devweather.api property must
     * be set before ApiHelper is first used; setting it later changes nothing.
     */
    private static final  String SATELLITE_URL = API_URL + "satellite.json";

    private static final  String UVINDEX_URL = API_URL + "uvindex.json";

    private static final  String LOCAL_EARTHQUAKE_URL = API_URL + "local_earthquake.json";

    private static final  String WORLD_EARTHQUAKE_URL = API_URL + "world_earthquake.json";

    private static final  String RADAR_URL = API_URL + "radar.json";

    public static void getSatellite(final Context context, final SatelliteCallback callback) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(SATELLITE_URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                // Decodes the body with the platform default charset.
                String json_str = new String(bytes);

                Gson gson = new Gson();

                SatelliteModel data = null;
                try {
                    data = gson.fromJson(json_str, SatelliteModel.class);
                } catch (JsonParseException e) {
                    // A malformed body falls through to onFail too.
                    e.printStackTrace();
                }

                // Gson returns null rather than throwing for an empty body or a literal JSON null,
                // so this check covers those cases as well as the caught parse error.
                if(data != null) {

                    callback.onSuccess(data);

                } else {

                    callback.onFail(context.getString(R.string.error_load_satellite));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                // Any transport error or HTTP error status lands here; the status code and body
                // are ignored and the same message as a parse failure is sent.
                callback.onFail(context.getString(R.string.error_load_satellite));
            }
        });
    }

    public static void getEarthquake(final Context context, EarthquakeActivity.EARTHQUAKE_MODE mode, final EarthquakeCallback callback) {

        AsyncHttpClient client = new AsyncHttpClient();

        // Starts from the local feed, so any mode other than WORLD, including null, fetches local
        // earthquakes. For example, mode LOCAL keeps LOCAL_EARTHQUAKE_URL, and mode WORLD switches
        // to WORLD_EARTHQUAKE_URL.
        String url = LOCAL_EARTHQUAKE_URL;

        if(mode == EarthquakeActivity.EARTHQUAKE_MODE.LOCAL) {

            url = LOCAL_EARTHQUAKE_URL;

        } else if(mode == EarthquakeActivity.EARTHQUAKE_MODE.WORLD) {

            url = WORLD_EARTHQUAKE_URL;
        }

        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String json_str = new String(bytes);

                Gson gson = new Gson();

                EarthquakeModel[] data = null;
                try {
                    data = gson.fromJson(json_str, EarthquakeModel[].class);
                } catch (JsonParseException e) {
                    // A malformed body falls through to onFail too.
                    e.printStackTrace();
                }

                // Arrays.asList wraps the parsed array as a fixed-size list, so a callback can
                // replace elements but not add or remove them. A JSON [] parses to an empty array
                // and reaches onSuccess as an empty list, not onFail.
                List<EarthquakeModel> list = data != null ? Arrays.asList(data) : null;

                if(list != null) {

                    callback.onSuccess(list);

                } else {

                    callback.onFail(context.getString(R.string.error_load_earthquake));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                callback.onFail(context.getString(R.string.error_load_earthquake));
            }
        });
    }

    /**
     * Follows the same flow as getSatellite, parsing into UvIndexModel and reporting
     * error_load_uvindex on any failure.
     */
    public static void getUvIndex(final Context context, final UvIndexCallback callback) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(UVINDEX_URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String json_str = new String(bytes);

                Gson gson = new Gson();

                UvIndexModel data = null;
                try {
                    data = gson.fromJson(json_str, UvIndexModel.class);
                } catch (JsonParseException e) {
                    // A malformed body falls through to onFail too.
                    e.printStackTrace();
                }

                if(data != null) {

                    callback.onSuccess(data);

                } else {

                    callback.onFail(context.getString(R.string.error_load_uvindex));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                callback.onFail(context.getString(R.string.error_load_uvindex));
            }
        });
    }

    /**
     * Follows the same flow as getSatellite, parsing into RadarModel and reporting
     * error_load_radar on any failure.
     */
    public static void getRadar(final Context context, final RadarCallback callback) {

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(RADAR_URL, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                String json_str = new String(bytes);

                Gson gson = new Gson();

                RadarModel data = null;
                try {
                    data = gson.fromJson(json_str, RadarModel.class);
                } catch (JsonParseException e) {
                    // A malformed body falls through to onFail too.
                    e.printStackTrace();
                }

                if(data != null) {

                    callback.onSuccess(data);

                } else {

                    callback.onFail(context.getString(R.string.error_load_radar));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                callback.onFail(context.getString(R.string.error_load_radar));
            }
        });
    }

    /**
     * Saves the body fetched from url into file, then calls the no-argument onSuccess once the
     * bytes are written.
     */
    public static void downloadImage(final Context context, final String url, final File file, final GeneralCallback callback) {

        // Bad arguments fail at once, before any request is made, and the callback runs
        // synchronously on the calling thread.
        if(url == null || url.length() == 0 || file == null) {

            callback.onFail(context.getString(R.string.something_error));

            return;
        }

        AsyncHttpClient client = new AsyncHttpClient();
        client.get(url, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {

                try {
                    // Opens without append, so an existing file is truncated and replaced by the
                    // new bytes.
                    FileOutputStream fout = new FileOutputStream(file);
                    try {
                        fout.write(bytes);
                        fout.flush();
                    } finally {
                        // Closing in finally releases the stream even when write or flush throws;
                        // an IOException from close itself also ends in onFail.
                        fout.close();
                    }

                    // This is reached only after write, flush and close all succeed.
                    callback.onSuccess();

                } catch (FileNotFoundException e) {

                    e.printStackTrace();

                    callback.onFail(context.getString(R.string.error_download_image));

                } catch (IOException e) {

                    e.printStackTrace();

                    callback.onFail(context.getString(R.string.error_download_image));
                }
            }

            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {

                // A network or HTTP failure gives the generic something_error message, while a
                // failed file write gives error_download_image.
                callback.onFail(context.getString(R.string.something_error));
            }
        });
    }
}

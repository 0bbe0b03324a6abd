/*
 * Checks ApiHelper's feed loaders and its image download against the local test server. Good JSON
 * must reach each callback's onSuccess as a model. Empty, failing or non-JSON bodies must reach
 * onFail with that feed's own error string. Each check serves a body, starts a call, then blocks
 * in await, which runs the main looper until the shared result slot is filled. The slot is reset
 * to null between calls, because await stops at the first non-null value and would otherwise
 * return the earlier answer.
 */
package com.dravoto.devweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dravoto.devweather.callback.EarthquakeCallback;
import com.dravoto.devweather.callback.GeneralCallback;
import com.dravoto.devweather.callback.RadarCallback;
import com.dravoto.devweather.callback.SatelliteCallback;
import com.dravoto.devweather.callback.UvIndexCallback;
import com.dravoto.devweather.lib.ApiHelper;
import com.dravoto.devweather.model.EarthquakeModel;
import com.dravoto.devweather.model.RadarModel;
import com.dravoto.devweather.model.SatelliteModel;
import com.dravoto.devweather.model.UvIndexModel;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ApiHelperTest extends FeedTestBase {

    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Answer slot shared by every callback and read by await. null means no answer has come yet.
     */
    private final Object[] result = new Object[1];

    /**
     * Callback for downloadImage. Success leaves the marker "done" and failure leaves the message,
     * so a single assertEquals tells them apart.
     */
    private final GeneralCallback general = new GeneralCallback() {
        @Override
        public void onSuccess() {
            result[0] = "done";
        }

        @Override
        public void onFail(String message) {
            result[0] = message;
        }
    };

    private Object await() {
        // If no callback ever fires, waitUntil fails with "timed out" after its ten-second limit.
        waitUntil(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void goodFeedsReachOnSuccessAsModels() {
        serve("radar.json", "{\"taiwan_topography\":[{\"image\":\"a.png\",\"time\":\"12:00\"}]}");
        // Only onSuccess records anything here, so a failed load shows up as a time-out rather
        // than as a wrong value.
        ApiHelper.getRadar(context, new RadarCallback() {
            @Override
            public void onSuccess(RadarModel data) {
                result[0] = data;
            }
        });
        RadarModel radar = (RadarModel) await();
        assertEquals("12:00", radar.taiwan_topography.get(0).time);
        // The feed has no north_taiwan_topography key, so that list stays null in the model
        // instead of becoming an empty list.
        assertNull(radar.north_taiwan_topography);

        result[0] = null;
        serve("satellite.json", "{\"gray\":[{\"image\":\"g.png\",\"time\":\"11:00\"}]}");
        ApiHelper.getSatellite(context, new SatelliteCallback() {
            @Override
            public void onSuccess(SatelliteModel data) {
                result[0] = data;
            }
        });
        assertEquals("g.png", ((SatelliteModel) await()).gray.get(0).image);

        result[0] = null;
        serve("uvindex.json", "{\"uv_now_image\":\"n.png\",\"uv_now_data\":[{\"index\":7,\"location\":\"Tainan\"}]}");
        ApiHelper.getUvIndex(context, new UvIndexCallback() {
            @Override
            public void onSuccess(UvIndexModel data) {
                result[0] = data;
            }
        });
        UvIndexModel uv = (UvIndexModel) await();
        assertEquals("n.png", uv.uv_now_image);
        assertEquals(7, uv.uv_now_data.get(0).index);
    }

    @Test
    public void earthquakeModeChoosesItsFeed() {
        // Both earthquake feeds are served together with different first locations. The assertion
        // can then tell which file each mode requested.
        serve("local_earthquake.json", "[{\"location\":\"Hualien\",\"scale\":5.4}]");
        serve("world_earthquake.json", "[{\"location\":\"Chile\"},{\"location\":\"Japan\"}]");
        // Loops over every mode value. Any mode other than LOCAL is expected to load the world
        // feed.
        for (EarthquakeActivity.EARTHQUAKE_MODE mode : EarthquakeActivity.EARTHQUAKE_MODE.values()) {
            result[0] = null;
            ApiHelper.getEarthquake(context, mode, new EarthquakeCallback() {
                @Override
                public void onSuccess(List<EarthquakeModel> data) {
                    result[0] = data;
                }
            });
            @SuppressWarnings("unchecked")
            List<EarthquakeModel> list = (List<EarthquakeModel>) await();
            assertEquals(mode == EarthquakeActivity.EARTHQUAKE_MODE.LOCAL ? "Hualien" : "Chile", list.get(0).location);
        }
    }

    @Test
    public void emptyBodiesAndHttpErrorsReachOnFailWithTheirMessages() {
        // An empty body still answers 200. This covers a successful response that cannot be read
        // as a radar model.
        serve("radar.json", "");
        ApiHelper.getRadar(context, new RadarCallback() {
            @Override
            public void onFail(String message) {
                result[0] = message;
            }
        });
        assertEquals(context.getString(R.string.error_load_radar), await());

        result[0] = null;
        // Nothing is served for uvindex.json here, so the server answers 500. This is the
        // HTTP-error path.
        ApiHelper.getUvIndex(context, new UvIndexCallback() {
            @Override
            public void onFail(String message) {
                result[0] = message;
            }
        });
        assertEquals(context.getString(R.string.error_load_uvindex), await());

        result[0] = null;
        serve("satellite.json", "");
        ApiHelper.getSatellite(context, new SatelliteCallback() {
            @Override
            public void onFail(String message) {
                result[0] = message;
            }
        });
        assertEquals(context.getString(R.string.error_load_satellite), await());

        result[0] = null;
        serve("world_earthquake.json", "");
        ApiHelper.getEarthquake(context, EarthquakeActivity.EARTHQUAKE_MODE.WORLD, new EarthquakeCallback() {
            @Override
            public void onFail(String message) {
                result[0] = message;
            }
        });
        assertEquals(context.getString(R.string.error_load_earthquake), await());
    }

    @Test
    public void malformedBodiesReachOnFailWithTheirMessages() {
        // Every feed answers 200 with an HTML fragment, so it is the parsing that fails, not the
        // transport.
        for (String feed : new String[] {"radar", "satellite", "uvindex", "local_earthquake"}) {
            serve(feed + ".json", "<html>");
        }
        // The four calls run at once and may finish in any order. Their messages therefore go into
        // a set, and the wait is for four distinct entries, which only works because the four
        // error strings differ.
        Set<String> messages = new HashSet<>();
        ApiHelper.getRadar(context, new RadarCallback() {
            @Override
            public void onFail(String message) {
                messages.add(message);
            }
        });
        ApiHelper.getSatellite(context, new SatelliteCallback() {
            @Override
            public void onFail(String message) {
                messages.add(message);
            }
        });
        ApiHelper.getUvIndex(context, new UvIndexCallback() {
            @Override
            public void onFail(String message) {
                messages.add(message);
            }
        });
        ApiHelper.getEarthquake(context, EarthquakeActivity.EARTHQUAKE_MODE.LOCAL, new EarthquakeCallback() {
            @Override
            public void onFail(String message) {
                messages.add(message);
            }
        });
        waitUntil(() -> messages.size() == 4);
        assertTrue(messages.contains(context.getString(R.string.error_load_radar))
                && messages.contains(context.getString(R.string.error_load_satellite))
                && messages.contains(context.getString(R.string.error_load_uvindex))
                && messages.contains(context.getString(R.string.error_load_earthquake)));
    }

    @Test
    public void downloadImageWritesTheFileOrRefusesAtOnce() throws Exception {
        File file = new File(context.getCacheDir(), "x.jpg");
        // An empty URL must fail at once. The message is checked straight after the call without
        // waiting, so onFail has to run synchronously in this case.
        ApiHelper.downloadImage(context, "", file, general);
        assertEquals(context.getString(R.string.something_error), result[0]);

        result[0] = null;
        serveImage("x.png");
        ApiHelper.downloadImage(context, BASE + "x.png", file, general);
        assertEquals("done", await());
        // The written file must be exactly as long as the served PNG.
        assertEquals(PNG.length, Files.readAllBytes(file.toPath()).length);

        result[0] = null;
        // No body is served for missing.png, so the server's 500 must also surface as
        // something_error, this time asynchronously.
        ApiHelper.downloadImage(context, BASE + "missing.png", file, general);
        assertEquals(context.getString(R.string.something_error), await());
    }
}

/*
 * Tests the earthquake list screen against feeds built by feed(). It covers row text and colours,
 * the tap dialog, the map menu, pull to refresh, failure toasts and restoring after recreation.
 * The static helpers are shared with EarthquakeMapsActivityTest, which opens its map from this
 * same list. loaded waits on the looper until the adapter count matches, because rows appear only
 * once the server's answer has been handled.
 */
package com.dravoto.devweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dravoto.devweather.model.EarthquakeModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Locale;

public class EarthquakeActivityTest extends FeedTestBase {

    static final String LOCAL = "local_earthquake.json";

    /** A feed of quakes "Q0", "Q1"... dated "D0"... at depth 10 with map image BASE + "Q0.png"... */
    static String feed(double... scales) {
        // For example, feed(5.4) gives one object: date D0, location Q0, latitude 20, longitude
        // 120, scale 5.4. The "2%d" and "12%d" patterns append the index, so entry 1 sits at 21,
        // 121.
        StringBuilder b = new StringBuilder("[");
        for (int i = 0; i < scales.length; i++) {
            // Locale.US keeps the %d output in ASCII digits whatever the default locale is.
            b.append(i == 0 ? "" : ",").append(String.format(Locale.US, "{\"date\":\"D%d\",\"map_image\":\"%sQ%d.png\","
                    + "\"location\":\"Q%d\",\"latitude\":2%d,\"longitude\":12%d,\"depth\":10,\"scale\":%s}",
                    i, BASE, i, i, i, i, scales[i]));
        }
        return b.append("]").toString();
    }

    static ActivityController<EarthquakeActivity> start(String mode) {
        // The mode extra picks the feed. The tests pass "local" or "world".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EarthquakeActivity.class).putExtra("mode", mode);
        // setup() runs create, start and resume, so loading has already begun when this returns.
        return Robolectric.buildActivity(EarthquakeActivity.class, intent).setup();
    }

    static ListView loaded(EarthquakeActivity activity, int count) {
        ListView list = activity.findViewById(R.id.listView);
        waitUntil(() -> list.getAdapter().getCount() == count);
        return list;
    }

    private static TextView view(ListView list, int row, int id) {
        return list.getAdapter().getView(row, null, list).findViewById(id);
    }

    private static String text(ListView list, int row, int id) {
        return view(list, row, id).getText().toString();
    }

    private static Intent choose(EarthquakeActivity activity, ListView list, int row, int which) {
        // A click with no view, where row serves as both the position and the id.
        list.performItemClick(null, row, row);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Each tap first shows these three items in this order. which picks one by its index.
        assertArrayEquals(new CharSequence[] {"Maps", "Detail", "Share"}, shadowOf(dialog).getItems());
        shadowOf(dialog).clickOnItem(which);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void rowsShowTheFeedAndTapsOpenMapsDetailOrShare() {
        serve(LOCAL, feed(5.4, 6.1, 3.2));
        EarthquakeActivity activity = start("local").get();
        ListView list = loaded(activity, 3);
        assertEquals("5", text(list, 0, R.id.textView_scale));
        // Scale 5.4 is split across two views: the whole part "5" and the fraction ".4".
        assertEquals(".4", text(list, 0, R.id.textView_scale_fraction));
        assertEquals("D0", text(list, 0, R.id.textView_date));
        // Depth 10 is printed as 10.0, with two spaces after the label.
        assertEquals("Depth:  10.0 KM", text(list, 0, R.id.textView_depth));
        assertTrue(text(list, 0, R.id.textView_position).endsWith("Q0"));

        Intent maps = choose(activity, list, 1, 0);
        assertEquals(EarthquakeMapsActivity.class.getName(), maps.getComponent().getClassName());
        // Maps from row 1 gets the position "1,", the index followed by a comma. It also gets the
        // whole list, which is why get(1) is Q1.
        assertEquals("1,", maps.getStringExtra("position"));
        assertEquals("Q1", maps.<EarthquakeModel>getParcelableArrayListExtra("earthquake").get(1).location);

        Intent detail = choose(activity, list, 1, 1);
        assertEquals(PhotoActivity.class.getName(), detail.getComponent().getClassName());
        assertArrayEquals(new String[] {BASE + "Q1.png"}, detail.getStringArrayExtra("urls"));
        assertEquals(1, detail.getIntExtra("position", 0));

        // Share first downloads the map image to external storage, so storage is mounted and
        // Q1.png is served.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serveImage("Q1.png");
        Intent share = choose(activity, list, 1, 2).getParcelableExtra(Intent.EXTRA_INTENT);
        String body = share.getStringExtra(Intent.EXTRA_TEXT);
        // The share text starts with the date, scale, depth and position lines. Only that start is
        // checked.
        assertTrue(body, body.startsWith("D1\nScale  6.1\nDepth:  10.0 KM\nPosition:  Q1\n"));

        shadowOf(activity).clickMenuItem(R.id.map);
        // The map menu passes every index, each followed by a comma.
        assertEquals("0,1,2,", shadowOf(activity).getNextStartedActivity().getStringExtra("position"));
    }

    @Test
    public void scaleColourBandsChangeAtWholeParts4And8() {
        serve("world_earthquake.json", feed(3.9, 4.0, 7.9, 8.0));
        EarthquakeActivity activity = start("world").get();
        assertEquals("World earthquakes", activity.getTitle().toString());
        ListView list = loaded(activity, 4);
        // Expected colours for 3.9, 4.0, 7.9 and 8.0. The band follows the whole part, so 3.9
        // differs from 4.0, while 7.9 matches 4.0.
        int[] colours = {0xffffa726, 0xfffb8c00, 0xfffb8c00, 0xffe65100};
        for (int i = 0; i < 4; i++) {
            assertEquals(colours[i], view(list, i, R.id.textView_scale).getCurrentTextColor());
            assertEquals(colours[i], view(list, i, R.id.textView_scale_fraction).getCurrentTextColor());
        }
        // Joined back together, the two views read "3.9".
        assertEquals("3.9", text(list, 0, R.id.textView_scale) + text(list, 0, R.id.textView_scale_fraction));
    }

    @Test
    public void pullToRefreshReloadsAndAFailedLoadToastsAndKeepsTheList() {
        serve(LOCAL, feed(5.4));
        EarthquakeActivity activity = start("local").get();
        loaded(activity, 1);
        serve(LOCAL, feed(5.4, 6.1));
        activity.onRefresh();
        ListView list = loaded(activity, 2);
        // Two requests in all: one at start and one for the refresh.
        assertEquals(2, hits(LOCAL));
        assertEquals("D1", text(list, 1, R.id.textView_date));

        // Clearing the served bodies makes the next load answer 500.
        clearFeed();
        activity.onRefresh();
        String message = activity.getString(R.string.error_load_earthquake);
        waitUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the two earlier rows are still shown.
        assertEquals(2, list.getAdapter().getCount());

        SwipeRefreshLayout swipe = activity.findViewById(R.id.swipe_container);
        // With no active network, onRefresh must stop at once with the no_internet toast and end
        // the spinner. Both are checked without waiting.
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        swipe.setRefreshing(true);
        activity.onRefresh();
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void recreatedScreenRestoresItsListWithoutLoading() {
        serve(LOCAL, feed(5.4, 6.1));
        ActivityController<EarthquakeActivity> controller = start("local");
        loaded(controller.get(), 2);
        controller.recreate();
        ListView list = controller.get().findViewById(R.id.listView);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("D1", text(list, 1, R.id.textView_date));
        assertFalse(((SwipeRefreshLayout) controller.get().findViewById(R.id.swipe_container)).isRefreshing());
        // Still one request: the restored list came from saved state, not from the server.
        assertEquals(1, hits(LOCAL));
    }
}

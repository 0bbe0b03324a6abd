/*
 * Tests UvIndexActivity against a served UV feed. start turns station strings into the feed's
 * uv_now_data entries, serves them with three image names and waits for the list page. list finds
 * the ListView among the pager's children, and names joins the location texts of its rows. The
 * tests cover distance ordering when a location is known, which tabs show share, restoring without
 * a reload, reloading a screen that never loaded, and the failure toasts.
 */
package com.dravoto.devweather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class UvIndexActivityTest extends FeedTestBase {

    private static final String[] STATIONS = {"Tainan:3:23:120.2", "Taipei:5:25:121.6", "Taichung:8:24.1:120.7"};

    /** Serves stations "name:index:latitude:longitude", starts the screen and waits for its list. */
    static ActivityController<UvIndexActivity> start(String... stations) {
        StringBuilder data = new StringBuilder();
        for (String station : stations) {
            String[] f = station.split(":");
            // "Tainan:3:23:120.2" becomes
            // {location:'Tainan',index:3,latitude:23,longitude:120.2,detail_image:BASE+'Tainan.png'};
            // %1$s reuses the first argument, the name, for the graph file.
            data.append(data.length() > 0 ? "," : "").append(String.format("{location:'%s',index:%s,latitude:%s,"
                    + "longitude:%s,detail_image:'%s%1$s.png'}", f[0], f[1], f[2], f[3], BASE));
        }
        serve("uvindex.json", "{uv_now_image:'now.png',uv_max_image:'max.png',uv_forecast_image:'fc.png',"
                + "uv_now_data:[" + data + "]}");
        ActivityController<UvIndexActivity> screen = Robolectric.buildActivity(UvIndexActivity.class).setup();
        waitUntil(() -> list(screen.get()) != null);
        return screen;
    }

    static ListView list(Activity activity) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // The list is looked up among the pager's children, not through its adapter, and is null
        // until that page's view exists, which start uses as its loaded signal.
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i) instanceof ListView) {
                return (ListView) pager.getChildAt(i);
            }
        }
        return null;
    }

    private static String names(Activity activity) {
        ListView list = list(activity);
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.textView_location);
            names.append(i > 0 ? " " : "").append(name.getText());
        }
        return names.toString();
    }

    private static void assertTabs(UvIndexActivity activity) {
        String[] tabs = {"List", "Current", "Maximum", "Forecast"};
        String[] urls = {null, "now.png", "max.png", "fc.png"};
        ViewPager pager = activity.findViewById(R.id.pager);
        for (int i = 0; i < 4; i++) {
            assertEquals(tabs[i], activity.getActionBar().getTabAt(i).getText());
            assertEquals(urls[i], ((FragmentPagerAdapter) pager.getAdapter()).getItem(i).getArguments()
                    .getString("url"));
        }
    }

    @Test
    public void nearestStationHeadsTheListAndOnlyImageTabsOfferShare() {
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(25.0);
        here.setLongitude(121.5);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(manager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        UvIndexActivity activity = start(STATIONS).get();
        // From 25.0, 121.5, Taipei at 25, 121.6 is nearest, then Taichung at 24.1, 120.7, then
        // Tainan at 23, 120.2, so the list leaves feed order.
        assertEquals("Taipei Taichung Tainan", names(activity));
        assertTabs(activity);
        // The list tab comes last, so the share item is seen hiding again after the image tabs
        // showed it.
        for (int tab : new int[] {1, 2, 3, 0}) {
            ((ViewPager) activity.findViewById(R.id.pager)).setCurrentItem(tab);
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(tab > 0, shadowOf(activity).getOptionsMenu().findItem(R.id.menu_share).isVisible());
        }
    }

    @Test
    public void restoredScreenKeepsItsModelAndTabWithoutReloading() {
        ActivityController<UvIndexActivity> screen = start(STATIONS);
        screen.get().getActionBar().setSelectedNavigationItem(2);
        Bundle saved = new Bundle();
        // Passing the state through a Parcel copies it as a real save and restore would, so
        // everything saved must survive parcelling.
        screen.saveInstanceState(saved);
        Parcel parcel = Parcel.obtain();
        saved.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        saved = parcel.readBundle(getClass().getClassLoader());
        UvIndexActivity activity = Robolectric.buildActivity(UvIndexActivity.class).setup(saved).get();
        assertEquals(2, ((ViewPager) activity.findViewById(R.id.pager)).getCurrentItem());
        // No location is set here, so the restored list keeps feed order.
        assertEquals("Tainan Taipei Taichung", names(activity));
        assertTabs(activity);
        // One request in total: the restored screen reused its saved data instead of fetching the
        // feed again.
        assertEquals(1, hits("uvindex.json"));
    }

    @Test
    public void aScreenThatHasNotLoadedYetStillLoads() {
        start(STATIONS);
        ActivityController<UvIndexActivity> unresumed = Robolectric.buildActivity(UvIndexActivity.class).create().start();
        Bundle saved = new Bundle();
        unresumed.saveInstanceState(saved);
        UvIndexActivity recreated = Robolectric.buildActivity(UvIndexActivity.class).setup(saved).get();
        // The count reaching 2, after start's single request, shows the recreated screen fetched
        // the feed itself.
        waitUntil(() -> list(recreated) != null && hits("uvindex.json") == 2);
        assertEquals("Tainan Taipei Taichung", names(recreated));

        // Advancing the main looper's clock six seconds must bring one more request, so a later
        // reload is scheduled on the main thread within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        waitUntil(() -> hits("uvindex.json") == 3);
    }

    @Test
    public void failedFeedOrNoNetworkShowsAToast() {
        UvIndexActivity activity = Robolectric.setupActivity(UvIndexActivity.class);
        // Nothing is served here, so the load fails with the UV error text; the toast comes later,
        // hence the wait.
        waitUntil(() -> activity.getString(R.string.error_load_uvindex).equals(ShadowToast.getTextOfLatestToast()));

        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
                .setActiveNetworkInfo(null);
        Robolectric.setupActivity(UvIndexActivity.class);
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast());
        // Still one request: with no network the second screen toasts and never fetches.
        assertEquals(1, hits("uvindex.json"));
    }
}

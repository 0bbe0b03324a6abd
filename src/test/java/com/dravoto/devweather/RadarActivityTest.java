/*
 * Drives RadarActivity against a served radar feed and holds helpers that the satellite test
 * reuses. serveFeed builds a JSON object whose keys each hold a one-entry list. pagerOnceLoaded
 * waits for the expected page count, and assertPages ties page i to key i through the fragment
 * arguments. The second test covers the failure toasts for an unserved feed and for no active
 * network.
 */
package com.dravoto.devweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.dravoto.devweather.model.ImageTimeModel;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.HashSet;
import java.util.Set;

public class RadarActivityTest extends FeedTestBase {

    static final String[] KEYS = {"taiwan_topography", "north_taiwan_topography", "south_taiwan_topography",
            "taiwan_notopography", "north_taiwan_notopography", "south_taiwan_notopography"};

    /** Serves a feed whose lists hold one image named and timed after their key. */
    static String serveFeed(String path, String... keys) {
        // For keys a and b this builds {"a":[{"image":BASE+"a.png","time":"a"}],"b":[...],"x":0};
        // the trailing "x":0 entry absorbs the comma left after the last key.
        StringBuilder json = new StringBuilder("{");
        for (String k : keys) {
            json.append('"').append(k).append("\":[{\"image\":\"").append(BASE).append(k)
                    .append(".png\",\"time\":\"").append(k).append("\"}],");
        }
        serve(path, json.append("\"x\":0}").toString());
        return path;
    }

    static ViewPager pagerOnceLoaded(Activity activity, int pages) {
        ViewPager pager = activity.findViewById(R.id.pager);
        // Pages appear only once the feed has loaded, so the test waits for the adapter count
        // instead of asserting right after setup.
        waitUntil(() -> pager.getAdapter().getCount() == pages);
        return pager;
    }

    /** Each page's fragment carries the feed list of its tab's key, and all tags differ. */
    static void assertPages(ViewPager pager, String... keys) {
        Set<String> tags = new HashSet<>();
        for (int i = 0; i < keys.length; i++) {
            DevWeatherFragment page = (DevWeatherFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(i);
            // serveFeed set each time field to its key, so the time shows which feed list the page
            // received.
            assertEquals(keys[i], page.getArguments().<ImageTimeModel>getParcelableArrayList("list").get(0).time);
            tags.add(page.getArguments().getString("tag"));
        }
        // The set collapses equal tags, so matching sizes mean every page got its own tag.
        assertEquals(keys.length, tags.size());
    }

    @Test
    public void loadsSixPagesWhoseTabsAndPagesFollowEachOtherAndUpCloses() {
        serveFeed("radar.json", KEYS);
        RadarActivity activity = Robolectric.setupActivity(RadarActivity.class);
        ViewPager pager = pagerOnceLoaded(activity, 6);
        ActionBar bar = activity.getActionBar();
        assertEquals(6, bar.getTabCount());
        assertEquals("North no terrain", bar.getTabAt(4).getText().toString());
        assertPages(pager, KEYS);

        // Tab and pager must stay in step both ways: selecting a tab moves the pager, and moving
        // the pager selects the tab.
        bar.selectTab(bar.getTabAt(4));
        assertEquals(4, pager.getCurrentItem());
        pager.setCurrentItem(2);
        assertEquals(2, bar.getSelectedNavigationIndex());

        assertTrue(shadowOf(activity).clickMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void failedLoadToastsItsMessageAndNoNetworkToastsNoInternet() {
        // No feed is served in this test, so the load fails; the activity toasts its error and
        // keeps an empty pager.
        RadarActivity activity = Robolectric.setupActivity(RadarActivity.class);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Could not load the radar images", ShadowToast.getTextOfLatestToast());
        assertEquals(0, ((ViewPager) activity.findViewById(R.id.pager)).getAdapter().getCount());

        ShadowToast.reset();
        // The assertion follows setup directly with no wait, so the no-network toast must be shown
        // during setup itself.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        Robolectric.setupActivity(RadarActivity.class);
        assertEquals("No network connection", ShadowToast.getTextOfLatestToast());
    }
}

/*
 * Reuses the RadarActivityTest helpers to check that SatelliteActivity builds four tabs and pages
 * from a served satellite feed, each page carrying its key's list in the order rgb, visible,
 * enhanced, gray.
 */
package com.dravoto.devweather;

import static org.junit.Assert.assertEquals;

import android.support.v4.view.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SatelliteActivityTest extends FeedTestBase {

    @Test
    public void loadsFourTabsAndPagesWithTheFeedLists() {
        String[] keys = {"rgb", "visible", "enhanced", "gray"};
        RadarActivityTest.serveFeed("satellite.json", keys);
        SatelliteActivity activity = Robolectric.setupActivity(SatelliteActivity.class);
        ViewPager pager = RadarActivityTest.pagerOnceLoaded(activity, 4);
        assertEquals(4, activity.getActionBar().getTabCount());
        assertEquals("Gray scale", activity.getActionBar().getTabAt(3).getText().toString());
        RadarActivityTest.assertPages(pager, keys);
    }
}

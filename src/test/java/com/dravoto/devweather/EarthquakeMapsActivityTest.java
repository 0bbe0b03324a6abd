/*
 * Tests the earthquake map screen, opened with the very intent the list's map menu starts. It
 * checks the markers with their titles and snippets, the camera target and zoom, and the map-type
 * toggle. This is done once with default settings and once with map type and zoom set in
 * preferences.
 */
package com.dravoto.devweather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class EarthquakeMapsActivityTest extends FeedTestBase {

    private EarthquakeMapsActivity activity;

    /** Opens the map as the earthquake list's map item does, optionally with other indexes. */
    private GoogleMap open(String position) {
        // Scales 5.25 and 6.1. Quake 0 sits at latitude 20, longitude 120, and quake 1 at 21, 121.
        serve(EarthquakeActivityTest.LOCAL, EarthquakeActivityTest.feed(5.25, 6.1));
        EarthquakeActivity list = EarthquakeActivityTest.start("local").get();
        EarthquakeActivityTest.loaded(list, 2);
        shadowOf(list).clickMenuItem(R.id.map);
        Intent intent = shadowOf(list).getNextStartedActivity();
        if (position != null) {
            // Replaces the list's "0,1," so that only the named indexes get markers.
            intent.putExtra("position", position);
        }
        activity = Robolectric.buildActivity(EarthquakeMapsActivity.class, intent).setup().get();
        return ((MapFragment) activity.getFragmentManager().findFragmentById(R.id.map)).getMap();
    }

    @Test
    public void everyQuakeIsMarkedAndTheCameraOnTheFirstWithDefaultSettings() {
        GoogleMap map = open(null);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        assertEquals(2, map.getMarkers().size());
        // The 5.25 scale is shown with one decimal, as 5.3.
        assertEquals("[5.3]  Q0", map.getMarkers().get(0).getTitle());
        MarkerOptions second = map.getMarkers().get(1);
        assertEquals("[6.1]  Q1", second.getTitle());
        assertEquals("D1", second.getSnippet());
        assertEquals(121, second.getPosition().longitude, 1e-4);
        assertEquals(20, map.getCamera().target.latitude, 1e-4);
        // Without settings, the camera centres on quake 0 at zoom 11.
        assertEquals(11, map.getCamera().zoom, 0);
        shadowOf(activity).clickMenuItem(R.id.change_maptype);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
    }

    @Test
    public void settingsPickMapTypeAndZoomAndOnlyListedIndexesAreMarked() {
        // The string preferences "Map" and "15" set a normal map and zoom 15.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_default_map_view", "Map").putString("pref_default_zoom_level", "15").commit();
        GoogleMap map = open("1,");
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
        assertEquals(1, map.getMarkers().size());
        assertEquals("[6.1]  Q1", map.getMarkers().get(0).getTitle());
        // The camera centres on the first listed quake, Q1 at latitude 21.
        assertEquals(21, map.getCamera().target.latitude, 1e-4);
        assertEquals(15, map.getCamera().zoom, 0);
        shadowOf(activity).clickMenuItem(R.id.change_maptype);
        // The toggle goes from normal back to satellite.
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
    }
}

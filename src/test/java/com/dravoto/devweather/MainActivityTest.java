/*
 * Checks the six tiles of MainActivity's home grid. For each tile it renders the view through the
 * grid's adapter and compares the label and the drawable resource the icon was built from. It then
 * clicks the tile and inspects the Intent the activity started. The four arrays are indexed by
 * grid position, so reordering tiles means reordering all four together.
 */
package com.dravoto.devweather;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends FeedTestBase {

    @Test
    public void tilesShowTheirTitlesAndIconsAndOpenTheirScreens() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        GridView grid = activity.findViewById(R.id.gridView);
        String[] titles = {"Radar", "Satellite", "UV index", "Local earthquakes", "World earthquakes", "Settings"};
        int[] icons = {R.drawable.b, R.drawable.a, R.drawable.c, R.drawable.d, R.drawable.e, R.drawable.g};
        Class<?>[] screens = {RadarActivity.class, SatelliteActivity.class, UvIndexActivity.class,
                EarthquakeActivity.class, EarthquakeActivity.class, SettingsActivity.class};
        // Both earthquake tiles open the same activity and differ only in this mode extra; every
        // other tile sends no mode, so getStringExtra gives null.
        String[] modes = {null, null, null, "local", "world", null};
        assertEquals(6, grid.getAdapter().getCount());
        for (int i = 0; i < 6; i++) {
            android.view.View tile = grid.getAdapter().getView(i, null, grid);
            assertEquals(titles[i], ((TextView) tile.findViewById(R.id.textView)).getText().toString());
            ImageView icon = tile.findViewById(R.id.imageView);
            assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
            grid.performItemClick(tile, i, i);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(screens[i].getName(), intent.getComponent().getClassName());
            assertEquals(modes[i], intent.getStringExtra("mode"));
        }
    }
}

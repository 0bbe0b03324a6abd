/*
 * Shows the settings screen: onCreate sets the title, turns on the action bar's up arrow and puts
 * a new SettingsFragment in place of the whole content view. Pressing that up arrow finishes the
 * activity.
 */
package com.dravoto.devweather;

import android.os.Bundle;
import android.view.MenuItem;

import com.dravoto.devweather.base.SparksActivity;

/**
 * Hosts SettingsFragment, a framework PreferenceFragment, as the whole screen.
 */
public class SettingsActivity extends SparksActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.settings);
        getActionBar().setDisplayHomeAsUpEnabled(true);
        // This runs on every onCreate, recreation included, so any fragment restored from saved
        // state is swapped for a fresh one.
        getFragmentManager().beginTransaction()
                .replace(android.R.id.content, new SettingsFragment()).commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The up arrow ends the screen with finish(). Every other item goes to the superclass.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}

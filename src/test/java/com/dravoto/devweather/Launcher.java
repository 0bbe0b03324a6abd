/*
 * Launches the app as a runnable entry rather than as a check. It resolves the package manager's
 * launch intent for the app's package, then builds and sets up that activity. It then prints the
 * title and the text of each grid tile, numbered from 1.
 */
package com.dravoto.devweather;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app as a user does, inside Robolectric (the host): the manifest's launcher activity,
 * then prints what the home screen shows. Run by name (see README), not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dravoto.devweather");
        // The class is found by name from the intent's component, so any launcher activity the
        // manifest names works, provided it extends Activity.
        Class<? extends Activity> start = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(start, intent).setup().get();
        System.out.println("Started " + start.getSimpleName() + ": " + activity.getTitle());
        // findViewById returns null if the launched screen has no gridView, and the next line
        // would then throw.
        GridView grid = activity.findViewById(R.id.gridView);
        ListAdapter adapter = grid.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            TextView title = adapter.getView(i, null, grid).findViewById(R.id.textView);
            System.out.println("  tile " + (i + 1) + ": " + title.getText());
        }
    }
}

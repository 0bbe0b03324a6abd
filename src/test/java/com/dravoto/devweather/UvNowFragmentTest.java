/*
 * Tests the UV list rows and the dialog a row opens, using UvIndexActivityTest.start to serve
 * stations and build the screen. Rows are expected in feed order, as no location is set. The graph
 * item must start PhotoActivity with the station's detail image. The share item must download that
 * image and hand the stored file to a chooser.
 */
package com.dravoto.devweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

public class UvNowFragmentTest extends FeedTestBase {

    /** Taps the first row and picks a dialog item: 0 graph, 1 share. */
    private static void pick(ListView list, int item) {
        list.performItemClick(null, 0, 0);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    @Test
    public void rowsShowIconColourAndGradeByBand() {
        int[] indexes = {-1, 0, 2, 3, 5, 6, 7, 8, 10, 11};
        int[] icons = {R.drawable.sun_v1, R.drawable.sun_v2, R.drawable.sun_v3, R.drawable.sun_v4,
                R.drawable.sun_v5};
        int[] colours = {R.color.uv_v1, R.color.uv_v2, R.color.uv_v3, R.color.uv_v4, R.color.uv_v5};
        int[] grades = {R.string.uv_low, R.string.uv_moderate, R.string.uv_high, R.string.uv_very_high,
                R.string.uv_extreme};
        String[] stations = new String[indexes.length];
        for (int i = 0; i < indexes.length; i++) {
            stations[i] = "S" + i + ":" + indexes[i] + ":23:120";
        }
        ListView list = UvIndexActivityTest.list(UvIndexActivityTest.start(stations).get());
        for (int i = 0; i < indexes.length; i++) {
            View row = list.getAdapter().getView(i, null, list);
            // Station i is expected in band max(0, i-1)/2: indexes -1, 0 and 2 fall in band 0,
            // then 3 and 5 in band 1, 6 and 7 in band 2, 8 and 10 in band 3, and 11 in band 4.
            int band = Math.max(0, i - 1) / 2;
            assertEquals(icons[band], shadowOf(((ImageView) row.findViewById(R.id.imageView_index)).getDrawable())
                    .getCreatedFromResId());
            TextView grade = row.findViewById(R.id.textView_grade);
            // Zero and negative indexes keep band 0's icon and colour but show the no-UV grade
            // instead of low.
            assertEquals(list.getContext().getString(indexes[i] <= 0 ? R.string.uv_none : grades[band]), grade.getText());
            assertEquals(list.getContext().getColor(colours[band]), grade.getCurrentTextColor());
        }
    }

    @Test
    public void graphItemOpensThePhotoViewerOnTheStationGraph() {
        UvIndexActivity activity = UvIndexActivityTest.start("Tainan:7:23:120").get();
        pick(UvIndexActivityTest.list(activity), 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PhotoActivity.class.getName(), intent.getComponent().getClassName());
        // The viewer gets a one-element array holding the station's graph URL, built from its
        // name, and position 1.
        assertArrayEquals(new String[] {BASE + "Tainan.png"}, intent.getStringArrayExtra("urls"));
        assertEquals(1, intent.getIntExtra("position", -1));
    }

    @Test
    public void shareSendsTheDownloadedGraph() {
        UvIndexActivity activity = UvIndexActivityTest.start("Tainan:7:23:120").get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serveImage("Tainan.png");
        pick(UvIndexActivityTest.list(activity), 1);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared stream is a file as long as the served PNG, so the graph was fully downloaded
        // before sharing.
        assertEquals(PNG.length, new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).length());
    }
}

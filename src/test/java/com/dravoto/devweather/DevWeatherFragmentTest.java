/*
 * Drives the first radar page of RadarActivity against the test server. Choosing a time in the
 * spinner loads that image. The play button downloads the newest frames into external files, then
 * animates them on a seek bar until it is pressed again. Each test serves the images it needs,
 * presses buttons and waits on the looper. hits counts server requests, which tells a fresh
 * download apart from reuse of a file already saved.
 */
package com.dravoto.devweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.faizmalkani.floatingactionbutton.HikingFloatActionButton;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class DevWeatherFragmentTest extends FeedTestBase {

    /**
     * Prefix of this page's frame file names and of its last-download preference key.
     */
    private static final String TAG = "radar_taiwan_topography";
    private RadarActivity activity;
    private DevWeatherFragment page;
    /** Image names new to this run, so no image loader cache answers for them. */
    private final String run = "i" + System.nanoTime() + "_";

    /** Radar feed whose first page lists images 0..3 (newest first), played 3 frames at 100 ms. */
    @Before
    public void startRadar() {
        // Frames are written to external storage, so the shadow must report it as mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // commit() rather than apply(), so the values are stored before the activity reads them.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("pref_amount", "3").putString("pref_duration", "100").commit();
        String list = "";
        for (int i = 0; i < 4; i++) {
            // For example, i = 1 appends a comma, then an entry whose image is BASE + run +
            // "1.png" and whose time is "t1".
            list += (i > 0 ? "," : "") + "{\"image\":\"" + BASE + img(i) + "\",\"time\":\"t" + i + "\"}";
        }
        serve("radar.json", "{\"taiwan_topography\":[" + list + "]}");
        activity = Robolectric.setupActivity(RadarActivity.class);
        // Waits through the shared helper until the pager is loaded, then takes adapter item 0 as
        // the page under test.
        page = (DevWeatherFragment) ((FragmentPagerAdapter) RadarActivityTest.pagerOnceLoaded(activity, 6)
                .getAdapter()).getItem(0);
    }

    @After
    public void stopAnimation() {
        // Ends the animation threads so they do not keep running into the next test.
        page.stopThreads();
    }

    private View v(int id) {
        return page.getView().findViewById(id);
    }

    private int fab() {
        // Reads which drawable resource the button shows. This is how the tests tell play from
        // stop.
        return shadowOf(((HikingFloatActionButton) v(R.id.floatActionButton)).getFabDrawable()).getCreatedFromResId();
    }

    private String img(int i) {
        // For example, frame 2 becomes "i<nanoTime>_2.png".
        return run + i + ".png";
    }

    private File file(String name) {
        return new File(activity.getExternalFilesDir(""), name);
    }

    private void serveFrames() {
        for (int i = 0; i < 4; i++) {
            serveImage(img(i));
        }
    }

    @Test
    public void chosenTimeIsShownAndPlayAnimatesTheNewestFramesUntilStopped() {
        // Only image 3 is served at this point, so only the chosen time can load.
        serveImage(img(3));
        Spinner spinner = (Spinner) v(R.id.spinner);
        assertEquals(4, spinner.getAdapter().getCount());
        assertEquals("t2", ((TextView) spinner.getAdapter().getView(2, null, spinner)).getText().toString());
        spinner.setSelection(3);
        ImageView image = (ImageView) v(R.id.imageView);
        // Waits for the request and for a decoded bitmap 2 pixels wide, that is, the served PNG,
        // to appear in the image view.
        waitUntil(() -> hits(img(3)) > 0 && image.getDrawable() instanceof BitmapDrawable
                && image.getDrawable().getIntrinsicWidth() == 2);

        // The page may already have requested image 0, so the count is taken before play.
        int before = hits(img(0));
        serveFrames();
        // With an amount of 3, play fetches entries 0, 1 and 2 only. Image 0 is requested once
        // more, image 2 is requested for the first time, and entry 3 gets no file.
        v(R.id.floatActionButton).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // The button turns to stop only when the downloads end, by which time the progress dialog
        // has closed.
        waitUntil(() -> fab() == R.drawable.ic_action_stop);
        assertTrue(!progress.isShowing() && file(TAG + "2.jpg").length() > 0);
        assertEquals(before + 1, hits(img(0)));
        assertEquals(1, hits(img(2)));
        assertTrue(!file(TAG + "3.jpg").exists());
        assertEquals(View.VISIBLE, v(R.id.seekBar).getVisibility());
        assertEquals(View.GONE, spinner.getVisibility());
        // Progress moving past 0 shows that the animation is advancing.
        waitUntil(() -> ((SeekBar) v(R.id.seekBar)).getProgress() > 0);

        v(R.id.floatActionButton).performClick();
        assertEquals(R.drawable.ic_action_play, fab());
        assertEquals(View.GONE, v(R.id.seekBar).getVisibility());
        assertEquals(View.VISIBLE, spinner.getVisibility());
    }

    @Test
    public void freshFramesAreReusedAndStaleOnesDownloadedAgain() {
        serveFrames();
        v(R.id.floatActionButton).performClick();
        waitUntil(() -> fab() == R.drawable.ic_action_stop);
        v(R.id.floatActionButton).performClick();
        // Stop, then play again straight away. The frames just saved are reused: the icon is stop
        // at once and image 1 still counts a single request.
        v(R.id.floatActionButton).performClick();
        assertEquals(R.drawable.ic_action_stop, fab());
        assertEquals(1, hits(img(1)));
        int[] frames = {0};
        ((SeekBar) v(R.id.seekBar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                frames[0]++;
            }

            public void onStartTrackingTouch(SeekBar seekBar) {}

            public void onStopTrackingTouch(SeekBar seekBar) {}
        });
        long end = System.currentTimeMillis() + 2000;
        waitUntil(() -> System.currentTimeMillis() > end);
        // At 100 ms a frame, 2 s gives about 20 changes. Staying under 30 shows that the duration
        // preference paces the animation.
        assertTrue(frames[0] + " frames in 2 s, one a 100 ms", frames[0] < 30);

        v(R.id.floatActionButton).performClick();
        // Backdates the last download by two hours. The next play then treats the frames as stale
        // and fetches image 1 a second time.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putLong("PREF_" + TAG + "_LAST_DOWNLOAD_TIME",
                System.currentTimeMillis() - 2 * 3600 * 1000).commit();
        v(R.id.floatActionButton).performClick();
        waitUntil(() -> hits(img(1)) == 2 && fab() == R.drawable.ic_action_stop);
    }

    @Test
    public void framesThatFailToDownloadOrDecodeToastNotEnoughPictures() {
        // No images are served, so every frame answers 500 and play must end in the toast. Waiting
        // for either the toast or the stop icon lets a wrong outcome fail the assertion instead of
        // hanging.
        v(R.id.floatActionButton).performClick();
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null || fab() == R.drawable.ic_action_stop);
        assertEquals("Not enough pictures, please try again", ShadowToast.getTextOfLatestToast());

        // Makes the shadow BitmapFactory reject bytes that are not an image, so the text bodies
        // download but then fail to decode.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        for (int i = 0; i < 4; i++) {
            serve(img(i), "not an image");
        }
        v(R.id.floatActionButton).performClick();
        waitUntil(() -> ShadowToast.shownToastCount() == 2 || fab() == R.drawable.ic_action_stop);
        assertEquals(2, ShadowToast.shownToastCount());
        // A second toast and no file for frame 0 show that undecodable frames leave nothing saved.
        assertTrue(!file(TAG + "0.jpg").exists());
    }

    @Test
    public void shareSendsTheChosenImageThroughAChooser() throws Exception {
        // The body is plain text, and the shared file must hold exactly those bytes. Sharing
        // therefore copies the download without decoding it.
        serve(img(1), "one");
        ((Spinner) v(R.id.spinner)).setSelection(1);
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream is a file URI to TAG.jpg in external files, one name used for every share.
        assertEquals(Uri.fromFile(file(TAG + ".jpg")), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("one", new String(Files.readAllBytes(file(TAG + ".jpg").toPath())));
    }
}

/*
 * Tests Utils.shareImage from a MainActivity. With storage mounted it downloads the image into the
 * external files directory and starts a chooser that wraps a send intent, streaming the file with
 * the given subject and text. Unmounted storage or a failed download shows a toast instead. Either
 * way, the latest dialog ends closed.
 */
package com.dravoto.devweather;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

public class UtilsTest extends FeedTestBase {

    private final MainActivity activity = Robolectric.setupActivity(MainActivity.class);

    @Test
    public void shareImageDownloadsTheFileAndOffersItInAChooser() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        serveImage("radar.png");
        Utils.shareImage(activity, "shared.png", BASE + "radar.png", "Radar", "Look");
        // The share comes only after the download, so the test waits until a start is queued; peek
        // leaves it in place for getNextStartedActivity.
        waitUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        File file = new File(activity.getExternalFilesDir(""), "shared.png");
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("Radar", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        // The saved file must hold exactly the served PNG bytes.
        assertArrayEquals(PNG, Files.readAllBytes(file.toPath()));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void unmountedStorageAndFailedDownloadsToastInsteadOfSharing() {
        // Storage starts unmounted here, so shareImage toasts at once and never requests the
        // image, as the zero hit count shows.
        Utils.shareImage(activity, "shared.png", BASE + "radar.png", "Radar", "Look");
        assertEquals(activity.getString(R.string.sdcard_not_mounted), ShadowToast.getTextOfLatestToast());
        assertEquals(0, hits("radar.png"));

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Utils.shareImage(activity, "shared.png", BASE + "missing.png", "Radar", "Look");
        // Two toasts in total: the unmounted one above, then the error from the missing image.
        waitUntil(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(activity.getString(R.string.something_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}

/*
 * Checks that SettingsActivity starts an analytics session when started and ends it on stop. It
 * reads the log lines written under the FlurryAgent tag and keeps only those about sessions.
 */
package com.dravoto.devweather;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.stream.Collectors;

public class SparksSessionTest extends FeedTestBase {

    @Test
    public void screensStartASessionOnStartAndEndItOnStop() {
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        String start = "onStartSession " + controller.get();
        String end = "onEndSession " + controller.get();
        // One activity yields two starts and later two ends, so each session call is expected
        // twice.
        assertEquals(List.of(start, start), sessions());
        controller.stop();
        assertEquals(List.of(start, start, end, end), sessions());
    }

    private static List<String> sessions() {
        return ShadowLog.getLogsForTag("FlurryAgent").stream().map(log -> log.msg)
                .filter(msg -> msg.contains("Session")).collect(Collectors.toList());
    }
}

/*
 * Exercises SettingsActivity's preferences through the PreferenceFragment found in the content
 * container. click performs a preference click, drains the main looper and returns the latest
 * AlertDialog, which is null when no dialog has been shown. okEnabled types into the dialog's
 * EditText and reports whether the positive button is enabled. The tests cover summaries and
 * saving, input ranges, deleting external files, and the about entries that start intents.
 */
package com.dravoto.devweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

public class SettingsFragmentTest extends FeedTestBase {

    /**
     * JUnit builds a new test instance per test method, so each test gets a freshly set up
     * activity and fragment.
     */
    private final SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
    private final PreferenceFragment fragment =
            (PreferenceFragment) activity.getFragmentManager().findFragmentById(android.R.id.content);

    private AlertDialog click(String key) {
        fragment.findPreference(key).performClick(fragment.getPreferenceScreen());
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private String summary(String key) {
        return fragment.findPreference(key).getSummary().toString();
    }

    private boolean okEnabled(AlertDialog dialog, String text) {
        ((EditText) shadowOf(dialog).getView()).setText(text);
        return dialog.getButton(AlertDialog.BUTTON_POSITIVE).isEnabled();
    }

    @Test
    public void summariesShowStoredValuesAndOkSavesTheInput() {
        String[] keys = {"pref_duration", "pref_amount", "pref_renew_time", "pref_default_zoom_level",
                "pref_default_map_view"};
        // Expected summaries on a fresh activity, in the same order as keys.
        String[] defaults = {"350", "30", "1 hours", "11", "Satellite"};
        for (int i = 0; i < keys.length; i++) {
            assertEquals(defaults[i], summary(keys[i]));
        }
        AlertDialog dialog = click("pref_amount");
        assertEquals("30", ((EditText) shadowOf(dialog).getView()).getText().toString());
        assertTrue(okEnabled(dialog, "12"));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("12", PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_amount", null));
        assertEquals("12", summary("pref_amount"));
        // Pressing OK without editing must leave the duration summary at 350.
        click("pref_duration").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("an unchanged dialog keeps its value", "350", summary("pref_duration"));

        activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void okIsEnabledOnlyForValidInput() {
        String[] keys = {"pref_duration", "pref_amount", "pref_renew_time"};
        // Inputs are indexed like keys. pref_duration accepts 100 but not 99; pref_amount accepts
        // 1 and 96 but not 0 or 97; pref_renew_time accepts 0 but not -1. All three refuse empty
        // or non-numeric text.
        String[][] valid = {{"100"}, {"1", "96"}, {"0"}};
        String[][] invalid = {{"99", "", "abc"}, {"0", "97", "", "abc"}, {"-1", "", "abc"}};
        for (int i = 0; i < keys.length; i++) {
            AlertDialog dialog = click(keys[i]);
            for (String text : valid[i]) {
                assertTrue(keys[i] + " " + text, okEnabled(dialog, text));
            }
            for (String text : invalid[i]) {
                assertFalse(keys[i] + " " + text, okEnabled(dialog, text));
            }
            // Closes the dialog so only one is open when the next preference is clicked.
            dialog.dismiss();
        }
    }

    @Test
    public void deleteAllEmptiesExternalFilesOnlyAfterConfirmingOnMountedStorage() throws Exception {
        // Storage is unmounted at this point, so the click shows a toast and opens no confirmation
        // dialog.
        assertNull(click("pref_delete_all"));
        assertEquals(activity.getString(R.string.sdcard_not_mounted), ShadowToast.getTextOfLatestToast());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = new File(activity.getExternalFilesDir(""), "radar.png");
        assertTrue(picture.createNewFile());
        AlertDialog dialog = click("pref_delete_all");
        // Opening the dialog deletes nothing; the file goes only once OK is pressed.
        assertTrue(picture.exists());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // After OK the directory holds no entries at all.
        assertEquals(0, activity.getExternalFilesDir("").listFiles().length);
        assertEquals(activity.getString(R.string.delete_complete), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aboutItemsStartEmailChooserAndViewIntents() {
        click("pref_author");
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        // The mail is sent through a chooser and typed message/rfc822, the MIME type for mail
        // messages.
        assertEquals("message/rfc822", email.getType());
        for (String key : new String[] {"pref_website", "pref_visit_cwb"}) {
            click(key);
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertTrue(key, view.getData() != null);
        }
    }
}

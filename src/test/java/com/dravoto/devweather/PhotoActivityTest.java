/*
 * Opens PhotoActivity on three image URLs and a start position, then inspects the pager, which is
 * the content view's first child. The adapter holds one page more than there are URLs, with a
 * blank page ahead of the images. So the pager index is the URL position plus one: position 1
 * lands on item 2. Landing on the blank page finishes the activity.
 */
package com.dravoto.devweather;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.sparkslab.dcardreader.photoview.HackViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PhotoActivityTest extends FeedTestBase {

    private static PhotoActivity open(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoActivity.class)
                .putExtra("urls", new String[] {BASE + "a.png", BASE + "b.png", BASE + "c.png"})
                .putExtra("position", position);
        PhotoActivity activity = Robolectric.buildActivity(PhotoActivity.class, intent).setup().get();
        // Runs the tasks that setup posted to the main looper, so the assertions see the pager
        // after them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static HackViewPager pager(PhotoActivity activity) {
        return (HackViewPager) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void opensOnTheChosenImageAfterABlankFirstPage() {
        PhotoActivity activity = open(1);
        assertEquals(4, pager(activity).getAdapter().getCount());
        assertEquals(2, pager(activity).getCurrentItem());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void swipingBackToTheBlankPageClosesTheViewer() {
        PhotoActivity activity = open(0);
        pager(activity).setCurrentItem(0);
        assertTrue(activity.isFinishing());
    }
}

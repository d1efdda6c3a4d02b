/*
 * Robolectric tests of NSSBridge as JavaScript would call it through promises. The lightbox call
 * starts GalleryView with "urls" and "descriptions" extras, and the gallery's view tree is then
 * inspected. Two dialog calls show an AlertDialog with a list and settle their promise only on
 * cancel or pick. setUp must run first so the bridge has an activity in front.
 */
package com.evrivex.android.nativescreenservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.evrivex.android.JsSide;
import com.evrivex.android.MainActivity;
import com.evrivex.android.R;
import com.evrivex.android.nativescreenservice.gallery.GalleryView;
import com.facebook.react.bridge.JavaOnlyArray;
import com.facebook.react.bridge.JavaOnlyMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class NSSBridgeTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private Activity activity;
    private NSSBridge nssBridge;

    @Before
    public void setUp() throws Exception {
        // The bridge module comes from JsSide, and the activity is handed to its context as
        // resumed; the intents and dialogs below are looked for on this activity.
        JsSide js = new JsSide();
        nssBridge = js.module(NSSBridge.class);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        js.context.onHostResume(activity);
    }

    /** A small PNG file in the app's files: a copy of the notification icon. */
    private String png(String name) throws Exception {
        // Files.copy fails if the file already exists, so each name must be used once per test.
        File file = new File(app.getFilesDir(), name);
        Files.copy(app.getResources().openRawResource(R.mipmap.ic_notification), file.toPath());
        return file.getPath();
    }

    @Test
    public void theLightboxShowsTheImagesWithThumbnails() throws Exception {
        JavaOnlyArray urls = JavaOnlyArray.of(png("one.png"), png("two.png"));
        JsSide.resolved(p -> nssBridge.openLightbox(urls, JavaOnlyArray.of("First", "Second"), p));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // Start the gallery screen from the exact intent the bridge fired.
        ViewGroup gallery = Robolectric.buildActivity(GalleryView.class, intent).setup().get()
                .findViewById(R.id.scroll_gallery_view);
        // Children follow ScrollGalleryView's build order: large image, then description, then a
        // scroll strip whose single child holds the thumbnails.
        ImageView image = (ImageView) gallery.getChildAt(0);
        TextView description = (TextView) gallery.getChildAt(1);
        ViewGroup thumbnails = (ViewGroup) ((ViewGroup) gallery.getChildAt(2)).getChildAt(0);

        // The large image may be filled only after queued main-looper work runs, so the loop idles
        // and waits, giving up after 500 rounds of 10 ms (about 5 s).
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertNotNull(image.getDrawable());
        assertEquals(2, thumbnails.getChildCount());
        assertEquals("First", description.getText().toString());
        // A thumbnail tap selects its item, which replaces the description text.
        thumbnails.getChildAt(1).performClick();
        assertEquals("Second", description.getText().toString());
    }

    @Test
    public void aUrlThatIsNotAStringGivesAnEmptyEntry() {
        // The number 5 is not a string, so its slot becomes "" in both arrays: "B" is dropped
        // though it was given.
        JsSide.resolved(p -> nssBridge.openLightbox(JavaOnlyArray.of("/a.png", 5), JavaOnlyArray.of("A", "B"), p));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[] {"/a.png", ""}, intent.getStringArrayExtra("urls"));
        assertArrayEquals(new String[] {"A", ""}, intent.getStringArrayExtra("descriptions"));
    }

    @Test
    public void aDialogShowsTheOptionsInOrderAndResolvesNullWhenCancelled() {
        JavaOnlyMap params = JavaOnlyMap.of("title", "Pick", "options", JavaOnlyArray.of("A", "B", "C"));
        // call, unlike resolved, returns the settlement without waiting, so the pending state can
        // be checked.
        JsSide.Settled settled = JsSide.call(p -> nssBridge.openDialog(params, p));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Pick", shadowOf(dialog).getTitle().toString());
        ListView options = (ListView) shadowOf(dialog).getView();
        assertEquals(3, options.getAdapter().getCount());
        assertEquals("C", options.getAdapter().getItem(2));
        // The promise stays open while the dialog shows.
        assertFalse(settled.resolved);

        dialog.cancel();
        // Idling delivers the cancel so the promise settles, with null.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(settled.resolved);
        assertNull(settled.value);
    }

    @Test
    public void aDialogWithDescriptionResolvesTheChosenIndex() {
        JavaOnlyMap params = JavaOnlyMap.of("title", "Pick", "description", "Choose one",
                "options", JavaOnlyArray.of("A", "B"));
        JsSide.Settled settled = JsSide.call(p -> nssBridge.openDialogWithDescription(params, p));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView options = (ListView) shadowOf(dialog).getView();
        // Position 0 of this adapter is the description row, so the options start at position 1.
        TextView description = (TextView) options.getAdapter().getView(0, null, options);
        assertEquals("Choose one", description.getText().toString());
        assertEquals("A", options.getAdapter().getItem(1));

        // Clicking position 2 (option "B") resolves index 1, the position minus the description
        // row, and closes the dialog.
        options.performItemClick(null, 2, 0);
        assertEquals(1, settled.value);
        assertFalse(dialog.isShowing());
    }
}

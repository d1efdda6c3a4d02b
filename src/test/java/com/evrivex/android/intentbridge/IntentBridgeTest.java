/*
 * Checks IntentBridge through JsSide and a real MainActivity. The launch deep link is handed out
 * once, and a deep link reaching the running activity becomes an AndroidIntent event. Sharing
 * builds send intents that carry FileProvider content URIs and URI grants. A context shadow
 * records the grants, a registered viewer activity gives sends a receiver, and the tracking
 * notification is checked to open MainActivity.
 */
package com.evrivex.android.intentbridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import com.evrivex.android.JsSide;
import com.evrivex.android.MainActivity;
import com.evrivex.android.geobridge.utils.NotificationBuilder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = IntentBridgeTest.ShadowGrantingContext.class)
public class IntentBridgeTest {
    private static final String VIEWER = "org.example.viewer";
    /**
     * Read and write grant flags together, the mode each image share is expected to grant.
     */
    private static final int READ_WRITE = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;

    /** Records URI grants, which Robolectric does not keep. */
    @Implements(className = ShadowContextImpl.CLASS_NAME)
    public static class ShadowGrantingContext extends ShadowContextImpl {
        /**
         * Static, so it outlives each test; setUp clears it.
         */
        static final List<String> grants = new ArrayList<>();

        @Implementation
        protected void grantUriPermission(String toPackage, Uri uri, int modeFlags) {
            grants.add(toPackage + " " + uri + " " + modeFlags);
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();
    private JsSide js;
    private IntentBridge intentBridge;

    @Before
    public void setUp() throws Exception {
        ShadowGrantingContext.grants.clear();
        js = new JsSide();
        intentBridge = js.module(IntentBridge.class);
    }

    @Test
    public void theLaunchEventIsHandedOutOnce() {
        // onCreate stores the launch URI, so the first read returns it and the second gets null.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse("evrivex://trip/7"))).setup();
        assertEquals("evrivex://trip/7", JsSide.resolved(intentBridge::getLaunchEvent));
        assertNull(JsSide.resolved(intentBridge::getLaunchEvent));
    }

    @Test
    public void anIntentReachingTheRunningAppIsEmitted() {
        // newIntent reaches MainActivity.onNewIntent, which passes the data string to the bridge,
        // where it is emitted as AndroidIntent.
        Robolectric.buildActivity(MainActivity.class).setup()
                .newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("evrivex://challenge/3")));
        assertEquals(Collections.singletonList("evrivex://challenge/3"), js.events("AndroidIntent"));
    }

    @Test
    public void sharingSendsTextAndImagesThroughTheFileProvider() throws Exception {
        ComponentName viewer = new ComponentName(VIEWER, VIEWER + ".Share");
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND, "image/*");
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        // Registers a viewer activity that takes image sends; without it the sends are rejected,
        // as the next test shows.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Resuming the host gives the module a current activity to start intents from.
        js.context.onHostResume(activity);
        File image = new File(app.getFilesDir(), "photo.png");
        // An empty file in the app's files directory, under the provider's folders.
        new FileOutputStream(image).close();
        String uri = "content://com.evrivex.android.provider/files/photo.png";

        assertTrue(JsSide.call(p -> intentBridge.share("Look", image.getPath(), p)).resolved);
        // share wraps its send intent in a chooser, started from the current activity.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        assertEquals("Look", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        // The image URI is granted read and write to the viewer package.
        assertEquals(Collections.singletonList(VIEWER + " " + uri + " " + READ_WRITE), ShadowGrantingContext.grants);

        assertTrue(JsSide.call(p -> intentBridge.shareTextWithPackage("Hi", VIEWER, p)).resolved);
        // shareTextWithPackage also goes through a chooser, with the inner send aimed at the given
        // package.
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/plain", send.getType());
        assertEquals(VIEWER, send.getPackage());
        assertEquals("Hi", send.getStringExtra(Intent.EXTRA_TEXT));

        ShadowGrantingContext.grants.clear();
        assertTrue(JsSide.call(p -> intentBridge.shareImageWithPackage("Look", image.getPath(), VIEWER, p)).resolved);
        // shareImageWithPackage starts the send intent itself, with no chooser around it.
        send = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(VIEWER, send.getPackage());
        assertEquals(uri, send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertEquals(Collections.singletonList(VIEWER + " " + uri + " " + READ_WRITE), ShadowGrantingContext.grants);
    }

    @Test
    public void sharingThatCannotStartIsRejected() {
        // With no viewer registered, the package-targeted text send cannot start and is rejected.
        assertTrue(JsSide.call(p -> intentBridge.shareTextWithPackage("Hi", VIEWER, p)).rejected);
        // An image outside the FileProvider's folders
        assertTrue(JsSide.call(p -> intentBridge.share("Look", "/sdcard/photo.png", p)).rejected);
        assertTrue(JsSide.call(p -> intentBridge.shareImageWithPackage("Look", "/sdcard/photo.png", VIEWER, p)).rejected);
    }

    @Test
    public void theTrackingNotificationOpensMainActivity() {
        // buildNotification needs only a context; the activity it opens is read back from its
        // pending intent.
        Notification notification = NotificationBuilder.buildNotification(app);
        Intent opened = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());
    }
}

/*
 * Checks both starts of the clipboard listener. One test launches the activity from the package's
 * own launch intent, and the other sends the boot broadcast. Each test then reads which service
 * Robolectric recorded as started.
 */
package com.zalnoTia.bengalitextviewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.zalnoTia.bengalitextviewer.renderer.CopyActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Opening the app and the device's boot both start the clipboard listener. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Pops the oldest recorded start intent; with none recorded it returns null and getComponent
     * throws.
     */
    private String startedService() {
        return shadowOf(app).getNextStartedService().getComponent().getClassName();
    }

    @Test
    public void launchStoresHeightAndStartsListener() {
        final Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Proves the manifest makes BengaliViewer the launcher entry.
        assertEquals(BengaliViewer.class.getName(), launch.getComponent().getClassName());

        Robolectric.buildActivity(BengaliViewer.class, launch).setup();

        // height is static and is only set in onCreate, from the display's pixel height.
        assertTrue(BengaliViewer.height > 0);
        assertEquals(CopyActionListener.class.getName(), startedService());
        // Holds only at API 25 or above, where onCreate asks for the draw-over permission that
        // this test never grants.
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void bootBroadcastStartsListener() {
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The broadcast reaches manifest receivers only once the main looper runs its queue.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(CopyActionListener.class.getName(), startedService());
    }
}

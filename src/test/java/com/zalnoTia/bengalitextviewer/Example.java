/*
 * Runs the app under Robolectric as a command-line demo of what one copy does. It launches
 * BengaliViewer from the package's launch intent, then builds the listener service from the start
 * intent that the activity recorded. It puts the -Dtext system property on the clipboard and
 * drains the main looper. Then it prints the popup's state and visible text, or says that no popup
 * is up.
 */
package com.zalnoTia.bengalitextviewer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.zalnoTia.bengalitextviewer.renderer.CopyActionListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Starts the app with Robolectric as its host, copies -Dtext as another app would and prints what
 * a person would see: mvn -B test -Dtest=Example -Dtext='...'
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

    @Test
    public void run() {
        // Lets view animations run as they would on a device instead of finishing at once.
        ShadowView.setUseRealViewAnimations(true);
        // The person has let the app draw over other apps, as its settings screen asks.
        ShadowSettings.setCanDrawOverlays(true);
        final Application app = RuntimeEnvironment.getApplication();
        Robolectric.buildActivity(BengaliViewer.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
        // Robolectric records startService calls without running them, so the service is built
        // from the recorded intent and then given one start command.
        Robolectric.buildService(CopyActionListener.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);

        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("copied", System.getProperty("text", "")));
        // Runs every task queued on the main looper, so anything the copy posted has happened
        // before the windows are read.
        shadowOf(Looper.getMainLooper()).idle();

        // Every view added through the window manager, the activity's own window included; the
        // popup is the one holding msgRelativeLayout.
        for (final View window : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.findViewById(R.id.msgRelativeLayout) != null) {
                // The visible layout decides which text view is on screen: EditText02 when
                // expanded, EditText01 when collapsed.
                final boolean expanded = window.findViewById(R.id.expandedmsgRelativeLayout).getVisibility() == View.VISIBLE;
                final TextView text = window.findViewById(expanded ? R.id.EditText02 : R.id.EditText01);
                System.out.println("Popup is up, " + (expanded ? "expanded" : "collapsed") + ", showing: " + text.getText());
                return;
            }
        }
        // Reached when the copy raised no window, as CopyActionListenerTest expects for text with
        // no Bengali in its first 51 characters.
        System.out.println("No popup is up.");
    }
}

/*
 * Drives CopyActionListener through the clipboard and inspects the popup window it adds. Each test
 * first sets up the activity, which stores the screen height, and then starts the service. Copies
 * then decide what is shown: a popup needs Bengali within the first 51 characters, and later
 * copies are ignored while a popup is up. The tests also cover the collapse and expand arrow,
 * close, share, the ad banner's space by connectivity, and the service's restart after destroy.
 */
package com.zalnoTia.bengalitextviewer.renderer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalnoTia.bengalitextviewer.BengaliViewer;
import com.zalnoTia.bengalitextviewer.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowView;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class CopyActionListenerTest {

    /**
     * Every character is Bengali script or a space, so Bengali is found at index 0.
     */
    private static final String BENGALI = "আমি বাংলায় গান গাই";

    private final Application app = RuntimeEnvironment.getApplication();

    private final ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);

    /**
     * Kept so tests can read the running instance's typeface and destroy it.
     */
    private ServiceController<CopyActionListener> service;

    @Before
    public void launch() {
        ShadowView.setUseRealViewAnimations(true);
        ShadowSettings.setCanDrawOverlays(true);
        // Must run before the service starts, since popup sizing reads BengaliViewer.height, which
        // this sets.
        Robolectric.buildActivity(BengaliViewer.class).setup();
        service = Robolectric.buildService(CopyActionListener.class).create().startCommand(0, 1);
    }

    private void copy(final String text) {
        clipboard.setPrimaryClip(ClipData.newPlainText("copied", text));
        // Lets queued clipboard callbacks run before any assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The popup's window, or null; BengaliViewer's window is on screen too. */
    private View popup() {
        for (final View window : ((ShadowWindowManagerImpl) shadowOf((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            if (window.findViewById(R.id.msgRelativeLayout) != null) {
                return window;
            }
        }
        return null;
    }

    /**
     * Assumes a popup is up; otherwise popup() returns null and this throws.
     */
    private int visibility(final int id) {
        return popup().findViewById(id).getVisibility();
    }

    private String text(final int id) {
        return ((TextView) popup().findViewById(id)).getText().toString();
    }

    @Test
    public void bengaliCopyShowsCollapsedPopupInBundledFont() {
        copy(BENGALI);

        final TextView message = popup().findViewById(R.id.EditText01);
        assertEquals(BENGALI, message.getText().toString());
        assertNotNull(service.get().typeface);
        assertSame(service.get().typeface, message.getTypeface());
        // The height is 40% of the screen, truncated: a height of 801 gives 320.4, stored as 320.
        assertEquals((int) (BengaliViewer.height * 0.4), message.getLayoutParams().height);
        assertEquals(View.VISIBLE, visibility(R.id.msgRelativeLayout));
        assertEquals(View.GONE, visibility(R.id.expandedmsgRelativeLayout));
        // The window type that overlays use from API 26.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, ((WindowManager.LayoutParams) popup().getLayoutParams()).type);
    }

    @Test
    public void copiesWithoutBengaliInTheFirst51CharactersShowNothing() {
        // Fifty 'x' characters; the char array starts all '\0'.
        final String fifty = new String(new char[50]).replace('\0', 'x');
        copy("plain English text");
        // Bengali at index 51 is just past the checked range of indices 0 to 50, so no popup is
        // shown.
        copy(fifty + "xআ");
        // A URI clip and an emptied clipboard must not raise a popup either.
        clipboard.setPrimaryClip(ClipData.newRawUri("link", Uri.parse("content://media/1")));
        clipboard.clearPrimaryClip();
        assertNull(popup());

        // Bengali at index 50, the last checked position, does raise the popup.
        copy(fifty + "আxx");
        assertNotNull(popup());
    }

    @Test
    public void copiesWhilePopupIsUpAreIgnored() {
        copy(BENGALI);
        // Arrives while the first popup is up, so the shown text must stay unchanged.
        copy("আবার");

        assertEquals(BENGALI, text(R.id.EditText01));
    }

    @Test
    public void arrowSwitchesViewsAndShowsOnlyForLongText() {
        // Ten lines show the arrow; dropping the last one at the end leaves nine, which hide it.
        final String tenLines = "১\n২\n৩\n৪\n৫\n৬\n৭\n৮\n৯\n১০";
        copy(tenLines);
        final ImageView arrow = popup().findViewById(R.id.img);
        assertEquals(View.VISIBLE, arrow.getVisibility());

        // Each click toggles the view: it shows the expanded view with the ic_up icon, then the
        // collapsed one with dwn.
        popup().findViewById(R.id.goImageView).performClick();
        assertEquals(View.GONE, visibility(R.id.msgRelativeLayout));
        assertEquals(View.VISIBLE, visibility(R.id.expandedmsgRelativeLayout));
        assertEquals(tenLines, text(R.id.EditText02));
        assertEquals(R.drawable.ic_up, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        popup().findViewById(R.id.goImageView).performClick();
        assertEquals(View.VISIBLE, visibility(R.id.msgRelativeLayout));
        assertEquals(R.drawable.dwn, shadowOf(arrow.getDrawable()).getCreatedFromResId());

        popup().findViewById(R.id.close).performClick();
        copy(tenLines.substring(0, tenLines.lastIndexOf('\n')));
        // arrow was fetched before the close, so this holds only if the next popup reuses the same
        // inflated view.
        assertEquals(View.GONE, arrow.getVisibility());
    }

    @Test
    public void closeRemovesPopupAndNextCopyShowsItAgain() {
        copy(BENGALI);
        popup().findViewById(R.id.close).performClick();
        assertNull(popup());

        copy("আবার");
        assertEquals("আবার", text(R.id.EditText01));
    }

    @Test
    public void shareOffersTheAppLinkAndClosesPopup() {
        copy(BENGALI);
        popup().findViewById(R.id.share).performClick();

        // Sharing opens a chooser around an ACTION_SEND intent instead of sending directly.
        final Intent chooser = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Share via", chooser.getCharSequenceExtra(Intent.EXTRA_TITLE));
        final Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals(app.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The link is the share_link string followed by the package name.
        assertEquals(app.getString(R.string.share_link) + "com.zalnoTia.bengalitextviewer", send.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(popup());
    }

    @Test
    public void adBannerKeepsItsSpaceWhenConnectedAndTakesNoneOffline() {
        copy(BENGALI);
        // INVISIBLE keeps the banner's space while connected; the AdView on this classpath fails
        // every load, so the banner never becomes visible here.
        assertEquals(View.INVISIBLE, visibility(R.id.AddBanner));

        popup().findViewById(R.id.close).performClick();
        // With no active network, CheckConnection reports false and the banner gives up its space.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        copy(BENGALI);
        assertEquals(View.GONE, visibility(R.id.AddBanner));
    }

    @Test
    public void destroyedServiceStartsItselfAgain() {
        // Clears the start recorded during setup, so the next recorded start comes from the
        // destroy.
        shadowOf(app).clearStartedServices();
        service.destroy();

        assertEquals(CopyActionListener.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}

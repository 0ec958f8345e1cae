package com.zalnoTia.bengalitextviewer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

import com.zalnoTia.bengalitextviewer.renderer.CopyActionListener;

/**
 * Launcher activity: stores the screen height that sizes the popup, starts the clipboard listener
 * service and, from API 25, asks to draw over other apps so the popup can stay up.
 */
public class BengaliViewer extends Activity {

    /**
     * Stays 0 until this activity's onCreate runs; the popup's collapsed text is 0.4 of it, as the
     * tests check.
     */
    public static int height;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        height = getResources().getDisplayMetrics().heightPixels;
        startService(new Intent(this, CopyActionListener.class));
        // Below API 25 no permission screen is opened.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && !Settings.canDrawOverlays(this)) {
            startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + getPackageName())));
        }
    }
}

package com.zalnoTia.bengalitextviewer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zalnoTia.bengalitextviewer.renderer.CopyActionListener;

/**
 * Launcher activity: stores the screen height that sizes the popup, then starts the clipboard
 * listener service.
 */
public class BengaliViewer extends Activity {

    public static int height;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        height = getResources().getDisplayMetrics().heightPixels;
        startService(new Intent(this, CopyActionListener.class));
    }
}

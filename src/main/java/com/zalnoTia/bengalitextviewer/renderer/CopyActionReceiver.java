package com.zalnoTia.bengalitextviewer.renderer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Starts the clipboard listener service when a broadcast is received.
 */
public class CopyActionReceiver extends BroadcastReceiver {
    /**
     * Starting an already running service only delivers onStartCommand again, which adds this
     * service as a listener once more.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(context, CopyActionListener.class));
    }
}

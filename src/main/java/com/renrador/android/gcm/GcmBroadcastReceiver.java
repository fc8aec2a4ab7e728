/*
 * Only redirects: the push intent goes on to the app's own service, and the receiver does no work
 * of its own.
 */
package com.renrador.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import androidx.legacy.content.WakefulBroadcastReceiver;

/**
 * Receives the push intent and hands it to GcmIntentService under a wake lock; the service
 * releases it with completeWakefulIntent when done.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The intent is copied and given an explicit component in this app's package, so all its
        // extras reach the service.
        ComponentName service = new ComponentName(context.getPackageName(), GcmIntentService.class.getName());
        startWakefulService(context, new Intent(intent).setComponent(service));
    }
}

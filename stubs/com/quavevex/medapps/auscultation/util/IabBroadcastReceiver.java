// Stand-in for the older screens' in-app billing helper (it wrapped the Play in-app billing service,
// which Play no longer offers): set-up succeeds, the inventory has no purchases and a purchase flow
// ends unpaid. Only test code may set IabHelper.paid.
package com.quavevex.medapps.auscultation.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/** Tells its listener that the store's purchases changed. */
public class IabBroadcastReceiver extends BroadcastReceiver {
    public interface IabBroadcastListener {
        void receivedBroadcast();
    }

    private final IabBroadcastListener listener;

    public IabBroadcastReceiver(IabBroadcastListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (listener != null)
            listener.receivedBroadcast();
    }
}

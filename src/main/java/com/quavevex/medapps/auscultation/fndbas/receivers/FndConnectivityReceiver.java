/*
 * Reads the active network from ConnectivityManager on each broadcast and reports connected only
 * when a network exists and is connected.
 */
package com.quavevex.medapps.auscultation.fndbas.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells the foreground listener, if any, that connectivity changed.
 */
public class FndConnectivityReceiver extends BroadcastReceiver {

    /**
     * One static slot for the whole process: setting it replaces any earlier listener, and while
     * it is null broadcasts are dropped.
     */
    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (connectivityReceiverListener != null)
            connectivityReceiverListener.onNetworkConnectionChanged(activeNetwork != null && activeNetwork.isConnected());
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}

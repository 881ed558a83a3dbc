package com.quavevex.medapps.auscultation;

import android.net.Uri;

/**
 * This interface must be implemented by activities that contain the audio and more fragments to
 * allow an interaction in a fragment to be communicated to the activity.
 */
public interface OnFragmentInteractionListener {
    void onFragmentInteraction(Uri uri);
    void onShowRatingDialog();
    void onShowIAPDialog();
    void onSharing();
    void onLoading();
    void onAdLoading(String action, int adUnit, String imageURL, String navURL);
    boolean onCheckConnection();
}

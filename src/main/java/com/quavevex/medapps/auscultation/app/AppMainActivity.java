/*
 * Main screen activity built on FndMainActivity that shows the home fragment on creation and
 * tracks the wired headset state. In onCreate it registers a receiver for headset plug broadcasts
 * and seeds AppConfig.HEADSET_PLUGGED from AudioManager, and the receiver keeps that flag current
 * afterwards. onDestroy unregisters the same receiver, pairing each registration with one removal.
 * The query, restore, favourites and premium hooks from the base class are left empty here.
 */
package com.quavevex.medapps.auscultation.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.View;

import com.quavevex.medapps.auscultation.app.fragments.AppAudioFragment;
import com.quavevex.medapps.auscultation.app.fragments.AppHomeFragment;
import com.quavevex.medapps.auscultation.fndbas.FndMainActivity;

import java.util.HashMap;
import java.util.Map;

public class AppMainActivity extends FndMainActivity implements
        AppAudioFragment.OnFragmentInteractionListener

{
    private AudioManager audioManager;
    private HeadphoneReceiver headphoneReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        //headphone
        audioManager=(AudioManager)getSystemService(AUDIO_SERVICE);
        headphoneReceiver=new HeadphoneReceiver();

        //register the receiver to listen for audio jack plug/unplug
        IntentFilter audioJackFilter=new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        this.registerReceiver(headphoneReceiver, audioJackFilter);
        // Reads the current jack state directly, so the flag is correct even before any plug
        // broadcast reaches the receiver.
        AppConfig.HEADSET_PLUGGED=audioManager.isWiredHeadsetOn();

        LoadHomeFragment();

    }//oncreate

    //shows or hides the main search bar on tablets
    private void ShowMainSearchbar(boolean status)
    {

        // Only has an effect on tablets; on phones the search bar visibility is left as it is.
        if(isTablet)
        {
            if(status)
                layoutMainSearch.setVisibility(View.VISIBLE);
            else
                layoutMainSearch.setVisibility(View.GONE);
        }
    }

    @Override
    protected void Query(String query)
    {
    }

    ///=========================================HANDLE FRAGMENTS=======================================
    //variable fragments
    AppHomeFragment appHomeFragment;
    @Override
    protected void RestoreFragments()
    {

    }

    @Override
    protected void LoadFavouritesFragment()
    {

    }

    @Override
    protected void LoadHomeFragment()
    {
        // Creates a fresh home fragment on every call and replaces the stored reference before
        // handing it to the base class.
        appHomeFragment= AppHomeFragment.newInstance();
        LoadFragment(appHomeFragment);
    }

    @Override
    protected void LoadPremiumActivity(Map<String, String> Params)
    {

    }

    @Override
    public void onShowIAPDialog()
    {
        // Opens the purchase dialog with an empty parameter map.
        ShowIAPDialog(new HashMap<String, String>());
    }

    //headphone handling
    private class HeadphoneReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            if (intent.getAction() != null && intent.getAction().equals(
                    Intent.ACTION_HEADSET_PLUG))
            {
                // Only a state extra of 1 counts as plugged in; 0, any other value, or a missing
                // extra (defaulting to -1) sets the flag to false.
                if (intent.getIntExtra("state", -1) == 1)
                {
                    //Headset was plugged in
                    AppConfig.HEADSET_PLUGGED=true;
                }
                else
                {
                    AppConfig.HEADSET_PLUGGED=false;
                    //Headset was unplugged
                }
            }
        }
    }
    @Override
    protected void onDestroy()
    {
        // Unregisters before calling the base class, matching the single registration made in
        // onCreate.
        unregisterReceiver(headphoneReceiver);
        super.onDestroy();
    }






}//class

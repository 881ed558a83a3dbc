/*
 * Hosts a tab bar with heart, lung and quiz tabs and shows the chosen screen in a child fragment
 * container. For each tab, the layout, icon and text share one click handler. That handler loads
 * the matching fragment, bolds the tab's text, paints its background in the theme color and the
 * other tabs black, and asks the host activity for an interstitial ad. onCreateView selects the
 * heart tab at start and, when the host is an FndActivity, gives it the banner ad views. Fragment
 * swaps are posted to mHandler instead of running inline.
 */
package com.quavevex.medapps.auscultation.app.fragments;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.fndbas.FndActivity;
import com.quavevex.medapps.auscultation.fndbas.FndBaseFragment;

public class AppHomeFragment extends FndBaseFragment implements View.OnClickListener {

    //Widgets
    LinearLayout layoutHeart,layoutLung,layoutQuiz;
    ImageView imgHeart,imgLung,imgQuiz;
    TextView txtHeart,txtLung,txtQuiz;

    /**
     * Set to true just before each check in onClick, so every tab tap reaches the interstitial
     * request.
     */
    Boolean interstitialAdTime=false;

    public AppHomeFragment() {}

    public static AppHomeFragment newInstance() {
        AppHomeFragment fragment = new AppHomeFragment();

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_home_layout, container, false);

        layoutHeart = view.findViewById(R.id.layoutHeart);
        layoutLung = view.findViewById(R.id.layoutLung);
        layoutQuiz = view.findViewById(R.id.layoutQuiz);

        imgHeart = view.findViewById(R.id.imgHeart);
        imgLung = view.findViewById(R.id.imgLung);
        imgQuiz = view.findViewById(R.id.imgQuiz);

        txtHeart = view.findViewById(R.id.txtHeart);
        txtLung = view.findViewById(R.id.txtLung);
        txtQuiz = view.findViewById(R.id.txtQuiz);

        layoutHeart.setOnClickListener(this);
        layoutLung.setOnClickListener(this);
        layoutQuiz.setOnClickListener(this);

        imgHeart.setOnClickListener(this);
        imgLung.setOnClickListener(this);
        imgQuiz.setOnClickListener(this);

        txtHeart.setOnClickListener(this);
        txtLung.setOnClickListener(this);
        txtQuiz.setOnClickListener(this);

        // Selects the heart tab as the first screen through the same path as a tap, including the
        // interstitial request.
        onClick(imgHeart);

        //Ads
        if (getContext() instanceof FndActivity) {
            ((FndActivity) getContext()).adContainerView = (FrameLayout) view.findViewById(R.id.ad_view_container);
            ((FndActivity) getContext()).imgBottomBar = (ImageView) view.findViewById(R.id.imgBottomBar);

            ((FndActivity) getContext()).LoadBannerAd(1.0F);
        }

        return view;
    }

    @Override
    public void onClick(View v) {

        // The tab's layout, icon and text all lead to this branch, so a tap anywhere on the tab
        // selects it.
        if (v == layoutHeart || v == imgHeart || v==txtHeart) {

            interstitialAdTime=true;
            LoadFragment(AppAudioFragment.newInstance("HEART"));

            txtHeart.setTypeface(null, Typeface.BOLD);
            txtLung.setTypeface(null, Typeface.NORMAL);
            txtQuiz.setTypeface(null, Typeface.NORMAL);

            layoutHeart.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fnd_theme));
            layoutLung.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            layoutQuiz.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));

            if(interstitialAdTime){
                if (getContext() instanceof FndActivity) {
                    ((FndActivity) getContext()).ShowInterstitialAd();
                }
            }
        }
        else if (v == layoutLung || v == imgLung || v==txtLung) {

            interstitialAdTime=true;
            LoadFragment(AppAudioFragment.newInstance("LUNG"));

            txtHeart.setTypeface(null, Typeface.NORMAL);
            txtLung.setTypeface(null, Typeface.BOLD);
            txtQuiz.setTypeface(null, Typeface.NORMAL);

            layoutHeart.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            layoutLung.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fnd_theme));
            layoutQuiz.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));

            if(interstitialAdTime){
                if (getContext() instanceof FndActivity) {
                    ((FndActivity) getContext()).ShowInterstitialAd();
                }
            }
        }
        else if (v == layoutQuiz || v == imgQuiz || v==txtQuiz) {

            interstitialAdTime=true;
            // The quiz fragment takes no category; it loads items from every category itself.
            LoadFragment(AppQuizFragment.newInstance());

            txtHeart.setTypeface(null, Typeface.NORMAL);
            txtLung.setTypeface(null, Typeface.NORMAL);
            txtQuiz.setTypeface(null, Typeface.BOLD);

            layoutHeart.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            layoutLung.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.black));
            layoutQuiz.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.fnd_theme));

            if(interstitialAdTime){
                if (getContext() instanceof FndActivity) {
                    ((FndActivity) getContext()).ShowInterstitialAd();
                }
            }
        }

    }


    /**
     * Queues a transaction on the child fragment manager that replaces the content of frame_layout
     * with the given fragment, using a fade. Posting through mHandler runs it after the current
     * work on the handler's thread. Posted runnables run in order, so repeated taps each replace
     * the previous screen in turn.
     */
    private void LoadFragment(final Fragment fragment){

        Runnable run = new Runnable() {

            @Override
            public void run() {
                FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                fragmentTransaction.replace(R.id.frame_layout, fragment);
                fragmentTransaction.commit();
            }
        };

        mHandler.post(run);
    }

}

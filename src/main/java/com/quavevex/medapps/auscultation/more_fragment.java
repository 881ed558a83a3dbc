/*
 * Builds a menu page whose rows (share, rate, translation, premium, more apps, contact, website)
 * all route through one click handler, whether the row, its label or its icon is tapped. The host
 * activity must implement OnFragmentInteractionListener; onAttach stores it and the share, rating,
 * purchase, connectivity and ad-tracking actions are forwarded to it, while the other rows start
 * activities or view intents directly. A PURCHASED flag in default shared preferences decides
 * whether the premium row and header banner appear; when they do, the banner image URL comes from
 * AppUtilDAO, is drawn with Glide, and tapping it opens the configured ad target.
 */
package com.quavevex.medapps.auscultation;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.database.AppUtilDAO;

import java.io.ByteArrayOutputStream;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link more_fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class more_fragment extends Fragment implements View.OnClickListener {

    /**
     * Set in onAttach and cleared to null in onDetach; onCreateView and the click helpers call it
     * directly, so they must run only while the fragment is attached.
     */
    private OnFragmentInteractionListener mListener;

    LinearLayout layoutHeader;
    LinearLayout layoutShare;
    LinearLayout layoutRateUs;
    LinearLayout layoutTranslation;
    LinearLayout layoutPremium;
    LinearLayout layoutMoreApps;
    LinearLayout layoutContactUs;
    LinearLayout layoutWebSite;
    ImageView imgHeader;
    ImageView imgShare;
    ImageView imgRateUs;
    ImageView imgTranslation;
    ImageView imgPremium;
    ImageView imgMoreApps;
    ImageView imgContactUs;
    ImageView imgWebSite;
    TextView txtShare;
    TextView txtRateUs;
    TextView txtTranslation;
    TextView txtPremium;
    TextView txtMoreApps;
    TextView txtContactUs;
    TextView txtWebSite;
    /**
     * Created in onCreateView from the fragment's context; supplies the stored banner image URL
     * for the current language.
     */
    AppUtilDAO appDAO;
    Bitmap ad_image;

    public more_fragment() {
    }

    public static more_fragment newInstance() {
        more_fragment fragment = new more_fragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself.
        View rootView = inflater.inflate(R.layout.more_fragment_layout, container, false);

        appDAO = new AppUtilDAO(getContext());

        layoutHeader = rootView.findViewById(R.id.layoutHeader);
        layoutShare = rootView.findViewById(R.id.layoutShare);
        layoutRateUs = rootView.findViewById(R.id.layoutRateUs);
        layoutTranslation = rootView.findViewById(R.id.layoutTranslation);
        layoutPremium = rootView.findViewById(R.id.layoutPremium);
        layoutMoreApps = rootView.findViewById(R.id.layoutMoreApps);
        layoutContactUs = rootView.findViewById(R.id.layoutContactUs);
        layoutWebSite = rootView.findViewById(R.id.layoutWebSite);
        txtShare = rootView.findViewById(R.id.txtShare);
        txtRateUs = rootView.findViewById(R.id.txtRateUs);
        txtTranslation = rootView.findViewById(R.id.txtTranslation);
        txtPremium = rootView.findViewById(R.id.txtPremium);
        txtMoreApps = rootView.findViewById(R.id.txtMoreApps);
        txtContactUs = rootView.findViewById(R.id.txtContactUs);
        txtWebSite = rootView.findViewById(R.id.txtWebSite);
        imgHeader = rootView.findViewById(R.id.imgHeader);
        imgShare = rootView.findViewById(R.id.imgShare);
        imgRateUs = rootView.findViewById(R.id.imgRateUs);
        imgTranslation = rootView.findViewById(R.id.imgTranslation);
        imgPremium = rootView.findViewById(R.id.imgPremium);
        imgMoreApps = rootView.findViewById(R.id.imgMoreApps);
        imgContactUs = rootView.findViewById(R.id.imgContactUs);
        imgWebSite = rootView.findViewById(R.id.imgWebSite);

        // Each row registers its container, label and icon with the same listener, so onClick
        // compares against all three; the header registers only its container and image.
        layoutHeader.setOnClickListener(this);
        layoutShare.setOnClickListener(this);
        layoutRateUs.setOnClickListener(this);
        layoutTranslation.setOnClickListener(this);
        layoutPremium.setOnClickListener(this);
        layoutMoreApps.setOnClickListener(this);
        layoutContactUs.setOnClickListener(this);
        layoutWebSite.setOnClickListener(this);
        txtShare.setOnClickListener(this);
        txtRateUs.setOnClickListener(this);
        txtTranslation.setOnClickListener(this);
        txtPremium.setOnClickListener(this);
        txtMoreApps.setOnClickListener(this);
        txtContactUs.setOnClickListener(this);
        txtWebSite.setOnClickListener(this);
        imgHeader.setOnClickListener(this);
        imgShare.setOnClickListener(this);
        imgRateUs.setOnClickListener(this);
        imgTranslation.setOnClickListener(this);
        imgPremium.setOnClickListener(this);
        imgMoreApps.setOnClickListener(this);
        imgContactUs.setOnClickListener(this);
        imgWebSite.setOnClickListener(this);

        //check if already premium user
        if(GetPurchased()){
            // Purchased users see neither the upsell row nor the banner, and no ad image is
            // requested.
            layoutPremium.setVisibility(View.GONE);
            layoutHeader.setVisibility(View.GONE);
        } else{
            // LoadAdvertiesment can return without loading anything (offline, ad URL unset or
            // "NA", short stored URL); the header is still made visible and then shows whatever
            // image the layout gives imgHeader.
            LoadAdvertiesment();
            layoutPremium.setVisibility(View.VISIBLE);
            layoutHeader.setVisibility(View.VISIBLE);
        }

        // Notifies the host each time the view is created, after the purchase check and any banner
        // request.
        onLoading();

        return rootView;
    }

    /**
     * Returns the PNG bytes of bitmap, or null when bitmap is null; PNG is lossless, so the
     * quality argument of 0 does not change the output.
     */
    public static byte[] getBytes(Bitmap bitmap) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        byte[] byteArray = null;
        if(bitmap!=null) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 0 , stream);
            byteArray = stream.toByteArray();
            return byteArray;
        }
        return byteArray;
    }

    //check network connection
    private boolean isNetworkAvailable() {
        // Connectivity is decided by the host, so mListener must be set when this runs.
        return mListener.onCheckConnection();
    }

    private void LoadAdvertiesment(){
        if(isNetworkAvailable() ) {
            // The ad counts as active only when MORE_AD_IMAGE_URL is non-null, non-empty and not
            // the sentinel "NA"; that configured URL is only reported to the host, while the image
            // actually drawn comes from the DAO lookup below.
            if (AppConfig.MORE_AD_IMAGE_URL != null && !AppConfig.MORE_AD_IMAGE_URL.equals("NA") && AppConfig.MORE_AD_IMAGE_URL.length() > 0) {
                try {
                    // Looks up the stored image URL for the configured language and page 2, the
                    // same page number passed to onAdLoading.
                    String imageUrl = appDAO.GetImageUrl(AppConfig.LANGUAGE_CODE, 2);
                    // Stored URLs of five characters or fewer count as absent, so nothing is
                    // reported or loaded; e.g. "NA" (length 2) is skipped, while any http URL
                    // passes.
                    if(imageUrl.length() > 5) {
                        // Reports an "I" event for page 2 before Glide has finished loading;
                        // DiskCacheStrategy.NONE makes Glide fetch the image again instead of
                        // reusing a disk copy, and the banner placeholder shows meanwhile.
                        onAdLoading("I", 2, AppConfig.MORE_AD_IMAGE_URL, AppConfig.MORE_AD_NAV_URL);
                        Glide.with(getContext())
                                .load(imageUrl)
                                .diskCacheStrategy(DiskCacheStrategy.NONE)
                                .placeholder(R.drawable.banner)
                                .into(imgHeader);
                    }
                } catch (Exception ex) {
                    Log.e("error", ex.getMessage());
                }
            }
        }
    }

    /**
     * Opens the ad target only when online, the image URL passes the same check as in
     * LoadAdvertiesment and MORE_AD_NAV_URL is longer than five characters; otherwise, or when
     * offline, it opens a fixed store listing.
     */
    private void Navigate(){
        try {
            if(isNetworkAvailable() ) {
                if (AppConfig.MORE_AD_IMAGE_URL != null && !AppConfig.MORE_AD_IMAGE_URL.equals("NA") && AppConfig.MORE_AD_IMAGE_URL.length() > 0 && AppConfig.MORE_AD_NAV_URL.length() > 5) {
                    // The click is reported as a "C" event only after startActivity returns, so if
                    // starting the viewer throws, the catch below skips the tracking.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(AppConfig.MORE_AD_NAV_URL)));
                    //track ad clicks
                    onAdLoading("C", 2, AppConfig.MORE_AD_IMAGE_URL, AppConfig.MORE_AD_NAV_URL);
                } else {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.medapps.rer.shortcasesinmedicine")));
                }
            } else{
                // Offline taps fall back to the same listing as an unusable ad configuration.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.medapps.rer.shortcasesinmedicine")));
            }
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
    }

    private Boolean GetPremium(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getBoolean("PREMIUM", false);
    }

    /**
     * Reads the PURCHASED flag from default shared preferences; a missing key counts as not
     * purchased.
     */
    private Boolean GetPurchased(){
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getContext());
        return prefs.getBoolean("PURCHASED", false);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that lacks the interface fails at attach time with a RuntimeException rather than
        // later on the first callback.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference lets the activity be released; no callback helper may run after
        // this point.
        mListener = null;
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity; each view belongs to exactly one branch, and the header
        // group has only a container and an image, no label.
        if (v == layoutShare || v == txtShare || v == imgShare) {
            AppShare();
        } else if (v == layoutRateUs || v == txtRateUs || v == imgRateUs) {
            ShowRatingDialog();
        } else if (v == layoutTranslation || v == txtTranslation || v == imgTranslation) {
            ShowTranslationActivity();
        }else if (v == layoutPremium || v == txtPremium || v == imgPremium) {
            ShowIAP();
        } else if (v == layoutMoreApps || v == txtMoreApps || v == imgMoreApps) {
            MoreApps();
        } else if (v == layoutContactUs || v == txtContactUs || v == imgContactUs) {
            ContactUs();
        } else if (v == layoutWebSite || v == txtWebSite || v == imgWebSite) {
            VisitWebsite();
        } else if (v == layoutHeader || v == imgHeader) {
            Navigate();
        }
    }

    private boolean AppShare() {
        //Call to activity
        this.mListener.onSharing();
        return true;
    }

    private boolean ShowTranslationActivity() {
        // Translation and feedback screens are opened by explicit intent from the fragment's
        // context.
        Intent intent = new Intent(getContext(), translation_activity.class);
        startActivity(intent);
        return true;
    }

    private boolean ContactUs() {
        Intent intent = new Intent(getContext(), feedback_activity.class);
        startActivity(intent);
        return true;
    }

    private boolean VisitWebsite() {
        // Opens the site in whichever app handles view intents for that address.
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.appmaker.example/")));
        return true;
    }

    private boolean MoreApps() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=DEVELOPER_ID")));
        return true;
    }

    private boolean ShowRatingDialog() {
        //Call to activity
        this.mListener.onShowRatingDialog();
        return true;
    }

    private boolean ShowIAP() {
        //Call to activity
        this.mListener.onShowIAPDialog();
        return true;
    }

    private boolean onLoading() {
        //Call to activity
        this.mListener.onLoading();
        return true;
    }

    private boolean onAdLoading(String type, int page, String imageURL, String targetURL) {
        //Call to activity
        this.mListener.onAdLoading(type, page, imageURL, targetURL);
        return true;
    }

}

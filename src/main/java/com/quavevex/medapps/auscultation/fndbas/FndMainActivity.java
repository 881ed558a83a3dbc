/*
 * Runs the app's main screen as an abstract base activity. It builds a navigation drawer whose
 * items are shown or hidden from FndConfig flags and URLs, and sends each drawer choice to a
 * dialog or to an abstract fragment loader that subclasses implement. The first time the screen is
 * created, while FndConfig.MAIN_LOADED is still false, it shows at most one startup prompt:
 * free-premium activation, a feedback resolution, a server-defined custom message or a rating
 * request. Purchases go through a Play Billing client to onPurchasesUpdated, which registers them
 * with the server and acknowledges them; rewarded ads either earn tokens or unlock content. Each
 * server call goes through InvokeServer with a method name, and the onInvoke* overrides switch on
 * that same name to handle the reply.
 */
package com.quavevex.medapps.auscultation.fndbas;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.volley.VolleyError;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationView;
import com.google.android.play.core.review.ReviewInfo;
import com.google.android.play.core.review.ReviewManager;
import com.google.android.play.core.review.ReviewManagerFactory;
import com.google.common.collect.ImmutableList;
import com.hsalf.smilerating.SmileRating;
import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.fndbas.objects.FndResolution;
import com.quavevex.medapps.auscultation.fndbas.objects.FndUser;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.json.JSONException;
import org.json.JSONObject;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * The activity is its own listener in four roles: clicks on the language rows, drawer item
 * selection, Play Billing purchase updates and purchase acknowledgements. Subclasses supply the
 * fragment content through the abstract methods.
 */
public abstract class FndMainActivity extends FndActivity implements View.OnClickListener, NavigationView.OnNavigationItemSelectedListener, PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
    private static final String TAG = FndMainActivity.class.getSimpleName();

    protected DrawerLayout drawer;
    protected NavigationView navigationView;

    protected ImageView imgMenu, imgTheme;
    LinearLayout layoutMainHeader;
    protected LinearLayout layoutMainSearch;
    protected CircleImageView imgProfile;
    protected TextView txtName,txtEmail;
    /**
     * Created in onCreate; LoadFragment posts its fragment transactions here so they run on a
     * later pass of the main thread's message queue.
     */
    protected Handler mHandler;


    /**
     * Header view of the drawer; the profile picture, name and e-mail views are looked up inside
     * it, not in the activity layout.
     */
    protected View hView;
    /**
     * The drawable currently playing in gifImageView; AnimateSearch checks isRunning on it before
     * swapping to the next one-shot animation.
     */
    private GifDrawable gifDrawable;
    private GifImageView gifImageView;


    TextView txtTopic, txtContent;
    /**
     * These dialogs are created again each time their Show method runs, and the field keeps the
     * latest instance so callbacks and onInvokeSuccess can dismiss it.
     */
    Dialog contactusDialog,rateDialog,customDialog;
    Dialog activatePremiumDialog,promoDialog, tokenDialog,iapDialog;
    Dialog ChangeLanguageDialog,deleteAccountDialog,changeFontDialog;
    Button fnd_btnChangeLanguage;
    LinearLayout layout_ru, layout_en, layout_de,  layout_pt, layout_zh, layout_es, layout_fr;
    ImageView img_ru, img_en, img_de,  img_pt, img_zh, img_es, img_fr;
    TextView txt_ru, txt_en, txt_de,  txt_pt, txt_zh, txt_es, txt_fr;
    /**
     * Language highlighted in the language dialog. It is only persisted when the change-language
     * button is pressed, so picking a row and closing the dialog changes nothing.
     */
    String temp_langcode = "en";
    /**
     * The loaded rewarded ad, or null while none is available. An ad is used once: it is cleared
     * after the reward or the dismissal, and a new one is requested.
     */
    private RewardedAd mRewardAd;
    /**
     * Replaced with a fresh client by every BuyPremium call, so ShowIAPDialog's isReady check
     * looks at whichever client was built last.
     */
    protected BillingClient billingClient;
    /**
     * Product details from the latest successful query; BuyPremium searches it for the product id
     * to launch the purchase flow.
     */
    protected List<ProductDetails> mProductDetailsLst = new ArrayList<>();
    /**
     * True when the "back" animation was the last one started, so the next search request may play
     * the search animation; AnimateSearch flips it each time it starts one.
     */
    boolean reseted = true;
    /**
     * Set by the reward callback and read, then cleared, when the ad is dismissed, so the reward
     * is only acted on once the full-screen ad has closed.
     */
    private boolean earned = false;
    Dialog resolutionDialog;
    private List<String> mSkuList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or they all return null.
        setContentView(R.layout.activity_fnd_main_layout);

        layoutMainHeader = findViewById(R.id.layoutMainHeader);
        // Gives the header the default tab colour; EnableTheme later switches between this colour
        // and the header colour.
        layoutMainHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.app_tab_bg));
        mHandler = new Handler();

        drawer = findViewById(R.id.drawer_layout);
        navigationView = findViewById(R.id.nav_view);
        navigationView.setItemIconTintList(null);
        navigationView.setNavigationItemSelectedListener(this);

        Menu menu = navigationView.getMenu();

        MenuItem nav_buy_premium = menu.findItem(R.id.nav_buy_premium);
        // Users who have already bought premium don't see the buy item.
        if(GetPurchased()){
            nav_buy_premium.setVisible(false);
        }
        else{
            nav_buy_premium.setVisible(true);
        }

        MenuItem nav_collect_tokens = menu.findItem(R.id.nav_collect_tokens);
        MenuItem nav_visit_website = menu.findItem(R.id.nav_visit_website);
        MenuItem nav_join_whatsapp = menu.findItem(R.id.nav_join_whatsapp);
        MenuItem nav_join_youtube = menu.findItem(R.id.nav_join_youttube);
        MenuItem nav_explore_apps = menu.findItem(R.id.nav_explore_apps_in_main);
        MenuItem nav_similar_apps = menu.findItem(R.id.nav_similar_apps);
        MenuItem nav_xray_app = menu.findItem(R.id.nav_xray_app);
        MenuItem nav_ecg_app = menu.findItem(R.id.nav_ecg_app);


        // The mask keeps only the night-mode bits of uiMode, so the comparison below ignores the
        // other UI mode flags.
        int nightModeFlags = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;

        if (nightModeFlags == Configuration.UI_MODE_NIGHT_YES) {
            MenuItem nav_contact_us = menu.findItem(R.id.nav_contact_us);
            // Only these two titles are recoloured, by wrapping their text in a colour span so
            // they stay readable on the dark or light drawer background.
            changeMenuItemTextColor(nav_contact_us,Color.WHITE);
            changeMenuItemTextColor(nav_similar_apps,Color.WHITE);
        }else{
            MenuItem nav_contact_us = menu.findItem(R.id.nav_contact_us);
            changeMenuItemTextColor(nav_contact_us,Color.BLACK);
            changeMenuItemTextColor(nav_similar_apps,Color.BLACK);
        }
        // Collecting tokens makes sense only for users who haven't bought premium and only if at
        // least one token source (rewarded ads or referrals) is turned on.
        if(GetPurchased()==false&&(FndConfig.ADMOB_REWARDS==true||FndConfig.REFERRAL_PROGRAM==true)){
            nav_collect_tokens.setVisible(true);
        }else{
            nav_collect_tokens.setVisible(false);
        }
        // An empty URL in FndConfig hides the matching link item; any non-empty value shows it.
        if(FndConfig.WEBSITE_URL.length()>0){
            nav_visit_website.setVisible(true);
        }else{
            nav_visit_website.setVisible(false);
        }
        if(FndConfig.WHATSAPP_URL.length()>0){
            nav_join_whatsapp.setVisible(true);
        }else{
            nav_join_whatsapp.setVisible(false);
        }
        if(FndConfig.YOUTUBE_URL.length()>0){
            nav_join_youtube.setVisible(true);
        }else{
            nav_join_youtube.setVisible(false);
        }
        // The similar-apps group and the explore-apps item swap: exactly one of them is visible,
        // depending on whether either sister-app URL is set.
        if(FndConfig.XRAY_APP_URL.length()>0||FndConfig.ECG_APP_URL.length()>0){
            nav_similar_apps.setVisible(true);
            nav_explore_apps.setVisible(false);
        }else{
            nav_similar_apps.setVisible(false);
            nav_explore_apps.setVisible(true);
        }
        if(FndConfig.XRAY_APP_URL.length()>0){
            nav_xray_app.setVisible(true);
        }else{
            nav_xray_app.setVisible(false);
        }
        if(FndConfig.ECG_APP_URL.length()>0){
            nav_ecg_app.setVisible(true);
        }else{
            nav_ecg_app.setVisible(false);
        }
        imgMenu = findViewById(R.id.imgMenu);
        imgMenu.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Opens the drawer from the left edge, the side that onNavigationItemSelected
                // closes with GravityCompat.START.
                drawer.openDrawer(Gravity.LEFT);
            }
        });

        hView = navigationView.getHeaderView(0);
        txtName = hView.findViewById(R.id.txtName);
        txtEmail = hView.findViewById(R.id.txtEmail);
        imgProfile = hView.findViewById(R.id.imgProfile);
        // Disk caching is turned off, so a new picture at the same URI is fetched again rather
        // than served stale; the bundled placeholder shows while loading.
        Glide.with(this).load(Uri.parse(GetProfilePic())).diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.fnd_profile).into(imgProfile);

        // Fills the drawer header from the locally stored registration.
        FndUser user = regDAO.GetUser();
        txtName.setText(user.GetName());
        txtEmail.setText(user.GetEmail());

        // Connects billing first so that ShowIAPDialog finds a ready client, then starts loading a
        // rewarded ad in the background.
        Init_IAP();
        LoadRewardAd();
        imgTheme = findViewById(R.id.imgTheme);
        // Read once here; the listener always asks for the opposite of the mode the activity was
        // created in.
        int currentNightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        imgTheme.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(currentNightMode==Configuration.UI_MODE_NIGHT_YES){
                    ToggleTheme(false);
                }else{
                    ToggleTheme(true);
                }
            }
        });

        // The flag is a static field of FndConfig, so when the activity is recreated (for example
        // on rotation) this block is skipped once it has run. The else-if chain gives priority:
        // premium activation, then resolution, then custom message, then rating.
        if(FndConfig.MAIN_LOADED==false){
            SetLogin();
            // Offered once the token count reaches the threshold, e.g. 50 tokens against a
            // threshold of 50, and only to users without premium.
            if(GetPremium()==false&&FndConfig.CURRENT_TOKENS>=FndConfig.FREE_PREMIUM_TOKENS){
                ShowActivatePremiumDialog();
            }else if(FndConfig.RESOLUTION!=null){
                ShowResolutionDialog(FndConfig.RESOLUTION);
            }else if(FndConfig.CUSTOM_MESSAGE!=null){
                ShowCustomDialog();
            }else if((GetRateLogins()%FndConfig.LOGINS_FOR_RATE_APP==0)&&IsRated()==false){
                RateApp("GOOGLE");
            }
            // Set after the prompt decision, so exactly one pass through the chain happens per
            // process.
            FndConfig.MAIN_LOADED = true;
        }
        // Subclasses put back their fragment content whether or not a startup prompt was shown.
        RestoreFragments();
    }

    /**
     * "NAVIGATOR" (the drawer's rate item) always uses the app's own smiley dialog. Any other mode
     * uses the Play in-app review when GOOGLE_REVIEW_ENABLED is set, and the smiley dialog
     * otherwise.
     */
    private void RateApp(String mode) {
        if(mode.equals("NAVIGATOR"))
            ShowRatingDialog();
        else if(FndConfig.GOOGLE_REVIEW_ENABLED==true)
            ShowInAppRatingDialog();
        else
            ShowRatingDialog();
    }

    /**
     * Wraps the title in a SpannableString and spans a ForegroundColorSpan over its whole length,
     * from 0 to length(), so the drawer draws it in the given colour.
     */
    private void changeMenuItemTextColor(MenuItem item, int color) {
        SpannableString spanString = new SpannableString(item.getTitle());
        spanString.setSpan(new ForegroundColorSpan(color), 0, spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        item.setTitle(spanString);
    }
    /**
     * Toggles between two one-shot GIFs. true with reseted true plays the search GIF once and
     * clears reseted; false plays the back GIF and sets reseted again. A request that arrives
     * while a GIF is still running is dropped, and true after true does nothing, so the two always
     * alternate.
     */
    private void AnimateSearch(boolean value){
        if(reseted&&value){
            if(!gifDrawable.isRunning()) {
                gifImageView.setImageResource(R.drawable.search_gif);
                gifDrawable = (GifDrawable)gifImageView.getDrawable();
                // A loop count of 1 plays the animation once and stops on its last frame, so the
                // icon stays in its end state.
                gifDrawable.setLoopCount(1);
                gifDrawable.start();
                reseted = false;
            }
        }else if((!value)&&(!gifDrawable.isRunning())){
            gifImageView.setImageResource(R.drawable.back_gif);
            gifDrawable = (GifDrawable)gifImageView.getDrawable();
            gifDrawable.setLoopCount(1);
            gifDrawable.start();
            reseted = true;
        }
    }
    /**
     * Shows the server's answer to a feedback the user sent earlier. It can't be cancelled with
     * back or an outside touch, so it only closes through its buttons or its close icon.
     */
    private void ShowResolutionDialog(FndResolution resolution){
        resolutionDialog= new Dialog(this,R.style.fnd_FullHeightDialog);
        resolutionDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        resolutionDialog.setCancelable(false);
        resolutionDialog.setCanceledOnTouchOutside(false);
        resolutionDialog.setContentView(R.layout.fnd_dlg_resolution_layout);
        resolutionDialog.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));

        // On phones the dialog takes 90% of the screen width, e.g. 972 px on a 1080 px display,
        // height wraps its content and it is centred; tablets keep the width from the dialog
        // style.
        if(isTablet==false) {
            final Window window = resolutionDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
                wlp.width = width;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.gravity = Gravity.CENTER;
                window.setAttributes(wlp);
            }
        }

        ImageView imgClose = resolutionDialog.findViewById(R.id.imgClose);
        TextView txtId = resolutionDialog.findViewById(R.id.txtId);
        TextView txtSubject = resolutionDialog.findViewById(R.id.txtSubject);
        TextView txtMessage = resolutionDialog.findViewById(R.id.txtMessage);
        TextView txtResolution = resolutionDialog.findViewById(R.id.txtResolution);
        LinearLayout layoutResolve1 = resolutionDialog.findViewById(R.id.layout_Resolve1);
        LinearLayout layoutResolve2 = resolutionDialog.findViewById(R.id.layout_Resolve2);

        final Button btnClose = resolutionDialog.findViewById(R.id.fnd_btnClose);
        final Button btnSend = resolutionDialog.findViewById(R.id.fnd_btnSend);
        final Button btnRate = resolutionDialog.findViewById(R.id.fnd_btnRate);


        // The id is turned into text here and read back from the view for the acknowledgement
        // below.
        txtId.setText(String.valueOf(resolution.GetId()));
        txtSubject.setText(resolution.GetSubject());
        txtMessage.setText(resolution.GetMessage());
        txtResolution.setText(resolution.GetResolution());

        // Acknowledged as soon as the dialog is built. This also clears FndConfig.RESOLUTION, so
        // the dialog won't come back on a later pass.
        AcknowledgeResolution(txtId.getText().toString());

        // A resolved value of 1 shows the second layout and the close icon. Any other value shows
        // the first layout with no close icon, so the user must choose one of its buttons.
        if(resolution.GetResolved()==1){
            layoutResolve1.setVisibility(View.GONE);
            layoutResolve2.setVisibility(View.VISIBLE);
            imgClose.setVisibility(View.VISIBLE);
        }else {
            layoutResolve1.setVisibility(View.VISIBLE);
            layoutResolve2.setVisibility(View.GONE);
            imgClose.setVisibility(View.GONE);
        }

        // Opens the contact dialog first and then closes this one, so the user can send a
        // follow-up about the same matter.
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowContactUsDialog();
                if(resolutionDialog.isShowing()){
                    resolutionDialog.dismiss();
                }
            }
        });
        imgClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(resolutionDialog.isShowing()){
                    resolutionDialog.dismiss();
                }
            }
        });
        btnClose.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(resolutionDialog.isShowing()){
                    resolutionDialog.dismiss();
                }
            }
        });
        btnRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
               // Opens the store page and marks the app as rated before this dialog closes.
               RateAtGooglePlay();
                if(resolutionDialog.isShowing()){
                    resolutionDialog.dismiss();
                }
            }
        });

        resolutionDialog.show();
    }

    /**
     * Clears the pending resolution before the network call, so it is considered handled even if
     * the request fails. The server is told under the method name "ACK_FEEDBACK", which
     * onInvokeSuccess passes on to the superclass.
     */
    private void AcknowledgeResolution(String id) {
        FndConfig.RESOLUTION = null;
        Map<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("id", id);
        InvokeServer("ACK_FEEDBACK", FndConfig.URL_GET_INFO, valueMap);
    }

    protected abstract void LoadHomeFragment();

    /**
     * Replaces whatever is in frame_layout with the given fragment, using a fade. The transaction
     * is posted to mHandler rather than committed at once, so it runs after the current callback,
     * such as a drawer click, has returned.
     */
    protected void LoadFragment(Fragment Fragment){
        Runnable run = new Runnable() {
            @Override
            public void run() {
                FragmentManager fragmentManager = getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                transaction.setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out);
                transaction.replace(R.id.frame_layout, Fragment);
                // commit() schedules the change asynchronously. Committing after the activity has
                // saved its state throws IllegalStateException.
                transaction.commit();
            }
        };
        mHandler.post(run);
    }
    protected abstract void LoadFavouritesFragment();
    /**
     * Returns the fragment currently in frame_layout, or null when none has been added yet.
     */
    protected Fragment Get(){
        return getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }
    protected abstract void Query(String query);
    /**
     * With the theme enabled the toggle icon shows and the header uses the tab colour; otherwise
     * the icon is removed from the layout (GONE) and the header takes the plain header colour.
     */
    protected void EnableTheme(Boolean enable){
        if(enable){
            imgTheme.setVisibility(View.VISIBLE);
            layoutMainHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.app_tab_bg));
        }else{
            imgTheme.setVisibility(View.GONE);
            layoutMainHeader.setBackgroundColor(ContextCompat.getColor(this, R.color.app_tab_header));
        }
    }

    /**
     * Builds the billing client with this activity as the purchase listener and starts connecting.
     * The setup result is not acted on: every branch of the switch just breaks, and a disconnect
     * is only logged.
     */
    public void Init_IAP()
    {
        // enablePendingPurchases must be called before build(); otherwise the Billing library
        // refuses to create the client.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        final BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                switch(billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        break;
                    case BillingClient.BillingResponseCode.OK:
                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.e(TAG, "onBillingServiceDisconnected");
            }
        };
        billingClient.startConnection(listener);

    }

    /**
     * Buys the given product id; it is a thin entry point used by the custom message's premium
     * button.
     */
    protected void BuySpecificIAP(String IAP) {
        BuyPremium(IAP);
    }
    /**
     * Builds and connects a new client each time. Once setup reports OK it queries the details of
     * the single in-app product SKU_ID and launches the Play purchase sheet for it. The outcome
     * comes back later through onPurchasesUpdated, not through this method.
     */
    protected void BuyPremium(String SKU_ID) {
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        final BillingClientStateListener listener = new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                switch(billingResult.getResponseCode()) {
                    case BillingClient.BillingResponseCode.BILLING_UNAVAILABLE:
                        break;
                    case BillingClient.BillingResponseCode.OK:
                        if (billingClient.isReady()) {
                            // The query names exactly one product, of type INAPP (a one-time
                            // product, not a subscription).
                            QueryProductDetailsParams queryProductDetailsParams =
                                    QueryProductDetailsParams.newBuilder()
                                            .setProductList(
                                                    ImmutableList.of(
                                                            QueryProductDetailsParams.Product.newBuilder()
                                                                    .setProductId(SKU_ID)
                                                                    .setProductType(BillingClient.ProductType.INAPP)
                                                                    .build()))
                                            .build();

                            billingClient.queryProductDetailsAsync(
                                    queryProductDetailsParams,
                                    new ProductDetailsResponseListener() {
                                        public void onProductDetailsResponse(BillingResult billingResult,
                                                                             List<ProductDetails> productDetailsList) {
                                            // On a non-OK response the list from an earlier query
                                            // is kept, and the loop below searches that list.
                                            if ((billingResult.getResponseCode()==BillingClient.BillingResponseCode.OK))
                                                mProductDetailsLst = productDetailsList;

                                            // Process the result.

                                            for(ProductDetails productDetails: mProductDetailsLst){
                                                // Launches the flow for the first product whose id
                                                // matches and then stops; if none matches, nothing
                                                // happens and no message is shown.
                                                if(SKU_ID.equals(productDetails.getProductId())){
                                                    ImmutableList productDetailsParamsList =
                                                            ImmutableList.of(
                                                                    BillingFlowParams.ProductDetailsParams.newBuilder()
                                                                            // retrieve a value for "productDetails" by calling queryProductDetailsAsync()
                                                                            .setProductDetails(productDetails)
                                                                            .build());

                                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                                            .setProductDetailsParamsList(productDetailsParamsList)
                                                            .build();
                                                    // Opens the Play purchase sheet over this activity;
                                                    // the result is delivered to onPurchasesUpdated.
                                                    billingClient.launchBillingFlow(FndMainActivity.this, billingFlowParams);
                                                    break;
                                                }

                                            }

                                        }
                                    }
                            );
                        }
                        else {
                            // Setup reported OK but the client isn't ready, so the user is told
                            // that the purchase could not start.
                            ShowToast(getResources().getString(R.string.fnd_purchase_initFailed), R.drawable.fnd_error_black);
                        }

                        break;
                    default:
                        break;
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A dropped connection also counts as a failed start; no reconnect is attempted.
                ShowToast(getResources().getString(R.string.fnd_purchase_initFailed), R.drawable.fnd_error_black);
                Log.e(TAG, "onBillingServiceDisconnected");
            }
        };
        billingClient.startConnection(listener);
    }


    /**
     * Purchases are handled only when the result is OK and a list is present; a cancel by the user
     * or an error code does nothing here.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        }
    }
    /**
     * The acknowledgement result is not used; handlePurchase passes this activity as the listener
     * only because acknowledgePurchase needs one.
     */
    @Override
    public void onAcknowledgePurchaseResponse(BillingResult billingResult) {

    }
    /**
     * Acts only on PURCHASED; a pending purchase is skipped here. Order: register with the server,
     * mark premium locally, then acknowledge the purchase with Play if it has not been
     * acknowledged already.
     */
    private void handlePurchase(Purchase purchase) {

        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

            RegisterPurchase(purchase);
            // Grant entitlement to the user.
            SetPurchased(true);
            // Acknowledge the purchase if it hasn't already been acknowledged.
            if (!purchase.isAcknowledged()) {
                // The purchase token identifies this purchase to Play for the acknowledgement.
                AcknowledgePurchaseParams acknowledgePurchaseParams =
                        AcknowledgePurchaseParams.newBuilder()
                                .setPurchaseToken(purchase.getPurchaseToken())
                                .build();
                billingClient.acknowledgePurchase(acknowledgePurchaseParams, FndMainActivity.this);
            }

        }
    }
    /**
     * Sends the purchase details and the device details to the server under "REGISTER_PURCHASE".
     * On success the onInvoke* handlers restart at the splash screen; on any failure they show a
     * purchase error.
     */
    private void RegisterPurchase(Purchase purchaseResult){
        Map<String, String> valueMap = new HashMap<String, String>();

        // Only the first product id is sent, which fits the single-product purchases that
        // BuyPremium starts.
        String sku = purchaseResult.getSkus().get(0);
        String packageName = purchaseResult.getPackageName();
        String orderId = purchaseResult.getOrderId();
        String token = purchaseResult.getPurchaseToken();
        String signature = purchaseResult.getSignature();

        valueMap.put("sku", sku);
        valueMap.put("package", packageName);
        valueMap.put("order_id", orderId);
        valueMap.put("token", token);
        valueMap.put("signature", signature);
        valueMap.put("device", GetDeviceName());
        valueMap.put("version", GetAppVersion());
        valueMap.put("os", Build.VERSION.RELEASE);
        InvokeServer("REGISTER_PURCHASE", FndConfig.URL_GET_INFO, valueMap);
    }

    /**
     * Shows token progress toward free premium and lets the user trade the tokens in. Pressing Yes
     * asks the server to activate; the "ACTIVATE_FREE_PREMIUM" reply closes the dialog and
     * restarts the app at the splash screen.
     */
    protected void ShowActivatePremiumDialog() {
        activatePremiumDialog= new Dialog(this,R.style.fnd_FullHeightDialog);
        activatePremiumDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        activatePremiumDialog.setCancelable(true);
        activatePremiumDialog.setCanceledOnTouchOutside(true);
        activatePremiumDialog.setContentView(R.layout.fnd_dlg_activate_premium);
        activatePremiumDialog.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));

        if(isTablet==false) {
            final Window window = activatePremiumDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
                wlp.width = width;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.gravity = Gravity.CENTER;
                window.setAttributes(wlp);
            }
        }

        TextView txtTopic = activatePremiumDialog.findViewById(R.id.txtTopic);
        TextView txtTokens = activatePremiumDialog.findViewById(R.id.txtTokens);
        TextView txtTokenDesc= activatePremiumDialog.findViewById(R.id.txtTokenDesc);
        final ProgressBar progressBar = activatePremiumDialog.findViewById(R.id.progressBar);

        // Each string is filled from FndConfig values: the token threshold, the tokens earned
        // against that threshold, and how many premium days the threshold buys.
        txtTopic.setText(getResources().getString(R.string.fnd_50_tokens_earned, FndConfig.FREE_PREMIUM_TOKENS));
        txtTokens.setText(getResources().getString(R.string.fnd_tokens, FndConfig.CURRENT_TOKENS, FndConfig.FREE_PREMIUM_TOKENS));
        txtTokenDesc.setText(getResources().getString(R.string.fnd_token_desc, FndConfig.FREE_PREMIUM_TOKENS, FndConfig.FREE_PREMIUM_DAYS));

        // Progress stops at the threshold and turns gold once it is reached, e.g. 60 tokens
        // against 50 shows 50. Below the threshold the raw count is shown.
        if(FndConfig.CURRENT_TOKENS>=FndConfig.FREE_PREMIUM_TOKENS){
            progressBar.setProgress(FndConfig.FREE_PREMIUM_TOKENS);
            progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this,R.color.fnd_gold)));

        }else {
            progressBar.setProgress(FndConfig.CURRENT_TOKENS);
        }

        final Button btnYes = activatePremiumDialog.findViewById(R.id.fnd_btnYes);
        final Button btnNo = activatePremiumDialog.findViewById(R.id.fnd_btnNo);

        btnYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                Map<String, String> valueMap = new HashMap<String, String>();
                // No parameters are sent. The server decides on its own whether the user
                // qualifies, and the dialog stays open until the reply arrives.
                InvokeServer("ACTIVATE_FREE_PREMIUM", FndConfig.URL_GET_INFO, valueMap);
            }
        });
        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(activatePremiumDialog.isShowing()){
                    activatePremiumDialog.dismiss();
                }
            }
        });
        // An activity that is finishing may not show a dialog: it would fail or leak its window.
        if(!isFinishing())
            activatePremiumDialog.show();
    }
    /**
     * Shows the token balance and the ways to earn more: watching a rewarded ad or inviting
     * friends. Each way appears only if it is enabled in FndConfig.
     */
    protected void ShowCollectTokenDialog() {
        tokenDialog= new Dialog(this,R.style.fnd_FullHeightDialog);
        tokenDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        tokenDialog.setCancelable(true);
        tokenDialog.setCanceledOnTouchOutside(true);
        tokenDialog.setContentView(R.layout.fnd_dlg_token_layout);
        tokenDialog.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));

        if(isTablet==false) {
            final Window window = tokenDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
                wlp.width = width;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.gravity = Gravity.CENTER;
                window.setAttributes(wlp);
            }
        }
        final TextView txtTokens = tokenDialog.findViewById(R.id.txtTokens);
        final TextView txtRewardTitle = tokenDialog.findViewById(R.id.txtRewardTitle);
        final TextView txtInviteTitle= tokenDialog.findViewById(R.id.txtInviteTitle);
        final TextView txtTokenDesc= tokenDialog.findViewById(R.id.txtTokenDesc);
        final ProgressBar progressBar = tokenDialog.findViewById(R.id.progressBar);
        if(FndConfig.CURRENT_TOKENS>=FndConfig.FREE_PREMIUM_TOKENS){
            progressBar.setProgress(FndConfig.FREE_PREMIUM_TOKENS);
            progressBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(this,R.color.fnd_gold)));
        }else {
            progressBar.setProgress(FndConfig.CURRENT_TOKENS);
        }
        txtTokens.setText(getResources().getString(R.string.fnd_tokens, FndConfig.CURRENT_TOKENS, FndConfig.FREE_PREMIUM_TOKENS));
        txtTokenDesc.setText(getResources().getString(R.string.fnd_token_desc, FndConfig.FREE_PREMIUM_TOKENS, FndConfig.FREE_PREMIUM_DAYS));
        progressBar.setProgress(FndConfig.CURRENT_TOKENS);
        txtRewardTitle.setText(getResources().getString(R.string.fnd_watch_ad_title, FndConfig.REWARD_AD_TOKENS));
        txtInviteTitle.setText(getResources().getString(R.string.fnd_invite_friends_title, FndConfig.REWARD_REFERRER_TOKENS));
        final TextView txtReferralCount = tokenDialog.findViewById(R.id.txtreferralcount);

        final TextView txtPremiumTitle = tokenDialog.findViewById(R.id.txtPremiumTitle);

        final LinearLayout layoutWatchAd = tokenDialog.findViewById(R.id.layoutWatchAd);
        final LinearLayout layoutInvite = tokenDialog.findViewById(R.id.layoutInvite);

        final Button btnWatchAd = tokenDialog.findViewById(R.id.fnd_btnWatchAd);
        final Button btnInvite = tokenDialog.findViewById(R.id.fnd_btnInvite);

        // LOAD_REWARD_AD turns the watch button on or off. onInvokeSuccess clears the flag after a
        // reward is logged, so another ad can't be watched until something sets it again.
        if(FndConfig.LOAD_REWARD_AD==true){
            btnWatchAd.setEnabled(true);
            btnWatchAd.setBackgroundResource(R.drawable.fnd_button);
            btnWatchAd.setTextColor(ContextCompat.getColor(this,R.color.fnd_button_fontcolor));
        }
        else {
            btnWatchAd.setEnabled(false);
            btnWatchAd.setBackgroundResource(R.drawable.fnd_button_disable);
            btnWatchAd.setTextColor(ContextCompat.getColor(this,R.color.fnd_button_disable_fontcolor));
        }
        if(FndConfig.ADMOB_REWARDS){
            layoutWatchAd.setVisibility(View.VISIBLE);
        }else{
            layoutWatchAd.setVisibility(View.GONE);
        }
        if(FndConfig.REFERRAL_PROGRAM){
            layoutInvite.setVisibility(View.VISIBLE);
            // The referral line shows how many people the user has referred so far.
            txtReferralCount.setText(getResources().getString(R.string.fnd_refer_count,FndConfig.REFERRER_COUNT));
        }
        else {
            layoutInvite.setVisibility(View.GONE);
        }
        btnWatchAd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The variant without parameters: after a rewarded view it logs the reward with
                // the server to earn tokens rather than unlocking content.
                ShowRewardAd();
            }
        });
        btnInvite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ShareLink();
            }
        });
        if(!isFinishing())
            tokenDialog.show();
    }

    /**
     * Shows the premium offers, but only when the current billing client is connected; otherwise
     * the call does nothing at all. params describes the content to open after a rewarded ad and
     * is null when the dialog comes from the drawer.
     */
    protected void ShowIAPDialog(Map<String, String> params) {
        if(billingClient.isReady()) {
            iapDialog = new Dialog(this, R.style.fnd_FullHeightDialog);
            iapDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            iapDialog.setCancelable(true);
            iapDialog.setCanceledOnTouchOutside(true);
            iapDialog.setContentView(R.layout.fnd_dlg_iap_layout);
            iapDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            if (isTablet == false) {
                final Window window = iapDialog.getWindow();
                if (window != null) {
                    WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                    wlp.copyFrom(window.getAttributes());
                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
                    wlp.width = width;
                    wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    wlp.gravity = Gravity.CENTER;
                    window.setAttributes(wlp);
                }
            }
            final TextView txtReferralCount = iapDialog.findViewById(R.id.txtreferralcount);
            final TextView txtPremiumTitle = iapDialog.findViewById(R.id.txtPremiumTitle);

            final LinearLayout layoutPromo = iapDialog.findViewById(R.id.layoutPromo);
            final LinearLayout layoutWatchAd = iapDialog.findViewById(R.id.layoutWatchAd);
            final LinearLayout layoutBuyPremium = iapDialog.findViewById(R.id.layoutBuyPremium);
            final LinearLayout layoutInvite = iapDialog.findViewById(R.id.layoutInvite);
            final LinearLayout layoutVideo = iapDialog.findViewById(R.id.layoutVideo);
            final Button btnValidate = iapDialog.findViewById(R.id.fnd_btnValidate);

            final Button btnWatchAd = iapDialog.findViewById(R.id.fnd_btnWatchAd);
            final Button btnPremium = iapDialog.findViewById(R.id.fnd_btnPremium);
            final Button btnInvite = iapDialog.findViewById(R.id.fnd_btnInvite);
            final Button btnCreate = iapDialog.findViewById(R.id.fnd_btnCreate);
            final EditText etxtPromo = iapDialog.findViewById(R.id.etxtPromo);
            // Fills in the promo code saved earlier, so the user can validate it again.
            etxtPromo.setText(GetPromoCode());

            // The hint is removed while the field has focus and put back when focus leaves.
            etxtPromo.setOnFocusChangeListener(new OnFocusChangeListener() {
                @Override
                public void onFocusChange(View view, boolean focused) {
                    if (focused) {
                        etxtPromo.setHint("");
                    } else {
                        etxtPromo.setHint(getResources().getString(R.string.fnd_promo_hint));
                    }
                }
            });
            etxtPromo.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                }

                // Only the button's look changes with the text: enabled styling when there is
                // text, disabled styling when the field is empty. The click listener itself is
                // always attached.
                @Override
                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                    if (etxtPromo.getText().toString().length() > 0) {
                        btnValidate.setBackgroundResource(R.drawable.fnd_button);
                        btnValidate.setTextColor(ContextCompat.getColor(FndMainActivity.this, R.color.fnd_button_fontcolor));
                    } else {
                        btnValidate.setBackgroundResource(R.drawable.fnd_button_disable);
                        btnValidate.setTextColor(ContextCompat.getColor(FndMainActivity.this, R.color.fnd_button_disable_fontcolor));
                    }
                }

                @Override
                public void afterTextChanged(Editable editable) {

                }
            });

            if (FndConfig.VIDEO_PROGRAM) {
                layoutVideo.setVisibility(View.VISIBLE);
            } else {
                layoutVideo.setVisibility(View.GONE);
            }
            // In this dialog the promo section always shows, while the watch-ad and invite
            // sections are always hidden; only the video section follows its FndConfig flag.
            layoutPromo.setVisibility(View.VISIBLE);
            layoutWatchAd.setVisibility(View.GONE);
            layoutInvite.setVisibility(View.GONE);
            txtPremiumTitle.setText(getResources().getString(R.string.fnd_buy_premium));
            btnValidate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Sends the typed text as is. The "VALIDATE_PROMOCODE" reply decides between
                    // restarting with the code and clearing it.
                    ValidatePromoCode(etxtPromo.getText().toString());
                }
            });
            btnWatchAd.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The params variant: a completed ad opens the content described by params
                    // through LoadPremiumActivity.
                    ShowRewardAd(params);
                }
            });
            btnPremium.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Buys the standard premium product id from FndConfig.
                    BuyPremium(FndConfig.PURCHASE_IAP);
                }
            });
            btnInvite.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareLink();
                }
            });
            btnCreate.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens a fixed web page in whatever app handles ACTION_VIEW; if none does,
                    // startActivity throws ActivityNotFoundException.
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("https://forms.example/request"));
                    startActivity(i);
                }
            });
            if (!isFinishing())
                iapDialog.show();
        }
    }

    /**
     * Loads an ad only for users without a purchase and only when rewarded ads are turned on in
     * FndConfig. Loading is asynchronous: mRewardAd is set on success and reset to null on
     * failure, so the show methods must check it first.
     */
    private void LoadRewardAd() {
        if(GetPurchased()==false&&FndConfig.ADMOB_REWARDS) {
            AdRequest adRequest = new AdRequest.Builder().build();
            RewardedAd.load(this, getString(R.string.admob_reward_ad),
                    adRequest, new RewardedAdLoadCallback() {
                        @Override
                        public void onAdFailedToLoad(@NonNull @org.jetbrains.annotations.NotNull LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            Log.d(TAG, "Failed :" + loadAdError.getMessage());
                            mRewardAd = null;
                        }

                        @Override
                        public void onAdLoaded(@NonNull @org.jetbrains.annotations.NotNull RewardedAd ad) {
                            super.onAdLoaded(ad);
                            Log.d(TAG, "reward ad loaded");
                            mRewardAd = ad;
                        }
                    });
        }
    }
    /**
     * Shows the ad if one is loaded. onUserEarnedReward sets earned; the dismissal callback later
     * sees it and logs the reward with the server under "LOG_REWARD_AD", whose reply adds the
     * tokens. A user who closes the ad early never sets earned, so nothing is logged.
     */
    private void ShowRewardAd(){
        if(mRewardAd!=null) {
            mRewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Log.d(TAG,"onAdClicked");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    Log.d(TAG,"onAdDismissedFullScreenContent");
                    // Set the ad reference to null so you don't show the ad a second time.
                    mRewardAd= null;
                    // A replacement is requested right away, so the next tap may find an ad ready.
                    LoadRewardAd();
                    if(earned==true){
                        // Cleared before the server call, so a second dismissal callback can't log
                        // the same reward twice.
                        earned = false;
                        Map<String, String> valueMap = new HashMap<String, String>();
                        InvokeServer("LOG_REWARD_AD", FndConfig.URL_GET_INFO, valueMap);

                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull @org.jetbrains.annotations.NotNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    Log.d(TAG,"onAdFailedToShowFullScreenContent :"+adError.getMessage());
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Log.d(TAG,"onAdImpression");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Log.d(TAG,"onAdShowedFullScreenContent");
                }
            });
            mRewardAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull @NotNull RewardItem rewardItem) {
                    // The reward can arrive while the ad is still on screen; the reference is
                    // dropped and a reload started here, and the server is told only later, when
                    // the ad is dismissed.
                    mRewardAd= null;
                    earned = true;
                    LoadRewardAd();
                }
            });
        }else{
            Log.d(TAG, "Reward ad not loaded yet");
            // No ad is loaded yet, or the last load failed, so the user gets an error message
            // instead.
            ShowToast(getResources().getString(R.string.fnd_no_reward_ad), R.drawable.fnd_error_black);
        }
    }
    /**
     * Works like the version without parameters, but the reward unlocks content: the purchase
     * dialog closes as soon as the reward is granted, and after the ad is dismissed
     * LoadPremiumActivity opens the content described by params.
     */
    private void ShowRewardAd(final Map<String, String> params){
        if(mRewardAd!=null) {
            mRewardAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdClicked() {
                    super.onAdClicked();
                    Log.d(TAG,"onAdClicked");
                }

                @Override
                public void onAdDismissedFullScreenContent() {
                    super.onAdDismissedFullScreenContent();
                    Log.d(TAG,"onAdDismissedFullScreenContent");
                    // Set the ad reference to null so you don't show the ad a second time.
                    mRewardAd= null;
                    LoadRewardAd();
                    if(earned==true){
                        earned = false;
                        // params are the ones captured when ShowIAPDialog set up its button, and
                        // are null when that dialog came from the drawer.
                        LoadPremiumActivity(params);
                    }
                }

                @Override
                public void onAdFailedToShowFullScreenContent(@NonNull @org.jetbrains.annotations.NotNull AdError adError) {
                    super.onAdFailedToShowFullScreenContent(adError);
                    Log.d(TAG,"onAdFailedToShowFullScreenContent :"+adError.getMessage());
                }

                @Override
                public void onAdImpression() {
                    super.onAdImpression();
                    Log.d(TAG,"onAdImpression");
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    super.onAdShowedFullScreenContent();
                    Log.d(TAG,"onAdShowedFullScreenContent");
                }
            });
            mRewardAd.show(this, new OnUserEarnedRewardListener() {
                @Override
                public void onUserEarnedReward(@NonNull @NotNull RewardItem rewardItem) {
                    mRewardAd= null;
                    earned = true;
                    LoadRewardAd();
                    // iapDialog must exist here, which holds because this variant is only reached
                    // from ShowIAPDialog's watch button.
                    if(iapDialog.isShowing()){
                        iapDialog.dismiss();
                    }
                    ShowToast(getResources().getString(R.string.fnd_item_unlocked), R.drawable.fnd_premium_black);
                }
            });
        }else{
            Log.d(TAG, "Reward ad not loaded yet");
            ShowToast(getResources().getString(R.string.fnd_no_reward_ad), R.drawable.fnd_error_black);
        }
    }
    /**
     * Subclasses open premium content from a map of values such as CASE_ID, SUBCASE_ID, POSITION
     * and SOURCE, as built by the custom message's explore button.
     */
    protected abstract void LoadPremiumActivity(Map<String, String> params);

    /**
     * Sends the code under "VALIDATE_PROMOCODE"; onInvokeSuccess reads "status" and "promocode"
     * from the reply.
     */
    private void ValidatePromoCode(String PromoCode){
        Map<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("promocode", PromoCode);
        InvokeServer("VALIDATE_PROMOCODE", FndConfig.URL_GET_INFO, valueMap);
    }

    /**
     * Seek bar positions 0, 1 and 2 map to sample sizes of 12, 14 and 16 sp with a small, medium
     * or large label. The dialog opens at the saved size.
     */
    protected void ShowChangeFontSizeDialog() {

        changeFontDialog= new Dialog(this,R.style.fnd_FullHeightDialog);
        changeFontDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        changeFontDialog.setCancelable(true);
        changeFontDialog.setCanceledOnTouchOutside(true);
        changeFontDialog.setContentView(R.layout.fnd_dlg_changefont_layout);
        changeFontDialog.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));

        if(isTablet==false) {
            final Window window = changeFontDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
                wlp.width = width;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.gravity = Gravity.CENTER;
                window.setAttributes(wlp);
            }
        }


        final Button btnOk = changeFontDialog.findViewById(R.id.fnd_btnOk);
        final SeekBar seekBar = changeFontDialog.findViewById(R.id.seekbar_fontsize);
        final TextView txtSampleText = changeFontDialog.findViewById(R.id.txtSampleText);
        final TextView txtSize = changeFontDialog.findViewById(R.id.txtSize);

        seekBar.setProgress(GetFontSize());
        // A saved value outside 0–2 leaves the sample at its layout size and the label empty.
        switch (GetFontSize())
        {
            case 0: txtSampleText.setTextSize(12);  txtSize.setText(getResources().getString(R.string.fnd_textSize_small)); break;
            case 1: txtSampleText.setTextSize(14); txtSize.setText(getResources().getString(R.string.fnd_textSize_medium)); break;
            case 2: txtSampleText.setTextSize(16);  txtSize.setText(getResources().getString(R.string.fnd_textSize_large)); break;
        }
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int i, boolean b) {
                switch (i)
                {
                    case 0:
                        txtSampleText.setTextSize(12);
                        txtSize.setText(getResources().getString(R.string.fnd_textSize_small));
                        break;
                    case 1:
                        txtSampleText.setTextSize(14);
                        txtSize.setText(getResources().getString(R.string.fnd_textSize_medium));
                        break;
                    case 2:
                        txtSampleText.setTextSize(16);
                        txtSize.setText(getResources().getString(R.string.fnd_textSize_large));
                        break;
                }
                // Every move of the bar is saved at once, even before OK is pressed; OK only
                // closes the dialog.
                SetFontSize(i);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(changeFontDialog.isShowing()){
                    changeFontDialog.dismiss();
                }
            }
        });
        if(!isFinishing())
            changeFontDialog.show();
    }

    /**
     * Builds the language picker. Each language row has a layout, a flag image and a label, and
     * all three go to onClick. The view fields are reassigned on each call, so onClick always
     * compares against the dialog shown most recently.
     */
    protected void ShowChangeLanguageDialog() {
        ChangeLanguageDialog= new Dialog(this,R.style.fnd_FullHeightDialog);
        ChangeLanguageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        ChangeLanguageDialog.setCancelable(true);
        ChangeLanguageDialog.setCanceledOnTouchOutside(true);
        ChangeLanguageDialog.setContentView(R.layout.fnd_dlg_change_language);
        ChangeLanguageDialog.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));


        if(isTablet==false) {
            final Window window = ChangeLanguageDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
                wlp.width = width;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.gravity = Gravity.CENTER;
                window.setAttributes(wlp);
            }
        }


        txtTopic = ChangeLanguageDialog.findViewById(R.id.txtTopic);
        txtContent = ChangeLanguageDialog.findViewById(R.id.txtContent);

        fnd_btnChangeLanguage = ChangeLanguageDialog.findViewById(R.id.fnd_btnChangeLanguage);
        fnd_btnChangeLanguage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Saves the chosen code, updates the running config and resets the client hash,
                // then relaunches the splash screen so that the app reloads its state in the new
                // language.
                SetDefaultLanguage(temp_langcode);
                FndConfig.LANGUAGE_CODE = temp_langcode;
                ChangeLanguageDialog.dismiss();
                ResetClientHash();
                LaunchActivity(FndSplashActivity.class);
            }
        });

        layout_zh = ChangeLanguageDialog.findViewById(R.id.layout_zh);
        layout_en = ChangeLanguageDialog.findViewById(R.id.layout_en);
        layout_de = ChangeLanguageDialog.findViewById(R.id.layout_de);
        layout_pt = ChangeLanguageDialog.findViewById(R.id.layout_pt);
        layout_ru = ChangeLanguageDialog.findViewById(R.id.layout_ru);
        layout_es = ChangeLanguageDialog.findViewById(R.id.layout_es);
        layout_fr = ChangeLanguageDialog.findViewById(R.id.layout_fr);

        img_zh = ChangeLanguageDialog.findViewById(R.id.img_zh);
        img_en = ChangeLanguageDialog.findViewById(R.id.img_en);
        img_de = ChangeLanguageDialog.findViewById(R.id.img_de);
        img_pt = ChangeLanguageDialog.findViewById(R.id.img_pt);
        img_ru = ChangeLanguageDialog.findViewById(R.id.img_ru);
        img_es = ChangeLanguageDialog.findViewById(R.id.img_es);
        img_fr = ChangeLanguageDialog.findViewById(R.id.img_fr);

        txt_zh = ChangeLanguageDialog.findViewById(R.id.txt_zh);
        txt_en = ChangeLanguageDialog.findViewById(R.id.txt_en);
        txt_de = ChangeLanguageDialog.findViewById(R.id.txt_de);
        txt_pt = ChangeLanguageDialog.findViewById(R.id.txt_pt);
        txt_ru = ChangeLanguageDialog.findViewById(R.id.txt_ru);
        txt_es = ChangeLanguageDialog.findViewById(R.id.txt_es);
        txt_fr = ChangeLanguageDialog.findViewById(R.id.txt_fr);


        // Routing all three views of a row to this activity's onClick makes a tap on the flag, the
        // label or the row background select the same language.
        layout_zh.setOnClickListener(this);
        layout_en.setOnClickListener(this);
        layout_de.setOnClickListener(this);
        layout_pt.setOnClickListener(this);
        layout_ru.setOnClickListener(this);
        layout_es.setOnClickListener(this);
        layout_fr.setOnClickListener(this);

        img_zh.setOnClickListener(this);
        img_en.setOnClickListener(this);
        img_de.setOnClickListener(this);
        img_pt.setOnClickListener(this);
        img_ru.setOnClickListener(this);
        img_es.setOnClickListener(this);
        img_fr.setOnClickListener(this);

        txt_zh.setOnClickListener(this);
        txt_en.setOnClickListener(this);
        txt_de.setOnClickListener(this);
        txt_pt.setOnClickListener(this);
        txt_ru.setOnClickListener(this);
        txt_es.setOnClickListener(this);
        txt_fr.setOnClickListener(this);

        // Marks the current language before the dialog appears, which also sets temp_langcode, so
        // pressing the button at once keeps the current language.
        SetLanguage(FndConfig.LANGUAGE_CODE);
        if(!isFinishing())
            ChangeLanguageDialog.show();
    }
    /**
     * Clears the highlight from every row, then highlights the chosen one. The title, caption and
     * button text are also shown in the chosen language, so the user reads the prompt in the
     * language they picked. An unknown code clears all rows and leaves the texts unchanged, but is
     * still stored in temp_langcode.
     */
    private void SetLanguage(String langCode) {
        temp_langcode = langCode;
        layout_ru.setBackgroundColor(Color.TRANSPARENT);
        layout_en.setBackgroundColor(Color.TRANSPARENT);
        layout_de.setBackgroundColor(Color.TRANSPARENT);
        layout_pt.setBackgroundColor(Color.TRANSPARENT);
        layout_zh.setBackgroundColor(Color.TRANSPARENT);
        layout_es.setBackgroundColor(Color.TRANSPARENT);
        layout_fr.setBackgroundColor(Color.TRANSPARENT);

        txt_ru.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_en.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_de.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_pt.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_zh.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_es.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));
        txt_fr.setTextColor(ContextCompat.getColor(this, R.color.fnd_blackwhite));

        switch (langCode) {
            case "ru":
                layout_ru.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_ru.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtTopic.setText(getResources().getString(R.string.fnd_select_language_ru));
                txtContent.setText(getResources().getString(R.string.fnd_login_caption_ru));
                fnd_btnChangeLanguage.setText(getResources().getString(R.string.fnd_btnChangeLanguage_ru));
                break;
            case "en":
                layout_en.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_en.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtTopic.setText(getResources().getString(R.string.fnd_select_language_en));
                txtContent.setText(getResources().getString(R.string.fnd_login_caption_en));
                fnd_btnChangeLanguage.setText(getResources().getString(R.string.fnd_btnChangeLanguage_en));
                break;
            case "de":
                layout_de.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_de.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtTopic.setText(getResources().getString(R.string.fnd_select_language_de));
                txtContent.setText(getResources().getString(R.string.fnd_login_caption_de));
                fnd_btnChangeLanguage.setText(getResources().getString(R.string.fnd_btnChangeLanguage_de));
                break;
            case "pt":
                layout_pt.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_pt.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtTopic.setText(getResources().getString(R.string.fnd_select_language_pt));
                txtContent.setText(getResources().getString(R.string.fnd_login_caption_pt));
                fnd_btnChangeLanguage.setText(getResources().getString(R.string.fnd_btnChangeLanguage_pt));
                break;
            case "zh":
                layout_zh.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_zh.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtTopic.setText(getResources().getString(R.string.fnd_select_language_zh));
                txtContent.setText(getResources().getString(R.string.fnd_login_caption_zh));
                fnd_btnChangeLanguage.setText(getResources().getString(R.string.fnd_btnChangeLanguage_zh));
                break;
            case "es":
                layout_es.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_es.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtTopic.setText(getResources().getString(R.string.fnd_select_language_es));
                txtContent.setText(getResources().getString(R.string.fnd_login_caption_es));
                fnd_btnChangeLanguage.setText(getResources().getString(R.string.fnd_btnChangeLanguage_es));
                break;
            case "fr":
                layout_fr.setBackgroundResource(R.drawable.fnd_rounded_selection);
                txt_fr.setTextColor(ContextCompat.getColor(this, R.color.fnd_language_selected));
                txtTopic.setText(getResources().getString(R.string.fnd_select_language_fr));
                txtContent.setText(getResources().getString(R.string.fnd_login_caption_fr));
                fnd_btnChangeLanguage.setText(getResources().getString(R.string.fnd_btnChangeLanguage_fr));
                break;

        }
    }

    /**
     * Feedback form. It is wider than the other dialogs: 95% of the screen width on phones, e.g.
     * 1026 px on a 1080 px display.
     */
    protected void ShowContactUsDialog() {
        contactusDialog= new Dialog(this,R.style.fnd_FullHeightDialog);
        contactusDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        contactusDialog.setCancelable(true);
        contactusDialog.setCanceledOnTouchOutside(true);
        contactusDialog.setContentView(R.layout.fnd_dlg_feedback_layout);
        contactusDialog.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));


        if(isTablet==false) {
            final Window window = contactusDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.95);
                wlp.width = width;
                wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                wlp.gravity = Gravity.CENTER;
                window.setAttributes(wlp);
            }
        }

        final EditText etxtSubject = contactusDialog.findViewById(R.id.etxtSubject);
        final EditText etxtMessage = contactusDialog.findViewById(R.id.etxtMessage);

        etxtSubject.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if (focused) {
                    etxtSubject.setHint("");
                } else {
                    etxtSubject.setHint(getResources().getString(R.string.fnd_hint_subject));
                }
            }
        });
        etxtMessage.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focused) {
                if(focused) {
                    etxtMessage.setHint("");
                }
                else{
                    etxtMessage.setHint(getResources().getString(R.string.fnd_hint_message));
                }
            }
        });


        final Button btnSend = contactusDialog.findViewById(R.id.fnd_btnSend);
        btnSend.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty subject falls back to the app name and version, e.g. "Name:1.2". The
                // message is required; if it is empty, the user gets a toast and nothing is sent.
                String SUBJECT = etxtSubject.getText().toString();
                if(SUBJECT.length()==0){
                    SUBJECT = getResources().getString(R.string.fnd_app_name)+":"+GetAppVersion();
                }
                if(etxtMessage.getText().toString().length()==0){
                    ShowToast(getResources().getString(R.string.fnd_feedback_required), R.drawable.fnd_error_black);
                }else{
                    SendFeedback(SUBJECT, etxtMessage.getText().toString());
                }
            }
        });
        final Button btnCancel = contactusDialog.findViewById(R.id.fnd_btnCancel);
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(contactusDialog.isShowing()){
                    contactusDialog.dismiss();
                }
            }
        });
        contactusDialog.show();
    }
    /**
     * Sends the feedback under "FEEDBACK". The success reply shows a thank-you and closes the
     * contact dialog; until then the dialog stays open.
     */
    private void SendFeedback(String subject, String message) {
        Map<String, String> valueMap = new HashMap<String, String>();
        valueMap.put("subject", subject);
        valueMap.put("message", message);
        valueMap.put("version", GetAppVersion());
        InvokeServer("FEEDBACK", FndConfig.URL_GET_INFO, valueMap);
    }

    /**
     * Opens the system share chooser with the app name as subject and a message built around
     * FndConfig.SHARE_LINK.
     */
    protected void ShareLink() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        String shareBody = getResources().getString(R.string.fnd_check_it_out, FndConfig.SHARE_LINK);
        share.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.fnd_app_name));
        share.putExtra(Intent.EXTRA_TEXT, shareBody);
        startActivity(Intent.createChooser(share, getResources().getString(R.string.fnd_sharing_options)));
    }

    /**
     * Asks the user to confirm deleting the account. It can't be cancelled by back or an outside
     * touch, so one of the two buttons must be used.
     */
    protected void ShowAccountDeleteDialog(){
        deleteAccountDialog= new Dialog(this,R.style.fnd_FullHeightDialog);
        deleteAccountDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deleteAccountDialog.setCancelable(false);
        deleteAccountDialog.setCanceledOnTouchOutside(false);
        deleteAccountDialog.setContentView(R.layout.fnd_dlg_delete_account_layout);
        deleteAccountDialog.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Button btnNo = deleteAccountDialog.findViewById(R.id.fnd_btnNo);
        Button btnYes = deleteAccountDialog.findViewById(R.id.fnd_btnYes);
        btnNo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (deleteAccountDialog.isShowing()) {
                    deleteAccountDialog.dismiss();
                }
            }
        });
        btnYes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowToast(getResources().getString(R.string.fnd_account_deleted), R.drawable.fnd_delete);
                // The local registration is cleared before going to the login screen. The SIGNOUT
                // extra tells that screen it was reached by signing out, and finish() removes this
                // screen from the back stack.
                regDAO.ClearRegistration();
                Intent intent = new Intent(FndMainActivity.this, FndLoginActivity.class);
                intent.putExtra("SIGNOUT", true);
                startActivity(intent);
                finish();

            }
        });

        deleteAccountDialog.show();
    }

    /**
     * The app's own rating dialog with a smiley scale. A good or great smiley sends the user to
     * Play; a lower one marks the app as rated and opens the feedback form. The Rate button does
     * nothing until a smiley is picked.
     */
    protected void ShowRatingDialog() {
        rateDialog= new Dialog(this,R.style.fnd_FullHeightDialog);
        rateDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        rateDialog.setCancelable(false);
        rateDialog.setCanceledOnTouchOutside(true);
        rateDialog.setContentView(R.layout.fnd_dlg_rate_layout);
        rateDialog.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));

        final Button fnd_btnRate = rateDialog.findViewById(R.id.fnd_btnRate);
        final SmileRating smileRating = rateDialog.findViewById(R.id.smile_rating);
        fnd_btnRate.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                int smiley = smileRating.getSelectedSmile();
                // A negative value means no smiley has been picked yet, so the click is ignored.
                if (smiley >= 0) {
                    if (smiley == SmileRating.GOOD || smiley == SmileRating.GREAT) {
                        ShowToast(getResources().getString(R.string.fnd_rate_us), R.drawable.fnd_googleplay_black);
                        RateAtGooglePlay();
                        if (rateDialog.isShowing()) {
                            rateDialog.dismiss();
                        }
                    } else {
                        // A low rating also counts as rated, so the login-count prompt in onCreate
                        // stops asking.
                        SetRated();
                        if (rateDialog.isShowing()) {
                            rateDialog.dismiss();
                        }
                        ShowContactUsDialog();
                    }
                }
            }
        });
        smileRating.setOnRatingSelectedListener(new SmileRating.OnRatingSelectedListener() {
            @Override
            public void onRatingSelected(int level, boolean reselected) {
                // Picking any smiley restyles Rate as enabled; the Rate button's own click
                // listener does the real check.
                fnd_btnRate.setBackgroundResource(R.drawable.fnd_button);
                fnd_btnRate.setTextColor(ContextCompat.getColor(FndMainActivity.this, R.color.fnd_button_fontcolor));
            }
        });
        final Button fnd_btnLater = rateDialog.findViewById(R.id.fnd_btnLater);
        fnd_btnLater.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Later resets the login counter and leaves the app not rated, so the prompt can
                // come again after more logins.
                ResetRatelogins();
                if (rateDialog.isShowing()) {
                    rateDialog.dismiss();
                }
            }
        });
        if(!isFinishing())
            rateDialog.show();
    }

    /**
     * Uses the Play In-App Review API: it requests a ReviewInfo, then launches the review flow
     * with it. If the request fails, nothing is shown and the app stays not rated.
     */
    private void ShowInAppRatingDialog() {
        ReviewManager manager = ReviewManagerFactory.create(this);
        Task<ReviewInfo> request = manager.requestReviewFlow();
        request.addOnCompleteListener(task -> {
            if (task.isSuccessful()) {
                // We got the ReviewInfo object
                ReviewInfo reviewInfo = task.getResult();
                Task<Void> flow = manager.launchReviewFlow(this, reviewInfo);
                // Marks the app as rated whenever the flow completes; the API does not report
                // whether the user actually left a review.
                flow.addOnCompleteListener(tsk -> SetRated());

            }
        });
    }

    /**
     * Shows server-defined HTML in a WebView. The dialog is only shown from onPageFinished, so it
     * appears after the content has loaded, and a loading error dismisses it. The buttons are
     * turned on one by one by flags on FndConfig.CUSTOM_MESSAGE.
     */
    protected void ShowCustomDialog() {
        customDialog= new Dialog(this,R.style.fnd_FullHeightDialog);
        customDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        customDialog.setCancelable(true);
        customDialog.setCanceledOnTouchOutside(true);
        customDialog.setContentView(R.layout.fnd_dlg_custom_message_layout);
        customDialog.getWindow().setBackgroundDrawable( new ColorDrawable(android.graphics.Color.TRANSPARENT));

            final Window window = customDialog.getWindow();
            if (window != null) {
                WindowManager.LayoutParams wlp = new WindowManager.LayoutParams();
                wlp.copyFrom(window.getAttributes());
                // Phones get 90% of the screen width; tablets let the content set the width.
                if(isTablet==false){
                    int width = (int) (getResources().getDisplayMetrics().widthPixels * 0.90);
                    wlp.width = width;
                }else{
                    wlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
                }
                // A height of 0 means wrap the content. A given height is used only if it is
                // smaller than the screen height: 800 px on a 1920 px display stays 800 px, while
                // 2400 px falls back to wrap.
                if(FndConfig.CUSTOM_MESSAGE.GetHeight()==0) {
                    wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                }else{
                    if(getResources().getDisplayMetrics().heightPixels>FndConfig.CUSTOM_MESSAGE.GetHeight()) {
                        wlp.height = FndConfig.CUSTOM_MESSAGE.GetHeight();
                    }else{
                        wlp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                    }
                }
                wlp.gravity = Gravity.CENTER;
                window.setAttributes(wlp);
            }

        final WebView webview = customDialog.findViewById(R.id.webview);
        webview.setLongClickable(false);
        // JavaScript is turned on so that scripts in the server's HTML can run.
        webview.getSettings().setJavaScriptEnabled(true);

        webview.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        // The long click is consumed so that text selection and the context menu don't appear.
        webview.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        webview.setLongClickable(false);
        webview.setWebViewClient(new WebViewClient() {
            // Returning true after loadUrl keeps followed links inside this WebView instead of
            // handing them to a browser.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;

            }


            @Override
            public void onPageFinished(WebView view, String url) {
                webview.setVisibility(View.VISIBLE);
                if(!isFinishing())
                    customDialog.show();
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                if(customDialog.isShowing()){
                    customDialog.dismiss();
                }
            }
        });


        if(FndConfig.CUSTOM_MESSAGE!=null) {
            // With a null base URL, relative links in the content have nothing to resolve against.
            // The charset is stated twice, in the MIME type and in the encoding, so the translated
            // text decodes as UTF-8.
            webview.loadDataWithBaseURL(null, FndConfig.GetTranslatedContent(FndConfig.CUSTOM_MESSAGE.GetContent()), "text/html; charset=utf-8", "utf-8", null);
        }


        final Button btnOk = customDialog.findViewById(R.id.fnd_cust_btnOk);
        final Button btnCancel = customDialog.findViewById(R.id.fnd_cust_btnCancel);
        final Button btnExploreCase = customDialog.findViewById(R.id.fnd_cust_btnExploreCase);
        final Button btnGoPremium = customDialog.findViewById(R.id.fnd_cust_btnGoPremium);
        final Button btnVisit = customDialog.findViewById(R.id.fnd_cust_btnVisit);
        final Button btnDownload = customDialog.findViewById(R.id.fnd_cust_btnDownload);
        final Button btnInvite = customDialog.findViewById(R.id.fnd_cust_btnInvite);


        if(FndConfig.CUSTOM_MESSAGE.GetOK()){
            btnOk.setVisibility(View.VISIBLE);
        }else{
            btnOk.setVisibility(View.GONE);
        }
        if(FndConfig.CUSTOM_MESSAGE.GetCancel()){
            btnCancel.setVisibility(View.VISIBLE);
        }else{
            btnCancel.setVisibility(View.GONE);
        }
        if(FndConfig.CUSTOM_MESSAGE.GetExplore()){
            btnExploreCase.setVisibility(View.VISIBLE);
        }else{
            btnExploreCase.setVisibility(View.GONE);
        }
        if(FndConfig.CUSTOM_MESSAGE.GetPremium()){
            btnGoPremium.setVisibility(View.VISIBLE);
        }else{
            btnGoPremium.setVisibility(View.GONE);
        }
        if(FndConfig.CUSTOM_MESSAGE.GetVisit()){
            btnVisit.setVisibility(View.VISIBLE);
        }else{
            btnVisit.setVisibility(View.GONE);
        }
        if(FndConfig.CUSTOM_MESSAGE.GetDownload()){
            btnDownload.setVisibility(View.VISIBLE);
        }else{
            btnDownload.setVisibility(View.GONE);
        }
        if(FndConfig.CUSTOM_MESSAGE.GetInvite()){
            btnInvite.setVisibility(View.VISIBLE);
        }else{
            btnInvite.setVisibility(View.GONE);
        }
        btnOk.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialog.isShowing()){
                    customDialog.dismiss();
                }
            }
        });
        btnCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialog.isShowing()){
                    customDialog.dismiss();
                }
            }
        });
        btnExploreCase.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialog.isShowing()){
                    customDialog.dismiss();
                }
                // The explore target packs two numbers into one: the hundreds and above give the
                // case, the last two digits the lesson. For example, 1203 gives CASE_ID 12 and
                // lesson 3, and the lesson also serves as POSITION.
                int LESSON_ID = FndConfig.CUSTOM_MESSAGE.GetCaseSubcaseId() % 100;
                int CASE_ID = FndConfig.CUSTOM_MESSAGE.GetCaseSubcaseId() / 100;
                Map<String, String> valueMap = new HashMap<String, String>();
                valueMap.put("CASE_ID", String.valueOf(CASE_ID));
                valueMap.put("SUBCASE_ID", String.valueOf(LESSON_ID));
                valueMap.put("POSITION", String.valueOf(LESSON_ID));
                // SOURCE "N" is passed on to LoadPremiumActivity with the other values.
                valueMap.put("SOURCE", "N");
                LoadPremiumActivity(valueMap);
            }
        });
        btnGoPremium.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialog.isShowing()){
                    customDialog.dismiss();
                }
                // Buys the product id named by the custom message rather than the default premium
                // product.
                BuySpecificIAP(FndConfig.CUSTOM_MESSAGE.GetIAP());
            }
        });
        btnVisit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialog.isShowing()){
                    customDialog.dismiss();
                }
                NavigateURL(FndConfig.CUSTOM_MESSAGE.GetURL());
            }
        });
        btnDownload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialog.isShowing()){
                    customDialog.dismiss();
                }
                NavigateURL(FndConfig.CUSTOM_MESSAGE.GetURL());
            }
        });
        btnInvite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(customDialog.isShowing()){
                    customDialog.dismiss();
                }
                ShareLink();
            }
        });
    }

    /**
     * First tries the market: URI, which opens the Play Store app; if no app handles it, falls
     * back to the https store page in a browser. The flags open the store outside this activity's
     * back stack. The app is marked rated as soon as the store is launched.
     */
    private void RateAtGooglePlay() {
        final String appPackageName = getResources().getString(R.string.fnd_package_name);
        Uri uri = Uri.parse("market://details?id=" + appPackageName);
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_MULTIPLE_TASK |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getResources().getString(R.string.fnd_package_name))));
        }
        SetRated();
    }

    /**
     * Handles successful server replies by the method name given to InvokeServer. Names not listed
     * here go to the superclass, so a new request type must add its case here or in FndActivity.
     */
    @Override
    protected void onInvokeSuccess(String METHOD, JSONObject jsonObject) throws JSONException {
        switch (METHOD) {
            case "ACTIVATE_FREE_PREMIUM":
                if(activatePremiumDialog.isShowing()) {
                    activatePremiumDialog.dismiss();
                }
                ShowToast(getResources().getString(R.string.fnd_free_premium_success, FndConfig.FREE_PREMIUM_DAYS), R.drawable.fnd_premium_black);
                // Resetting the client hash and relaunching the splash screen makes the app load
                // its state again with premium active.
                ResetClientHash();
                LaunchActivity(FndSplashActivity.class);
                break;
            case "LOG_REWARD_AD":
                if(tokenDialog.isShowing()){
                    tokenDialog.dismiss();
                }
                // Adds the reward to the local count, e.g. 40 + 10 = 50 tokens, and turns off the
                // watch button for the next time the token dialog opens.
                FndConfig.CURRENT_TOKENS+=FndConfig.REWARD_AD_TOKENS;
                FndConfig.LOAD_REWARD_AD = false;
                ShowToast( getResources().getString(R.string.fnd_reward_ad_toast, FndConfig.REWARD_AD_TOKENS),R.drawable.fnd_reward_ad);
                break;
            case "FEEDBACK":
                ShowToast(getResources().getString(R.string.fnd_feedback_success), R.drawable.fnd_feedback_black);
                if(contactusDialog.isShowing()){
                    contactusDialog.dismiss();
                }
                break;
            case "VALIDATE_PROMOCODE":
                // The reply must have a "status" field, or getString throws JSONException. A
                // status other than VALID, INVALID or EXPIRED is ignored without any message.
                String status = jsonObject.getString("status");
                switch (status) {
                    case "VALID":
                        String promoCode = jsonObject.getString("promocode");
                        ShowToast(getResources().getString(R.string.fnd_promo_desc2, promoCode), R.drawable.fnd_img_promo);
                        SetPromoCode(promoCode);
                        ResetClientHash();
                        // A valid code is saved and the app restarts from the splash screen;
                        // finish() removes this screen so back doesn't return to it.
                        startActivity(new Intent(getBaseContext(), FndSplashActivity.class));
                        finish();
                        break;
                    case "INVALID":
                        ShowToast(getResources().getString(R.string.fnd_promo_invalid), R.drawable.fnd_img_promo);
                        // An invalid or expired code is cleared, so the purchase dialog won't fill
                        // it in again.
                        SetPromoCode("");
                        break;
                    case "EXPIRED":
                        ShowToast(getResources().getString(R.string.fnd_promo_expired), R.drawable.fnd_img_promo);
                        SetPromoCode("");
                        break;
                }
                break;
            case "REGISTER_PURCHASE":
                ShowToast(getResources().getString(R.string.fnd_purchase_success), R.drawable.fnd_premium_black);
                ResetClientHash();
                LaunchActivity(FndSplashActivity.class);
                break;
            default:
                super.onInvokeSuccess(METHOD, jsonObject);
                break;
        }
    }

    /**
     * Only a failed purchase registration is handled here, with an error toast; other failed
     * replies go to the superclass.
     */
    @Override
    protected void onInvokeUnsuccess(String METHOD, JSONObject jsonObject) throws JSONException {
        switch (METHOD) {
            case "REGISTER_PURCHASE":
                ShowToast(getResources().getString(R.string.fnd_purchase_error), R.drawable.fnd_error_black);
                break;
            default:
                super.onInvokeUnsuccess(METHOD, jsonObject);
                break;
        }
    }

    /**
     * An exception during the purchase registration shows the same purchase error; exceptions from
     * other methods go to the superclass.
     */
    @Override
    protected void onInvokeException(String METHOD, Exception ex) {
        switch (METHOD) {
            case "REGISTER_PURCHASE":
                ShowToast(getResources().getString(R.string.fnd_purchase_error), R.drawable.fnd_error_black);
                break;
            default:
                super.onInvokeException(METHOD, ex);
                break;

        }
    }

    /**
     * A network error during the purchase registration shows the purchase error too, so all three
     * failure paths look the same to the user.
     */
    @Override
    protected void onInvokeErrorResponse(String METHOD, VolleyError error) {
        switch (METHOD) {
            case "REGISTER_PURCHASE":
                ShowToast(getResources().getString(R.string.fnd_purchase_error), R.drawable.fnd_error_black);
                break;
            default:
                super.onInvokeErrorResponse(METHOD, error);
                break;
        }
    }


    /**
     * Subclasses rebuild their fragment content; onCreate calls this last, after the startup
     * prompt has been chosen.
     */
    protected abstract void RestoreFragments();

    /**
     * Opens the dialog or page for the chosen drawer item. It always closes the drawer afterwards
     * and returns true, so the item is shown as selected. An unknown item id only closes the
     * drawer.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        switch (item.getItemId())
        {
            case R.id.nav_home:
                LoadHomeFragment();
                break;
            case R.id.nav_change_language:
                ShowChangeLanguageDialog();
                break;
            case R.id.nav_buy_premium:
                // null means no content is waiting to be unlocked, because the dialog was opened
                // from the drawer.
                ShowIAPDialog(null);
                break;
            case R.id.nav_contact_us:
                ShowContactUsDialog();
                break;
            case R.id.nav_collect_tokens:
                ShowCollectTokenDialog();
                break;
            case R.id.nav_explore_apps_in_main:
                // Both explore items open the same developer page on Play.
                NavigateURL("https://play.google.com/store/apps/dev?id=1234567890123456789");
                break;
            case R.id.nav_explore_apps:
                NavigateURL("https://play.google.com/store/apps/dev?id=1234567890123456789");
                break;
            case R.id.nav_rate_app:
                RateApp("NAVIGATOR");
                break;
            case R.id.nav_share_app:
                ShareLink();
                break;
            case R.id.nav_delete_account:
                ShowAccountDeleteDialog();
                break;
            case R.id.nav_visit_website:
                NavigateURL(FndConfig.WEBSITE_URL);
                break;
            case R.id.nav_join_whatsapp:
                NavigateURL(FndConfig.WHATSAPP_URL);
                break;
            case R.id.nav_join_youttube:
                NavigateURL(FndConfig.YOUTUBE_URL);
                break;

            case R.id.nav_xray_app:
                NavigateURL(FndConfig.XRAY_APP_URL);
                break;
            case R.id.nav_ecg_app:
                NavigateURL(FndConfig.ECG_APP_URL);
                break;

        }

        drawer.closeDrawer(GravityCompat.START);
        return true;
    }
    /**
     * Maps a tap on any of a row's three views to that row's language code. Views from other rows
     * or other sources match none of the branches and are ignored.
     */
    @Override
    public void onClick(View view) {
        if (view == layout_ru || view == img_ru || view == txt_ru) {
            SetLanguage("ru");
        } else if (view == layout_en || view == img_en || view == txt_en) {
            SetLanguage("en");
        } else if (view == layout_de || view == img_de || view == txt_de) {
            SetLanguage("de");
        } else if (view == layout_pt || view == img_pt || view == txt_pt) {
            SetLanguage("pt");
        } else if (view == layout_zh || view == img_zh || view == txt_zh) {
            SetLanguage("zh");
        } else if (view == layout_es || view == img_es || view == txt_es) {
            SetLanguage("es");
        } else if (view == layout_fr || view == img_fr || view == txt_fr) {
            SetLanguage("fr");

        }
    }

    /**
     * The inherited banner ad, if there is one, is paused before the activity pauses.
     */
    @Override
    protected void onPause() {

        if (adView != null) {
            adView.pause();
        }

        super.onPause();
    }

    /**
     * The banner resumes before super.onResume(), mirroring the order used when pausing.
     */
    @Override
    protected void onResume() {

        if (adView != null) {
            adView.resume();
        }
        super.onResume();
    }

    /**
     * The banner is destroyed before super.onDestroy(), so its resources are released with the
     * activity.
     */
    @Override
    protected void onDestroy() {

        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
    /**
     * Same lookup as Get(): the fragment in frame_layout, or null.
     */
    private Fragment GetCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.frame_layout);
    }


}

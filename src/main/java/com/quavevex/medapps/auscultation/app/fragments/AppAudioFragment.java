/*
 * Shows the sound library for one category, plays a free item's sound when its row is tapped, and
 * sends locked rows to the host's purchase dialog. onCreate loads the category's items from
 * appDAO, and onCreateView wires the list and controls. A row tap goes through SetUI to PlayAudio,
 * which creates a MediaPlayer and runs a waveform sweep timed to the clip. Playback state is kept
 * in the public static fields play, selected and replay; the handlers update them and then notify
 * the adapter so the rows redraw. The loop setting is stored in shared preferences and copied into
 * AppConfig.LOOPING, which the completion listener reads each time a clip ends.
 */
package com.quavevex.medapps.auscultation.app.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;

import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.app.adapters.CustomLibraryListAdapter;
import com.quavevex.medapps.auscultation.app.objects.LibraryItem;
import com.quavevex.medapps.auscultation.fndbas.FndBaseFragment;
import com.quavevex.medapps.auscultation.fndbas.FndConfig;

import java.util.ArrayList;
import java.util.List;

public class AppAudioFragment extends FndBaseFragment implements View.OnClickListener  {

    private static int startTime;
    /**
     * Holds the current clip's length in milliseconds, taken from getDuration; PlayAudio and Loop
     * use it as the sweep animation's duration.
     */
    private static int endTime;
    private static int offTime;
    private static int fadeTime =5000;
    private static int beginTime = 5000;
    /**
     * play is 1 while the selected row's sound is playing and -1 otherwise. selected is the tapped
     * row's index, or -1. replay becomes 1 when a sound is stopped by a second tap or ends without
     * looping. Because they are static, every instance shares them.
     */
    public static int play =-1;
    public static int selected =-1;
    public static int replay =-1;

    //Widgets
    LinearLayout layoutWelcome, layoutReadmore, layoutDescription, layoutSound;
    LinearLayout layout_loop;
    ListView list;
    TextView txtReadmore, txtCategory, txtTitle, txtnotranslation,txtDescription;
    ImageView img_waveform, img_background,img_animate,img_loop,imgC,imgReadmore;

    Animation wave_animation, animation;

    //Variables
    CustomLibraryListAdapter adapter;
    /**
     * Replaced in onCreate by the DAO result and passed to the adapter, so the click positions
     * index this list.
     */
    List<LibraryItem> lst = new ArrayList<>();
    String category;

    private OnFragmentInteractionListener mListener;
    int audioFile;

    public AppAudioFragment() {
        // Required empty public constructor
    }

    /**
     * Stores the category under the CATEGORY key for onCreate. In onCreateView only the exact
     * value HEART gets the heart texts; any other value gets the lung texts.
     */
    public static AppAudioFragment newInstance(String category) {
        AppAudioFragment fragment = new AppAudioFragment();
        Bundle args = new Bundle();
        args.putString("CATEGORY", category);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Create this fragment through newInstance. Without arguments category stays null and
        // lst stays empty, and onCreateView calls equals on category.
        if (getArguments() != null) {
            category = getArguments().getString("CATEGORY");

            lst = appDAO.GetLibAudio(category);

                }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_audio_layout, container, false);
        // Cleared so no row counts as selected when the view is rebuilt; play and replay keep
        // their values.
        selected=-1;

        animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500);

        adapter = new CustomLibraryListAdapter(getActivity(), lst);

        //Initiate listVeiw
        list= (ListView) view.findViewById(R.id.ListView01);

        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> a, View v, int position, long id) {

                // A free item opens the player panel and toggles playback. Any other item stops
                // the current sound, marks its row as selected with no play state, keeps the
                // welcome panel, and asks the host activity for the purchase dialog.
                if (lst.get(position).getIsFree())
                {
                    layoutWelcome.setVisibility(View.GONE);
                    layoutSound.setVisibility(View.VISIBLE);

                    SetUI(position);
                }
                else{

                    //Stop playing audio
                    if(mPlayer!=null){
                        mPlayer.stop();
                    }

                    //Show IAP Dialog
                    AppAudioFragment.play =-1;
                    AppAudioFragment.replay =-1;
                    AppAudioFragment.selected = position;
                    adapter.notifyDataSetChanged();
                    layoutWelcome.setVisibility(View.VISIBLE);
                    layoutSound.setVisibility(View.GONE);
                    // mListener is set in onAttach only when the activity implements
                    // OnFragmentInteractionListener.
                    mListener.onShowIAPDialog();

                }
            }
        });

        txtCategory = (TextView) view.findViewById(R.id.txtCategory);
        imgC = (ImageView) view.findViewById(R.id.imgC);

        if (category.equals("HEART")) {
            txtCategory.setText(getResources().getString(R.string.heart_sound));
            imgC.setImageResource(R.drawable.app_heart_icon);
        }
        else {
            txtCategory.setText(getResources().getString(R.string.lung_sound));
            imgC.setImageResource(R.drawable.app_lung_icon);
        }

        layoutWelcome = (LinearLayout) view.findViewById(R.id.layoutWelcome);
        layoutSound = (LinearLayout) view.findViewById(R.id.layoutSound);

        layoutReadmore = (LinearLayout) view.findViewById(R.id.layoutReadmore);
        txtReadmore = (TextView) view.findViewById(R.id.txtReadmore);
        imgReadmore = (ImageView) view.findViewById(R.id.imgReadmore);

        layoutReadmore.setOnClickListener(this);
        txtReadmore.setOnClickListener(this);
        imgReadmore.setOnClickListener(this);

        wave_animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_right_in);
        wave_animation.setInterpolator(new LinearInterpolator());

        img_waveform = (ImageView) view.findViewById(R.id.img_waveform);
        img_animate = (ImageView) view.findViewById(R.id.img_animate);
        img_background = (ImageView) view.findViewById(R.id.img_background);
        img_loop= (ImageView) view.findViewById(R.id.img_loop);
        txtTitle = (TextView) view.findViewById(R.id.txtTitle);

        layout_loop= (LinearLayout) view.findViewById(R.id.layout_loop);
        txtDescription = (TextView) view.findViewById(R.id.txtDescription);

        layoutDescription = (LinearLayout) view.findViewById(R.id.layoutDescription);

        img_loop.setOnClickListener(this);
        layout_loop.setOnClickListener(this);
        layoutDescription.setOnClickListener(this);

        // Copies the stored preference into AppConfig.LOOPING for the completion listener. The
        // icon shows the same value, which is on when nothing has been saved yet.
        AppConfig.LOOPING=GetLooping();

        if(AppConfig.LOOPING){
            img_loop.setImageResource(R.drawable.on);
        }
        else{
            img_loop.setImageResource(R.drawable.off);
       }

        onLoading();

        return view;
    }

    /**
     * Toggles playback for the tapped row. A different row first clears play, so its sound always
     * starts. Tapping the row that is playing (play 1) stops it, resets the images and sets replay
     * to 1. Tapping that row again while play is -1 plays it from a fresh player. Example: with
     * row 2 playing, a tap on row 2 stops it, a second tap on row 2 restarts it, and a tap on row
     * 5 then releases row 2's player and starts row 5.
     */
    private void SetUI(int position) {

        if(selected!=position){play=-1;}

        selected = position;
        replay=-1;

        if(play ==1){
            if(mPlayer!=null){
                // The player is only stopped here; the next start in the else branch releases it
                // before a new one is created.
                mPlayer.stop();

                img_background.setImageResource(getResources().getIdentifier("img_background", "drawable", getActivity().getPackageName()));
                img_animate.setImageResource(getResources().getIdentifier("img_animation", "drawable", getActivity().getPackageName()));
                img_waveform.setImageResource(getResources().getIdentifier(lst.get(position).getAudioImagePath(), "drawable", getActivity().getPackageName()));
                img_animate.clearAnimation();
                img_animate.setVisibility(View.INVISIBLE);

            }

            play=-1;
            replay=1;
            adapter.notifyDataSetChanged();
        }
        else {

            // Stop and release the earlier sound before PlayAudio replaces mPlayer with a new player.
            if(mPlayer!=null){
                mPlayer.stop();
                mPlayer.release();
            }
            play=1;
            adapter.notifyDataSetChanged();
            txtTitle.setText(lst.get(position).getName());


            // On API 24 and up the description is parsed with HtmlCompat in legacy mode; older
            // versions use Html.fromHtml. Either way it is read as HTML markup.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                txtDescription.setText(HtmlCompat.fromHtml(lst.get(position).getDescription(), HtmlCompat.FROM_HTML_MODE_LEGACY));
            }
            else{
                txtDescription.setText(Html.fromHtml(lst.get(position).getDescription()));
            }
            // Drawable and raw resources are looked up by name at run time, so the item's image
            // and audio names must match resources bundled with the app.
            img_background.setImageResource(getResources().getIdentifier("img_background", "drawable", getActivity().getPackageName()));
            img_animate.setImageResource(getResources().getIdentifier("img_animation", "drawable", getActivity().getPackageName()));
            img_waveform.setImageResource(getResources().getIdentifier(lst.get(position).getAudioImagePath(), "drawable", getActivity().getPackageName()));
            // The sweep image stays hidden until PlayAudio starts its animation.
            img_animate.setVisibility(View.INVISIBLE);
            PlayAudio(getResources().getIdentifier(lst.get(position).getAudioPath(), "raw", getActivity().getPackageName()));
        }
    }

    @Override
    public void onClick(View v) {
        // Read more shows or hides the description panel and swaps its icon and caption. The loop
        // controls flip the stored loop setting.
        if (v == layoutReadmore || v == txtReadmore || v==imgReadmore)
        {
            if(layoutDescription.getVisibility()==View.GONE)
            {
                layoutDescription.setVisibility(View.VISIBLE);
                imgReadmore.setImageResource(R.drawable.readless);
                txtReadmore.setText(R.string.caption_readless);

                viewVisibleAnimator();
            }
            else{
                layoutDescription.setVisibility(View.GONE);
                imgReadmore.setImageResource(R.drawable.readmore);
                txtReadmore.setText(R.string.caption_readmore);

                viewGoneAnimator();
            }
        }
        else if (v == img_loop|| v==layout_loop) {

            // The icon and toast are chosen from the value before the flip, so they show the new
            // state.
            if(GetLooping()){
                img_loop.setImageResource(R.drawable.off);
                ShowToast(getResources().getString(R.string.loop_disabled), R.drawable.off_black);
            }
            else{
                img_loop.setImageResource(R.drawable.on);
                ShowToast(getResources().getString(R.string.loop_enabled), R.drawable.on_black);
            }

            // commit writes synchronously, so the following GetLooping already returns the flipped
            // value, which is then copied to AppConfig.LOOPING.
            SetLooping(!GetLooping());
            AppConfig.LOOPING=GetLooping();
        }
    }

    /**
     * Fades the panel's alpha to 0 over 500 ms and leaves it GONE at the end. The alpha of 0 is
     * then the starting point for the next fade-in.
     */
    private void viewGoneAnimator() {
        layoutDescription.animate()
                .alpha(0f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layoutDescription.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Fades alpha to 1 over 500 ms. After an earlier fade-out, the panel that onClick made visible
     * goes from transparent to opaque.
     */
    private void viewVisibleAnimator() {
        layoutDescription.animate()
                .alpha(1f)
                .setDuration(500)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        layoutDescription.setVisibility(View.VISIBLE);
                    }
                });
    }

    /**
     * Builds a short toast from the custom toast layout with the given icon and text. The layout
     * is inflated without a parent because the toast holds the view.
     */
    private void ShowToast(String message,int imageResource){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.fnd_custom_toast,
                null);

        Toast toast = new Toast(getContext());

        //Widgets
        TextView txtToastText = (TextView) layout.findViewById(R.id.txtToastText);
        ImageView imgToastImage = (ImageView) layout.findViewById(R.id.imgToastImage);

        //Set Widgets Value
        imgToastImage.setImageResource(imageResource);
        txtToastText.setText(message);

        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Reads the loop flag from the app's private shared preferences; it returns true when no value
     * has been saved.
     */
    private Boolean GetLooping(){
        SharedPreferences prefs = getContext().getSharedPreferences(
                FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE);
        return prefs.getBoolean("LOOPING",true);
    }
    private void SetLooping(Boolean isLooping){
        SharedPreferences.Editor editor = getContext().getSharedPreferences(
                FndConfig.SHARED_PREFERENCE, Context.MODE_PRIVATE).edit();
        editor.putBoolean("LOOPING", isLooping);
        editor.commit();
    }

    private MediaPlayer mPlayer;
    /**
     * Creates a new player for the raw resource id, keeps the id in audioFile, starts playback and
     * runs the sweep once over the clip's length. For example, a 6000 ms clip gives a 6000 ms
     * sweep. mPlayer is overwritten, so SetUI releases any earlier player before calling this.
     */
    private void PlayAudio(int audioFile){
        this.audioFile=audioFile;

        mPlayer = MediaPlayer.create(getContext(), audioFile);

        ShowToast(getResources().getString(R.string.app_use_headphone),R.drawable.fnd_headphone);

        // Runs each time the clip ends. With looping on, Loop restarts the same player and sweep;
        // otherwise play becomes -1 and replay 1, so the rows show the finished state.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                if (AppConfig.LOOPING) {
                    Loop();
                }
                else{
                    replay=1;
                    play=-1;
                    adapter.notifyDataSetChanged();;
                }
            }
        });

        mPlayer.start();
        endTime = mPlayer.getDuration();
        wave_animation.setDuration(endTime);
        img_animate.setVisibility(View.VISIBLE);
        img_animate.startAnimation(wave_animation);
    }

    /**
     * Restarts mPlayer from its completed state and reruns the sweep for the clip's duration; the
     * player is reused, not recreated.
     */
    private void Loop(){
        mPlayer.start();
        endTime = mPlayer.getDuration();
        wave_animation.setDuration(endTime);
        img_animate.setVisibility(View.VISIBLE);
        img_animate.startAnimation(wave_animation);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Only an activity that implements the interface receives taps on locked items.
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
        // Stop and release playback when the fragment leaves its activity.
        if(mPlayer!=null){
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }

    public interface OnFragmentInteractionListener {

        void onShowIAPDialog();


    }

    private boolean onLoading() {
        return true;
    }
}

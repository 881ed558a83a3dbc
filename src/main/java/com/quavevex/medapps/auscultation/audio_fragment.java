/*
 * Shows the sound entries of one category, loaded through AppUtilDAO in onCreate, and plays the
 * chosen clip with a waveform sweep timed to the clip's length. A row tap either locks the entry
 * (getAvailable() == 0: stop audio, show the welcome panel, ask the host for the subscription
 * dialog) or shows the sound panel and calls SetUI, which toggles between starting and stopping.
 * Playback state lives in the public statics play, replay and selected, and each change is
 * followed by notifyDataSetChanged so the list redraws. The loop choice is stored in default
 * SharedPreferences under "LOOPING" and copied into AppConfig.LOOPING, which the completion
 * listener reads. The host must implement OnFragmentInteractionListener, and onDetach releases the
 * player.
 */
package com.quavevex.medapps.auscultation;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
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

import androidx.fragment.app.Fragment;

import com.quavevex.medapps.auscultation.adapters.CustomLibraryListAdapter;
import com.quavevex.medapps.auscultation.app.AppConfig;
import com.quavevex.medapps.auscultation.database.AppUtilDAO;
import com.quavevex.medapps.auscultation.objects.Library;

import java.util.ArrayList;
import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link OnFragmentInteractionListener} interface
 * to handle interaction events.
 * Use the {@link audio_fragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class audio_fragment extends Fragment implements View.OnClickListener {

    /**
     * Read from the "CATEGORY" argument; onCreateView calls equals on it, so the fragment must be
     * built through newInstance or it fails there.
     */
    String category;
    ListView list;
    CustomLibraryListAdapter adapter;
    /**
     * Starts empty so the adapter always has a list; onCreate replaces it with the DAO result, and
     * list positions from clicks index into this same instance.
     */
    List<Library> lst = new ArrayList<Library>();
    TextView txtTitle;
    ImageView img_animate;
    AppUtilDAO appdao;
    TextView txtDescription;
    LinearLayout layoutDescription;
    private Handler mHandler;


    //waveform
    ImageView img_waveform, img_background;
    Animation wave_animation;
    /**
     * Holds at most one player at a time: PlayAudio creates it, SetUI stops or releases the old
     * one, and onDetach releases it and sets it to null.
     */
    private MediaPlayer mPlayer;
    /**
     * Raw resource id of the clip last passed to PlayAudio.
     */
    int audioFile;


    TextView txtnotranslation;
    LinearLayout layoutnotranslation;
    LinearLayout layoutReadmore;
    TextView txtReadmore;
    ImageView imgReadmore;
    LinearLayout layoutWelcome, layoutSound;
    LinearLayout layout_loop;
    Animation animation;
    TextView txtCategory;
    ImageView img_loop;


    /**
     * 1 while the selected clip is playing, -1 otherwise.
     */
    public static int play = -1;
    /**
     * Set to 1 when a clip ends without looping or is stopped by a second tap; cleared to -1 on
     * every new tap.
     */
    public static int replay = -1;

    /**
     * List position of the current entry, or -1 for none; being static, it outlives a single view.
     */
    public static int selected = -1;
    /**
     * Of these, only eTime is written here: PlayAudio and Loop store the clip duration in
     * milliseconds in it.
     */
    private static int sTime = 0, bTime = 5000, eTime = 0, fTime = 5000, oTime = 0;

    private OnFragmentInteractionListener mListener;

    public audio_fragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param category category id of the library id.
     * @return A new instance of fragment audio_fragment.
     */
    public static audio_fragment newInstance(String category) {
        audio_fragment fragment = new audio_fragment();
        Bundle args = new Bundle();

        // Stored under the same key that onCreate reads back.
        args.putString("CATEGORY", category);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The DAO needs a Context, so it is built here once the fragment is attached.
        appdao = new AppUtilDAO(getContext());
        mHandler = new Handler();

        // Without arguments, category stays null and lst stays empty.
        if (getArguments() != null) {
            category = getArguments().getString("CATEGORY");
            // get the library list based on category
            lst = appdao.GetLibAudio(category, AppConfig.LANGUAGE_CODE);
        }
    }


    // Handle loading screen
    private boolean onLoading(){
        // mListener is set in onAttach, so this only works while the fragment is attached; the
        // true result is ignored by onCreateView.
        mListener.onLoading();
        return true;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Only selected is reset when the view is rebuilt; play and replay keep their last values.
        selected = -1;

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.audio_fragment_layout, container, false);

        animation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_in_top);
        animation.setInterpolator(new LinearInterpolator());
        animation.setDuration(500);

        // The adapter gets the same lst instance, so changes to the statics only show after
        // notifyDataSetChanged.
        adapter = new CustomLibraryListAdapter(getActivity(), lst,1);
        // display the list
        list = (ListView) rootView.findViewById(R.id.ListView01);
        list.setAdapter(adapter);
        // handle the list click
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // A tap on a locked entry never plays it: the tapped row becomes the selection, both
            // flags go to -1 so it is shown as idle, and the host handles the purchase.
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView,
                                    int position, long id) {

                // Stop audio, if available
                if(lst.get(position).getAvailable() == 0){

                    // Stop current player
                    if(mPlayer != null){
                        mPlayer.stop();
                    }

                    play = -1;
                    replay = -1;
                    selected = position;
                    adapter.notifyDataSetChanged();

                    // Update UI
                    layoutWelcome.setVisibility(View.VISIBLE);
                    layoutSound.setVisibility(View.GONE);

                    // Show window for subscription
                    mListener.onShowIAPDialog();
                }
                else{
                    // Panels are switched before SetUI so the sound views are visible when images
                    // and text are filled.
                    layoutWelcome.setVisibility(View.GONE);
                    layoutSound.setVisibility(View.VISIBLE);

                    SetUI(position);
                }
            }
        });

        txtCategory = rootView.findViewById(R.id.txtCategory);
        // Any category other than "HEART" gets the lung title.
        if(category.equals("HEART")){
            txtCategory.setText(getResources().getString(R.string.heart_sound));
        } else {
            txtCategory.setText(getResources().getString(R.string.lung_sound));
        }

        // Layouts
        layoutWelcome = rootView.findViewById(R.id.layoutWelcome);
        layoutSound = rootView.findViewById(R.id.layoutSound);

        // Read More
        layoutReadmore = rootView.findViewById(R.id.layoutReadmore);
        txtReadmore = rootView.findViewById(R.id.txtReadmore);
        imgReadmore = rootView.findViewById(R.id.imgReadmore);

        // set onclick listeners
        layoutReadmore.setOnClickListener(this);
        // All three read-more views lead to the same branch in onClick.
        txtReadmore.setOnClickListener(this);
        imgReadmore.setOnClickListener(this);

        // Its duration is set per clip in PlayAudio and Loop, so the sweep lasts exactly as long
        // as the audio.
        wave_animation= AnimationUtils.loadAnimation(getContext(),R.anim.slide_right_in);
        wave_animation.setInterpolator(new LinearInterpolator());
        img_waveform=rootView.findViewById(R.id.img_waveform);
        img_animate=rootView.findViewById(R.id.img_animate);
        img_background= rootView.findViewById(R.id.img_background);
        img_loop= rootView.findViewById(R.id.img_loop);
        txtTitle=rootView.findViewById(R.id.txtTitle);
        layout_loop= rootView.findViewById(R.id.layout_loop);

        txtDescription= rootView.findViewById(R.id.txtDescription);
        layoutDescription= rootView.findViewById(R.id.layoutDescription);

        layoutnotranslation= rootView.findViewById(R.id.layoutnotranslation);
        txtnotranslation=rootView.findViewById(R.id.txtnotranslation);
        img_loop.setOnClickListener(this);
        layout_loop.setOnClickListener(this);
        layoutDescription.setOnClickListener(this);
        txtnotranslation.setOnClickListener(this);

        // Reread on every view creation (default true), keeping AppConfig.LOOPING in step with the
        // stored choice.
        AppConfig.LOOPING = GetLooping();
        if(AppConfig.LOOPING){
            img_loop.setImageResource(R.drawable.on);
        }
        else{
            img_loop.setImageResource(R.drawable.off);
        }

        // display loading screen
        onLoading();

        return rootView;
    }




    /**
     * Toggles by comparing with the last selection: with nothing playing, a tap on row 2 finds
     * selected -1 != 2, forces play to -1, and starts row 2; a second tap on row 2 finds play 1
     * and stops it (play -1, replay 1); a tap on row 3 meanwhile forces play to -1, so row 2's
     * player is released and row 3 starts.
     */
    private void SetUI(int position){

        // A different row always takes the start branch, whatever was playing.
        if(selected != position)
        {
            play =-1;
        }

        selected = position;
        replay = -1;

        // Stop branch: the clip is halted and the still images are restored, with the moving
        // overlay hidden.
        if(play == 1){
            if(mPlayer != null) {
                mPlayer.stop();

                img_background.setImageResource(getResources().getIdentifier("img_background", "drawable", getActivity().getPackageName()));

                img_animate.setImageResource(getResources().getIdentifier("img_animation", "drawable", getActivity().getPackageName()));

                img_waveform.setImageResource(getResources().getIdentifier(lst.get(position).getAudioImagePath(), "drawable", getActivity().getPackageName()));

                img_animate.clearAnimation();
                img_animate.setVisibility(View.INVISIBLE);
            }

            play = -1;
            replay = 1;

            adapter.notifyDataSetChanged();
        }
        else{
            // The previous player is stopped and released before PlayAudio creates a new one.
            if(mPlayer != null){
                mPlayer.stop();
                mPlayer.release();
            }

            play = 1;
            adapter.notifyDataSetChanged();

            txtTitle.setText( lst.get(position).getName());
            // Descriptions are HTML, so they are rendered through Html.fromHtml and not shown as
            // raw text.
            txtDescription.setText( Html.fromHtml(lst.get(position).getDescription()));

            // Untranslated entries show a notice; tapping it toggles playback through SetUI and
            // opens translation_activity.
            if(!lst.get(position).isTranslated())
                layoutnotranslation.setVisibility(View.VISIBLE);
            else
                layoutnotranslation.setVisibility(View.GONE);

            // display the images related to the selected state and play sound
            img_background.setImageResource(getResources().getIdentifier("img_background", "drawable", getActivity().getPackageName()));

            img_animate.setImageResource(getResources().getIdentifier("img_animation", "drawable", getActivity().getPackageName()));

            // Images and audio are looked up by resource name from the entry's paths;
            // getIdentifier gives 0 when no resource has that name.
            img_waveform.setImageResource(getResources().getIdentifier(lst.get(position).getAudioImagePath(), "drawable", getActivity().getPackageName()));

            // play the audio
            img_animate.setVisibility(View.INVISIBLE);
            // The clip is taken from the "raw" folder under the name in getAudioPath.
            PlayAudio(getResources().getIdentifier(lst.get(position).getAudioPath(), "raw", getActivity().getPackageName()));

        }
    }




    // Get and Set audio loop option to shared preference

    private Boolean GetLooping(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());
        // True when the value was never stored, so looping is on by default.
        return preferences.getBoolean("LOOPING", true);
    }

    private void SetLooping(Boolean flag){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(getContext());

        SharedPreferences.Editor editor = preferences.edit();

        editor.putBoolean("LOOPING",flag);

        // commit writes synchronously, so the GetLooping call right after SetLooping in onClick
        // already sees the new value.
        editor.commit();
    }


    // play the audio
    private void PlayAudio(int audio){

        // A new player is created for every start. The previous one is stopped and released by
        // the caller.
        audioFile = audio;

        mPlayer = MediaPlayer.create(getContext(),audio);
        // AppConfig.LOOPING is read when the clip ends, so switching the loop during playback
        // takes effect at the end of the current clip.
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener(){
            @Override
            public void onCompletion(MediaPlayer mp) {
                if(AppConfig.LOOPING)
                {
                    Loop();
                }
                else {
                    replay = 1;
                    play = -1;

                    adapter.notifyDataSetChanged();
                }
            }
        });
        mPlayer.start();

        // getDuration is in milliseconds; for an 8000 ms clip the sweep runs for 8 s and ends with
        // the audio.
        eTime = mPlayer.getDuration();
        wave_animation.setDuration(eTime);

        img_animate.setVisibility(View.VISIBLE);
        img_animate.startAnimation(wave_animation);

    }

    // restart the audio and the waveform animation
    private void Loop(){
        // Starting a player that has completed plays it again from the beginning, so the same
        // player is reused for each loop.
        mPlayer.start();

        eTime = mPlayer.getDuration();
        wave_animation.setDuration(eTime);

        img_animate.setVisibility(View.VISIBLE);
        img_animate.startAnimation(wave_animation);
    }



    /**
     * Forwards to the host only while attached.
     */
    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Fails at attach time when the host does not implement the listener, so later mListener
        // calls can rely on it.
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
        // Also stops and releases playback so the clip does not keep sounding after the fragment
        // leaves its host.
        mListener = null;

        // Stop audio, if available
        if(mPlayer != null){
            mPlayer.stop();
            mPlayer.release();
            // Setting it to null keeps SetUI from stopping a player that has already been
            // released.
            mPlayer = null;
        }
    }

    @Override
    public void onClick(View v) {

        // Toggles on the description's current visibility, swapping icon and caption, then fades
        // its alpha.
        if(v == layoutReadmore || v == txtReadmore || v== imgReadmore){

            if(layoutDescription.getVisibility() == View.GONE){
                layoutDescription.setVisibility(View.VISIBLE);
                imgReadmore.setImageResource(R.drawable.readless);
                txtReadmore.setText(R.string.caption_readless);
                viewVisibleAnimator();

            }else{
                layoutDescription.setVisibility(View.GONE);
                imgReadmore.setImageResource(R.drawable.readmore);
                txtReadmore.setText(R.string.caption_readmore);
                viewGoneAnimator();
            }

        } else if (v == img_loop || v==layout_loop)
        {
            String msg = "";


            if(GetLooping())
            {
               img_loop.setImageResource(R.drawable.off);
                msg = getResources().getString(R.string.loop_disabled);
                ShowToast(msg, R.drawable.off_black);
            }
            else {
               img_loop.setImageResource(R.drawable.on);
                msg = getResources().getString(R.string.loop_enabled);
                ShowToast(msg, R.drawable.on_black);
            }

            SetLooping(!GetLooping());
            AppConfig.LOOPING = GetLooping();

        } else if (v==txtnotranslation){
            // SetUI with the current selection goes through its toggle: a playing clip stops (play
            // 1 → -1), a stopped one starts again.
            SetUI(selected);
            ShowTranslationActivity();
        }


    }




    /**
     * The true result is not used by onClick.
     */
    private boolean ShowTranslationActivity() {


        Intent i = new Intent(getContext(), translation_activity.class);
        startActivity(i);



        return true;
    }


    // Subtle animation
    private void viewGoneAnimator(){
        // 500 ms fade to transparent, after which the view is set to GONE.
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

    private void viewVisibleAnimator(){
        // 500 ms fade to fully opaque; the view ends VISIBLE.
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
     * Shows a short toast built from the custom_toast_view layout with the given text and icon;
     * the layout is inflated with no parent because Toast.setView takes the view as its content.
     */
    private void ShowToast(String message, int imageId){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.custom_toast_view, null);

        Toast toast = new Toast(getContext());
        TextView txtToastText = layout.findViewById(R.id.txtToastText);
        ImageView imgToastImage = layout.findViewById(R.id.imgToastImage);
        imgToastImage.setImageResource(imageId);
        txtToastText.setText(message);

        toast.setView(layout);
        toast.setDuration(toast.LENGTH_SHORT);
        toast.show();
    }

}

/*
 * Runs a listening quiz. One tap on the GIF button plays a random sound from the whole library on
 * repeat. The next tap opens a dialog that names the sound and shows its description, while the
 * sound keeps playing. isPlaying alternates on each tap, and li carries the chosen item from the
 * start tap to the answer tap. The dialog closes only through its button; this fragment handles
 * the dismissal by stopping and releasing the player, then passes it to the host FndActivity.
 * onDetach also releases the player if the fragment leaves while a sound plays.
 */
package com.quavevex.medapps.auscultation.app.fragments;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.text.HtmlCompat;

import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.app.objects.LibraryItem;
import com.quavevex.medapps.auscultation.fndbas.FndActivity;
import com.quavevex.medapps.auscultation.fndbas.FndBaseFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import pl.droidsonroids.gif.GifImageView;

public class AppQuizFragment extends FndBaseFragment implements DialogInterface.OnDismissListener {

    //Variables
    List<LibraryItem> lst = new ArrayList<>();
    LibraryItem li;

    public AppQuizFragment() {
        // Required empty public constructor
    }

    public static AppQuizFragment newInstance() {
        AppQuizFragment fragment = new AppQuizFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Loads items from all categories; GetRandomLibraryItem draws from this list.
        lst = appDAO.GetAllLibAudio();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_app_quiz_layout, container, false);

        GifImageView gifImageView = view.findViewById(R.id.gifImageView);

        gifImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The flag flips first, so the first tap (false to true) starts a sound and the
                // second opens the answer for that same item.
                isPlaying = !isPlaying;

                if (isPlaying) {
                    gifImageView.setImageResource(R.drawable.app_pause_gif);

                    li=GetRandomLibraryItem();

                    PlayAudio(li);
                    ShowToast(getResources().getString(R.string.app_use_headphone),R.drawable.fnd_headphone);
                } else {
                    gifImageView.setImageResource(R.drawable.app_play);

                    ShowAnswerDialog(li);
                }
            }
        });

        return view;
    }

    private void ShowToast(String message, int imageResource){
        LayoutInflater inflater = getLayoutInflater();
        View layout = inflater.inflate(R.layout.fnd_custom_toast, null);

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
     * Returns an item chosen uniformly at random, or null when lst is null. lst must not be empty,
     * because nextInt needs a bound of at least 1. Example: with 12 items the index falls between
     * 0 and 11.
     */
    private LibraryItem GetRandomLibraryItem(){

        LibraryItem audio;
        Random rand = new Random();

        if(lst!=null){
            int index = rand.nextInt(lst.size());
            audio = lst.get(index);
            return audio;
        }
        return null;
    }

    boolean isPlaying=false;
    private MediaPlayer mPlayer;

    /**
     * Creates a player for the item's raw resource, found by name at run time, and restarts it on
     * each completion. The sound therefore repeats until onDismiss or onDetach stops and releases
     * it.
     */
    private void PlayAudio(final LibraryItem audio){

        mPlayer = MediaPlayer.create(getContext(), getResources().getIdentifier(audio.getAudioPath(), "raw", getActivity().getPackageName()));

        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                mPlayer.start();
            }
        });

        mPlayer.start();
    }

    Dialog showAnswerDialog;

    /**
     * Builds a full-height dialog with no title and a transparent window background. It cannot be
     * cancelled by the back key or an outside touch, so the close button is the way to dismiss it
     * and reach onDismiss.
     */
    private void ShowAnswerDialog(LibraryItem audio){
        showAnswerDialog = new Dialog(getContext(),R.style.fnd_FullHeightDialog);
        showAnswerDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        showAnswerDialog.setCancelable(false);
        showAnswerDialog.setCanceledOnTouchOutside(false);
        showAnswerDialog.setContentView(R.layout.app_dlg_show_answer_layout);
        showAnswerDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        showAnswerDialog.setOnDismissListener(this);

        //Dialog Widgets
        TextView txtName, txtDescription;
        Button btnClose;

        txtName = (TextView) showAnswerDialog.findViewById(R.id.txtName);
        txtDescription = (TextView)showAnswerDialog.findViewById(R.id.txtDescription);
        btnClose = (Button)showAnswerDialog.findViewById(R.id.fnd_btnClose);

        txtName.setText(audio.getName());

        // Text before the first "<p" is dropped. Example: "<h3>Name</h3><p>Text</p>" gives
        // position 13, and the dialog shows "<p>Text</p>". A description with no "<p" is shown
        // whole.
        int position = audio.getDescription().indexOf("<p");

        String description;

        if(position != -1){
            description = audio.getDescription().substring(position);
        }
        else{
            description = audio.getDescription();
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            txtDescription.setText(HtmlCompat.fromHtml(description, HtmlCompat.FROM_HTML_MODE_LEGACY));
        }
        else{
            txtDescription.setText(Html.fromHtml(description));
        }



        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAnswerDialog.dismiss();
            }
        });

        showAnswerDialog.show();
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {

        // Stop and release the looping sound when the answer closes, then pass the dismissal on
        // to the host activity. The next start creates a new player.
        if(mPlayer!=null){
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        if (getContext() instanceof FndActivity) {
            FndActivity fndActivity = (FndActivity)getContext();
            fndActivity.onDismiss(dialogInterface);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Stop and release playback when the fragment leaves its activity.
        if(mPlayer!=null){
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }
    }
}

/*
 * Shows an image passed in the launching intent and lets the user open its link or dismiss the
 * screen. onCreate reads NOTI_URL and NOTI_IMAGEURL from the extras, loads the image with Glide,
 * and wires the click listeners; with no extras, the views are never looked up or given listeners.
 */
package com.quavevex.medapps.auscultation;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;

public class notification_activity extends AppCompatActivity implements View.OnClickListener {

    String notiNavigateURL;
    String notiImageURL;
    ImageView imgmain;
    TextView txtClose;
    LinearLayout linearLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notification_layout);
        getSupportActionBar().hide();
        Bundle extras = getIntent().getExtras();

        if (extras != null) {
            notiNavigateURL = extras.getString("NOTI_URL");
            notiImageURL = extras.getString("NOTI_IMAGEURL");

            imgmain = findViewById(R.id.imageview_main);
            linearLayout = findViewById(R.id.linearLayout);
            txtClose = findViewById(R.id.txtClose);

            //load image
            LoadImage(notiImageURL);

            imgmain.setOnClickListener(this);
            linearLayout.setOnClickListener(this);
            txtClose.setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        if(v == imgmain){
            // Tapping the image opens the link and closes only if a non-empty link was supplied;
            // otherwise the tap does nothing.
            if(notiNavigateURL != null && notiNavigateURL.length() > 0){
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(notiNavigateURL)));
                finish();
            }
        } else if (v == linearLayout || v == txtClose) {
            finish();
        }
    }

    //load image view image
    private void LoadImage(String imageURL){
        try{
            // Image URLs of five characters or fewer are ignored, leaving imageview_main with its
            // layout default; Glide skips both the memory and disk caches, so each launch fetches
            // the image afresh, with a loading placeholder meanwhile.
            if (imageURL.length() > 5) {
                Glide.with(getApplicationContext())
                        .load(imageURL)
                        .centerCrop()
                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                        .skipMemoryCache(true)
                        .placeholder(R.drawable.noti_loading)
                        .into(imgmain);
            }
        } catch (Exception ex) {
            Log.e("error", ex.getMessage());
        }
    }

}

/*
 * Launches AppMainActivity and, through SyncAppSpecificContent, copies a server JSON payload into
 * FndConfig link fields and the local audio library table. The sync first sets five URL fields,
 * then clears the table through appDAO, then inserts one row per element of audioLibLst. It
 * returns false if clearing fails or any element cannot be read. It throws if a top-level key is
 * missing.
 */
package com.quavevex.medapps.auscultation.app;

import android.os.Bundle;
import android.util.Log;

import com.quavevex.medapps.auscultation.fndbas.FndConfig;
import com.quavevex.medapps.auscultation.fndbas.FndSecuredActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppSecuredActivity extends FndSecuredActivity
{
    private static final String TAG ="AppSecuredActivity" ;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void LaunchMainActivity()
    {
        // Forwards the extras of the intent that started this activity, so parameters reach the
        // main activity.
        LaunchActivity(AppMainActivity.class,getIntent().getExtras());
    }

    @Override
    protected boolean SyncAppSpecificContent(JSONObject jObj) throws JSONException
    {
        boolean isSyncSucess=true;
        // getString throws JSONException when a key is missing; that exception leaves the method
        // before the table is touched.
        FndConfig.WEBSITE_URL=jObj.getString("websiteUrl");
        FndConfig.WHATSAPP_URL=jObj.getString("whatsappUrl");
        FndConfig.YOUTUBE_URL=jObj.getString("youtubeUrl");
        FndConfig.XRAY_APP_URL=jObj.getString("xrayAppUrl");
        FndConfig.ECG_APP_URL=jObj.getString("ecgAppUrl");

        //audio details
        String key;
        String category;
        String name;
        String description;
        int audio_order;
        int is_free;
        int offered;
        int promotion;

        // A missing audioLibLst throws here, before ClearContent runs, so the old rows are kept.
        JSONArray audioLst=jObj.getJSONArray("audioLibLst");
        //clear the old content
        //todo: make it in a single tansaction
        boolean isCleanSucess=appDAO.ClearContent();
        // When the delete fails, no rows are inserted and the method reports failure.
        if(isCleanSucess)
        {
            boolean hasError=false;
            //copy the new content
            for(int i=0;i<audioLst.length();i++)
            {
                // Each element has its own try block, so one bad element is skipped and the later
                // ones are still inserted; the table can then be partly filled while the method
                // returns false.
                try
                {
                    JSONObject audioItem = audioLst.getJSONObject(i);

                    key=audioItem.getString("audio_key");
                    category=audioItem.getString("category");
                    name=audioItem.getString("audio_name");
                    description=audioItem.getString("description");
                    // getInt throws for a missing or non-numeric value. The element's array
                    // position i becomes the stored id, so ids run 0, 1, 2 in payload order.
                    audio_order=audioItem.getInt("audio_order");
                    is_free=audioItem.getInt("isFree");
                    offered=audioItem.getInt("isOffered");
                    promotion=audioItem.getInt("isPromotion");

                    //db
                    appDAO.AddAudio(i,key,category,name,description,audio_order,is_free,offered,promotion);

                }
                catch (JSONException e)
                {
                    hasError=true;
                    e.printStackTrace();
                }

            }//for

            if(!hasError)
                Log.e("Sucess","all Sucess");
            else
            {
                Log.e("Error", "Error occured while copying data");
                // Any skipped element turns the whole sync result to false, even though the other
                // rows stay inserted.
                isSyncSucess=false;
            }

        }
        else
        {
            isSyncSucess=false;
            Log.e("Error", "Error occured while deleting the content");
        }

        return isSyncSucess;
    }//SyncAppSpecificContent




}//class

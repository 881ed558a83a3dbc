/*
 * List adapter that renders LibraryItem rows, styling each one by whether it is free and whether
 * its position equals the static selected index in AppAudioFragment. The inflater is fetched on
 * the first getView call, and a row view is inflated only when the list passes no recycled view.
 * Every branch of getView sets the icon, background, text colour and typeface, so a reused row
 * never keeps another item's styling.
 */
package com.quavevex.medapps.auscultation.app.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.app.fragments.AppAudioFragment;
import com.quavevex.medapps.auscultation.app.objects.LibraryItem;

import java.util.List;

public class CustomLibraryListAdapter extends BaseAdapter
{
    private LayoutInflater inflater=null;
    private final Activity context;
    /**
     * Held by reference rather than copied, so getCount and getView always read the list's current
     * contents.
     */
    private List<LibraryItem>lst;
    public CustomLibraryListAdapter(Activity context,List<LibraryItem>lst)
    {
        super();
        this.context=context;
        this.lst=lst;
    }

    @Override
    public int getCount()
    {
        return lst.size();
    }

    @Override
    public Object getItem(int position)
    {
        return lst.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The row id is simply the position; ids shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent)
    {
        // The inflater is looked up once, on the first getView call, and reused for later rows.
        if(inflater==null)
            inflater=(LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if(view==null)
            view=inflater.inflate(R.layout.app_right_align_listitem,null,true);

        TextView txtName=(TextView)view.findViewById(R.id.txtName);
        ImageView imgIcon=(ImageView)view.findViewById(R.id.imgIcon);
        LinearLayout layoutItem=(LinearLayout)view.findViewById(R.id.layoutItem);

        LibraryItem libItem=lst.get(position);
        //play icon
        txtName.setText(libItem.getName());
        // Locked items show the lock icon and plain styling even when their position matches the
        // selected index.
        if(libItem.getIsFree())
        {
            // The selection is a bare index, so it must refer to a position in this same list to
            // highlight the right row.
            if(position== AppAudioFragment.selected)
            {
                layoutItem.setBackgroundResource(R.drawable.app_rounded_layout_white);
                // Opaque blue text: alpha 0xff with red 21, green 129, blue 249.
                txtName.setTextColor(Color.argb(0xff,21,129,249));
                txtName.setTypeface(null, Typeface.BOLD);

                // A replay value of 1 shows the blue play icon on the selected row; any other
                // value shows the stop icon.
                if(AppAudioFragment.replay==1)//backclick
                    imgIcon.setImageResource(R.drawable.play_blue);
                else
                    imgIcon.setImageResource(R.drawable.stop);


            }//selected
            else
            {
                imgIcon.setImageResource(R.drawable.play);
                layoutItem.setBackgroundResource(R.drawable.app_rounded_border_white);
                txtName.setTextColor(Color.argb(0xff,0xff,0xff,0xff));
                txtName.setTypeface(null, Typeface.NORMAL);


            }//not seleceted
        }
        else
        {
            imgIcon.setImageResource(R.drawable.lock);
            layoutItem.setBackgroundResource(R.drawable.app_rounded_border_white);
            txtName.setTextColor(Color.argb(0xff,0xff,0xff,0xff));
            txtName.setTypeface(null, Typeface.NORMAL);
        }
        return view;
    }

}

/*
 * Draws each Library entry as a row with its name, a style that marks the selected row, and a
 * state icon. The selection and play state come from the static fields audio_fragment.selected and
 * audio_fragment.replay, so a change shows only when the list calls getView again.
 */
package com.quavevex.medapps.auscultation.adapters;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.audio_fragment;
import com.quavevex.medapps.auscultation.objects.Library;

import java.util.List;

/**
 * The sound list of audio_fragment. A locked row (available 0) shows a lock; the selected row shows
 * stop while it plays and play again once stopped (audio_fragment.play, replay and selected).
 */
public class CustomLibraryListAdapter extends BaseAdapter {
    private final Activity context;
    private final List<Library> lst;

    public CustomLibraryListAdapter(Activity context, List<Library> lst, int listType) {
        this.context = context;
        this.lst = lst;
    }

    @Override
    public int getCount() {
        return lst.size();
    }

    @Override
    public Object getItem(int position) {
        return lst.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // A recycled view may still carry another row's selected styling, so every style and icon
        // below is set on each call, not only when the view is inflated.
        if (view == null)
            view = context.getLayoutInflater().inflate(R.layout.app_right_align_listitem, parent, false);
        TextView txtName = view.findViewById(R.id.txtName);
        ImageView imgIcon = view.findViewById(R.id.imgIcon);
        LinearLayout layoutItem = view.findViewById(R.id.layoutItem);
        txtName.setText(lst.get(position).getName());
        // A locked row never counts as selected: with selected at 2 and row 2 having available 0,
        // the row keeps the white border, normal white text and the lock.
        boolean selected = lst.get(position).getAvailable() != 0 && position == audio_fragment.selected;
        layoutItem.setBackgroundResource(selected ? R.drawable.app_rounded_layout_white : R.drawable.app_rounded_border_white);
        txtName.setTextColor(selected ? Color.argb(0xff, 21, 129, 249) : Color.WHITE);
        txtName.setTypeface(null, selected ? Typeface.BOLD : Typeface.NORMAL);
        // The lock is tested first, so it wins over any play or stop icon.
        if (lst.get(position).getAvailable() == 0)
            imgIcon.setImageResource(R.drawable.lock);
        else if (!selected)
            imgIcon.setImageResource(R.drawable.play);
        else
            imgIcon.setImageResource(audio_fragment.replay == 1 ? R.drawable.play_blue : R.drawable.stop);
        return view;
    }
}

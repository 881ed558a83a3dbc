/*
 * Binds a list of Country rows, or of a subtype such as Language or Profession, to a spinner, one
 * row per list entry, with the position used as its id. getView inflates the row layout only when
 * no recycled view is given, then sets the flag from R.id.imgIcon and the name from the configured
 * name id.
 */
package com.quavevex.medapps.auscultation.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.objects.Country;

import java.util.List;

/**
 * Spinner adapter showing each row's flag and name, with the same row for the closed spinner and
 * its drop-down. The row's root is a LinearLayout, and its name is R.id.textCountry.
 */
public class CustomCountryAdapter extends BaseAdapter {
    private final Context context;
    private final List<? extends Country> rows;
    /**
     * Every layout passed here must also hold an ImageView with id R.id.imgIcon, since getView
     * looks the flag up by that fixed id and would fail on null.
     */
    private final int layout, nameId;

    public CustomCountryAdapter(Context context, List<? extends Country> rows) {
        this(context, rows, R.layout.spinner_country_item, R.id.textCountry);
    }

    protected CustomCountryAdapter(Context context, List<? extends Country> rows, int layout, int nameId) {
        this.context = context;
        this.rows = rows;
        this.layout = layout;
        this.nameId = nameId;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null)
            convertView = LayoutInflater.from(context).inflate(layout, parent, false);
        ((ImageView) convertView.findViewById(R.id.imgIcon)).setImageResource(rows.get(position).getFlag());
        ((TextView) convertView.findViewById(nameId)).setText(rows.get(position).getName());
        return convertView;
    }
}

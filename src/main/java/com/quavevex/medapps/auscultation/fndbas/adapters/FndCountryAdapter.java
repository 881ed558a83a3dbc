/*
 * Adapter that shows a list of countries as rows with a flag image and a name. The same row layout
 * is used for the collapsed view and the drop-down view. Each row caches its child views in a
 * ViewHolder stored as the row's tag.
 */
package com.quavevex.medapps.auscultation.fndbas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.fndbas.objects.FndCountry;

import java.util.List;

public class FndCountryAdapter extends ArrayAdapter<FndCountry> {
    // View lookup cache
    private static class ViewHolder {
        public ImageView imgIcon;
        public TextView txtName;
        /**
         * Looks up the two child views once, so that later reuses of the row skip findViewById.
         */
        public static ViewHolder createViewHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.imgIcon = (ImageView) view.findViewById(R.id.imgIcon);
            holder.txtName = (TextView) view.findViewById(R.id.txtName);
            return holder;
        }
    }

    private List<FndCountry> data;

    public FndCountryAdapter(Context context, List<FndCountry> data) {
        // Passes resource 0 because getView inflates its own layout and never relies on the base
        // class's default row.
        super(context, 0, data);
        this.data=data;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
         // The drop-down rows reuse getView, so they look the same as the selected row.
         return getView(position,convertView,parent);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the country for this position
        FndCountry Country = data.get(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fnd_simple_image_list, parent, false);
            viewHolder = ViewHolder.createViewHolder(convertView);
            // The holder is stored in the tag so the else branch can get it back when a row is
            // recycled.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //Populate the data into the template view using the data object
        viewHolder.txtName.setText(Country.GetName());
        // GetFlag supplies a drawable resource ID, not a bitmap.
        viewHolder.imgIcon.setImageResource(Country.GetFlag());
        return convertView;
    }
    @Override
    public int getCount(){
        // Reports the size of the list kept in this class, which is the same list getView reads.
        return data.size();
    }

}

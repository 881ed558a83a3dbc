/*
 * Adapter that shows a list of professions as single-line text rows. The same row is used for both
 * the collapsed view and the drop-down view. A ViewHolder kept in each row's tag avoids repeated
 * view lookups when rows are recycled.
 */
package com.quavevex.medapps.auscultation.fndbas.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.fndbas.objects.FndProfession;

import java.util.List;

public class FndProfessionAdapter  extends ArrayAdapter<FndProfession> {
    // View lookup cache
    private static class ViewHolder {
        public TextView txtName;
        /**
         * Finds the text view once per inflated row, so recycled rows can skip findViewById.
         */
        public static ViewHolder createViewHolder(View view) {
            ViewHolder holder = new ViewHolder();
            holder.txtName = (TextView) view.findViewById(R.id.txtName);
            return holder;
        }
    }

    private List<FndProfession> data;

    public FndProfessionAdapter(Context context, List<FndProfession> data) {
        // Passes resource 0 because getView always inflates its own layout and never uses the base
        // class's default row.
        super(context, 0, data);
        this.data=data;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
         // Drop-down rows are built by getView, so they match the collapsed view.
         return getView(position,convertView,parent);
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the profession for this position
        FndProfession Profession = data.get(position);
        // Check if an existing view is being reused, otherwise inflate the view
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.fnd_simple_list, parent, false);
            viewHolder = ViewHolder.createViewHolder(convertView);
            // The tag carries the holder so that a recycled convertView can be filled without
            // searching its children again.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        //Populate the data into the template view using the data object
        viewHolder.txtName.setText(Profession.GetName());
        return convertView;
    }
    @Override
    public int getCount(){
        // The count comes from the list kept in this class, the same one that getView indexes by
        // position.
        return data.size();
    }

}

package com.quavevex.medapps.auscultation.adapters;

import android.content.Context;

import com.quavevex.medapps.auscultation.objects.Profession;

import java.util.List;

/**
 * Profession spinner adapter: the country row, whose flag stays empty for a profession.
 */
public class CustomProfessionAdapter extends CustomCountryAdapter {
    public CustomProfessionAdapter(Context context, List<Profession> professions) {
        super(context, professions);
    }
}

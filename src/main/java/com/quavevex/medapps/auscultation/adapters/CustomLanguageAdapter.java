package com.quavevex.medapps.auscultation.adapters;

import android.content.Context;

import com.quavevex.medapps.auscultation.R;
import com.quavevex.medapps.auscultation.objects.Language;

import java.util.List;

/**
 * Language spinner adapter: a flag and a name, the name under R.id.textLanguage.
 */
public class CustomLanguageAdapter extends CustomCountryAdapter {
    public CustomLanguageAdapter(Context context, List<Language> languages) {
        super(context, languages, R.layout.spinner_language_item, R.id.textLanguage);
    }
}

package com.brarerex.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.brarerex.R;

/**
 * The Bible languages for the toolbar spinner: Telugu at position 0, English at position 1.
 */
public class LanguageSpinnerAdapter extends ArrayAdapter<String> {

    public LanguageSpinnerAdapter(Context context) {
        super(context, android.R.layout.simple_spinner_item,
                new String[]{context.getString(R.string.language_telugu), context.getString(R.string.language_english)});
        setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    }
}

/*
 * Only the two-argument constructor, the one layout inflation calls, is present, and nothing is
 * overridden, so the view behaves as AppCompatAutoCompleteTextView does.
 */
package com.ralnodex.railapps.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The autocomplete field of the station, train, PNR and news inputs, inflated from their layouts.
 */
public class mAutocompleteTV extends AppCompatAutoCompleteTextView {

    public mAutocompleteTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

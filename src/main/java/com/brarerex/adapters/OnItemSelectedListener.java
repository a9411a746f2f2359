package com.brarerex.adapters;

/**
 * Receives the position tapped in a ChoiceListAdapter.
 */
public interface OnItemSelectedListener {
    void onItemSelected(int position);
}

/*
 * Shows the first ministries page, a title and an HTML description from string resources in its
 * own layout. Views are looked up and the activity is cast in onCreateView; the text is filled in
 * onViewCreated, which runs after it.
 */
package com.brarerex.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.brarerex.R;
import com.brarerex.ui.MainActivity;

public class TelevisionFragment extends Fragment {

    private FrameLayout channelContainer;
    private TextView titleText;
    private TextView descriptionText;
    private MainActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The cast throws ClassCastException unless getActivity() is a MainActivity.
        activity = (MainActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_brarerex_swaram, container, false);
        titleText = (TextView) rootView.findViewById(R.id.titleTV);
        channelContainer = (FrameLayout) rootView.findViewById(R.id.channelContainer);
        descriptionText = (TextView) rootView.findViewById(R.id.descriptionTV);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleText.setText(R.string.television_ministry);
        // Html.fromHtml renders the markup held in the description resource.
        descriptionText.setText(Html.fromHtml(getString(R.string.brarerex_swaram_desc)));
    }

}

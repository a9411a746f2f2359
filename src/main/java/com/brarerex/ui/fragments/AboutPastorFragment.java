/*
 * Fills the shared static info layout with a fixed title and an HTML description from string
 * resources, and hides the image and the countdown area. onCreate stores the hosting MainActivity.
 * onViewCreated then uses it to set a header image and expand the app bar.
 */
package com.brarerex.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brarerex.R;
import com.brarerex.ui.MainActivity;

public class AboutPastorFragment extends Fragment {

    private RelativeLayout countDownLayout;
    private MainActivity activity;

    private void configureActivity() {
        activity.setHeaderImage(R.drawable.sathish_kumar, 0);
        activity.setAppBarExpanded(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.static_info_layout, container, false);

        TextView titleTV = (TextView) rootView.findViewById(R.id.titleTV);
        ImageView iv = (ImageView) rootView.findViewById(R.id.imageView);
        TextView descriptionTV = (TextView) rootView.findViewById(R.id.descriptionTV);
        countDownLayout = (RelativeLayout) rootView.findViewById(R.id.countDowntimerLayout);

        titleTV.setVisibility(View.VISIBLE);
        // The countdown area of the shared layout is not used on this page, so it is hidden
        // straight away.
        countDownLayout.setVisibility(View.GONE);
        titleTV.setText(R.string.sathish_title);
        iv.setVisibility(View.GONE);
        String desc = getResources().getString(R.string.about_sathish_desc);
        // Html.fromHtml turns the resource's markup into styled text.
        descriptionTV.setText(Html.fromHtml(desc));
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The cast throws ClassCastException unless getActivity() is a MainActivity.
        activity = (MainActivity) getActivity();
        setHasOptionsMenu(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreate, so activity is already assigned here.
        configureActivity();
    }
}

/*
 * Shows a contact screen with an embedded map and a floating action button. onViewCreated finds
 * the child SupportMapFragment declared in the layout and requests the map asynchronously.
 * onMapReady places one titled marker at fixed coordinates and centres the camera on it. The
 * button opens ContactUsActivity through ActivityNavigator, passing the button view and a
 * transition name.
 */
package com.brarerex.ui.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.brarerex.R;
import com.brarerex.ui.ContactUsActivity;
import com.brarerex.utils.ActivityNavigator;
import com.brarerex.utils.Logger;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class ContactUsFragment extends Fragment implements View.OnClickListener, OnMapReadyCallback {

    private FloatingActionButton fab;
    private android.support.v7.app.AppCompatActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The activity is stored here for the isFinishing check in onMapReady.
        activity = (android.support.v7.app.AppCompatActivity) getActivity();
        View rootView = inflater.inflate(R.layout.fragment_contactus, container, false);
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        fab = (FloatingActionButton) view.findViewById(R.id.fab);
        fab.setOnClickListener(this);
        ///////////////////Map////////////////
        SupportMapFragment fragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);
        Logger.info("ContactusFragment","SupportMapFragment is "+fragment);
        if (fragment != null){
            fragment.getMapAsync(ContactUsFragment.this);


        }else {
            Logger.info("ContactusFragment","SupportMapFragment is nill");
        }


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Logger.debug("ContactusFragment","onMapReady called "+googleMap);
        // The map callback arrives later and asynchronously, so no marker is added once the
        // activity is finishing.
        if (activity.isFinishing())
            return;
        LatLng latLng = new LatLng(17.48657,78.36698);
        googleMap.addMarker(new MarkerOptions().position(latLng).title(getString(R.string.map_brarerex_temple)));
        // Zoom level 15 shows the area at street scale, centred on the marker.
        googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 15));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.fab:
                Intent contactUsIntent = new Intent(getActivity(), ContactUsActivity.class);
                // The clicked view and the name are handed to ActivityNavigator together with the
                // intent.
                ActivityNavigator.startActivity(getActivity(), contactUsIntent, v, "contactFullView");
                break;
        }
    }
}

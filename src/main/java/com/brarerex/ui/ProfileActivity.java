/*
 * Shows the logged-in member's profile, fetched through AttendanceService using the id stored in
 * PreferenceStore under "SP_LOGIN_CTMID". onCreate sets up the toolbar, binds the views and wires
 * the click listeners. When connected, it shows the loader and calls loadProfile. The Retrofit
 * callback copies the answer into the activity's fields, and showProfile writes them to the screen
 * with a fallback text for missing values. The attendance button opens the bar-chart screen, the
 * floating button shows a contact-admin snackbar, and the logout menu clears preferences and
 * closes the screen.
 */
package com.brarerex.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import com.brarerex.R;
import com.brarerex.network.AttendanceService;
import com.brarerex.utils.PreferenceStore;
import com.brarerex.utils.AppUtils;
import com.brarerex.model.profile.CTMProfileResponse;
import com.brarerex.model.profile.ProfileResponse;

/**
 * showLoader and hideLoader come from LoaderActivity; every path of the profile callback calls
 * hideLoader.
 */
public class ProfileActivity extends LoaderActivity implements View.OnClickListener {

    private TextView templeIdText;
    private TextView memberNameText;
    private TextView phoneText;
    private TextView emailText;
    private TextView joinedDateText;
    private TextView residentialAddressText;
    private TextView permanentAddressText;
    private AppCompatButton brarerexAttendenceButton;
    private CoordinatorLayout coordinatorLayout;
    private FloatingActionButton fab;

    /**
     * Filled only when loadProfile gets a usable answer and read only by showProfile, so they hold
     * the last loaded profile.
     */
    private String ctmId;
    private String name;
    private String mobileNumber;
    private String presentAddress;
    private String permanentAddress;
    private String joiningDate;

    /**
     * Both clicks go to this activity's onClick, so bindViews must have run first or the views are
     * null here.
     */
    private void setListeners() {

        brarerexAttendenceButton.setOnClickListener(this);

        fab.setOnClickListener(this);

    }

    private void bindViews() {

        templeIdText = (TextView) findViewById(R.id.templeID);

        memberNameText = (TextView) findViewById(R.id.memberName);

        phoneText = (TextView) findViewById(R.id.tvNumber1);

        emailText = (TextView) findViewById(R.id.emailTV);

        joinedDateText = (TextView) findViewById(R.id.joinedDateTV);

        residentialAddressText = (TextView) findViewById(R.id.ResendtialAddressTV);

        permanentAddressText = (TextView) findViewById(R.id.permanentAddressTV);

        brarerexAttendenceButton = (AppCompatButton) findViewById(R.id.brarerexAttendenceBtn);

        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinatorLayout);

        fab = (FloatingActionButton) findViewById(R.id.fab);

    }

    /**
     * The navigation listener replaces the toolbar's default up handling, so the arrow just
     * finishes this screen.
     */
    private void setupToolbar() {

        Toolbar toolbar = (Toolbar)findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle(R.string.profile);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    private void loadProfile() {


        // The member id is read from preferences on each load, so it reflects the current login.
        String memberCtmId = PreferenceStore.getString(getApplicationContext(),"SP_LOGIN_CTMID");

        AttendanceService.getMemberProfile(getApplicationContext(), memberCtmId, new Callback<CTMProfileResponse>() {
            @Override
            public void onResponse(Call<CTMProfileResponse> call, Response<CTMProfileResponse> response) {

                CTMProfileResponse ctmProfileResponse = response.body();

                // Retrofit gives a null body for unsuccessful responses. Both branches hide the
                // loader before showing an outcome.
                if (ctmProfileResponse != null) {

                    hideLoader();
                    // The wrapper can arrive with an empty result. That case keeps the old fields
                    // and shows the same error snackbar.
                    ProfileResponse profileResponse = ctmProfileResponse.getGetMemberProfileResult();
                    if(profileResponse!=null){
                        ctmId = profileResponse.CtmId;
                        name = profileResponse.Name;
                        mobileNumber = profileResponse.MobileNumber;
                        presentAddress = profileResponse.PresentAddress;
                        permanentAddress = profileResponse.PermanentAddress;
                        joiningDate = profileResponse.JoiningDate;
                        showProfile();
                    }else{
                        AppUtils.showSnackbar(coordinatorLayout,"Error with Response!!");
                    }

                } else {

                    hideLoader();

                    AppUtils.showSnackbar(coordinatorLayout,"Error with Response!!");

                }

            }

            @Override
            public void onFailure(Call<CTMProfileResponse> call, Throwable t) {
                hideLoader();
                Toast.makeText(getApplicationContext(), "Please try again!!", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Each value falls back to the not_available string when it is null or empty. The join date is
     * formatted first, and the fallback is applied when the formatter returns null or empty.
     */
    private void showProfile() {

        templeIdText.setText(ctmId!=null && !ctmId.isEmpty()? ctmId : getString(R.string.not_available));

        memberNameText.setText(name!=null && !name.isEmpty() ? name :getString(R.string.not_available));

        phoneText.setText(mobileNumber!=null && !mobileNumber.isEmpty()? mobileNumber:getString(R.string.not_available));

        residentialAddressText.setText(presentAddress!=null && !presentAddress.isEmpty()? presentAddress :getString(R.string.not_available));

        permanentAddressText.setText(permanentAddress!=null && !permanentAddress.isEmpty()?permanentAddress:getString(R.string.not_available));

        String formattedJoinDate = AppUtils.formatDate(joiningDate);

        joinedDateText.setText(formattedJoinDate!=null && !formattedJoinDate.isEmpty()?formattedJoinDate:getString(R.string.not_available));

    }

    @Override
    public void onClick(View v) {

        // Only the two views registered in setListeners reach here; any other id is ignored.
        switch (v.getId()) {

            case R.id.brarerexAttendenceBtn:

                Intent intent = new Intent(this, BarChartAttedanceActivity.class);
                startActivity(intent);

                break;

            case R.id.fab:
                AppUtils.showSnackbar(coordinatorLayout, getString(R.string.contact_admin_text));
                break;

        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        setupToolbar();
        bindViews();
        setListeners();

        // Without a connection nothing is loaded and the loader is never shown, so the views keep
        // their layout text.
        AppUtils.checkConnection(this, new AppUtils.ActionCallback() {
            @Override
            public void onConnected() {
                showLoader();
                loadProfile();
            }

            @Override
            public void onNotConnected() {

            }
        });

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Adds the logout item that onOptionsItemSelected handles.
        getMenuInflater().inflate(R.menu.logout, menu);
        return super.onCreateOptionsMenu(menu);

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Clearing preferences removes the stored member id with everything else, so a later load
        // has no id to use. The item still goes to the superclass, whose answer is returned.
        if(item.getItemId()==R.id.logout){

            PreferenceStore.clear(getApplicationContext());

            finish();

        }

        return super.onOptionsItemSelected(item);
    }
}

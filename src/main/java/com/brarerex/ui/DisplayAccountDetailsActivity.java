/*
 * Shows a static screen for sponsor and donation details under a toolbar with an up button, and
 * attaches a transition handler from the launching intent. Back presses use that handler when
 * AppUtils does not allow the plain back behavior.
 */
package com.brarerex.ui;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import com.view.transition.BackPressHandler;
import com.brarerex.R;
import com.brarerex.utils.ActivityNavigator;
import com.brarerex.utils.AppUtils;

public class DisplayAccountDetailsActivity extends LoaderActivity {

    private BackPressHandler backPressHandler;

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.sponsor_donation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    }

    @Override
    public void onBackPressed() {
        // Same rule as ContactUsActivity: plain back when allowed, otherwise the transition
        // handler's exit, falling back to plain back if no handler was attached.
        if (AppUtils.isBackAllowed()) {
            super.onBackPressed();
        } else {
            if (backPressHandler != null) {
                backPressHandler.exit(this);
            } else {
                super.onBackPressed();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_displayaccounts);
        setupToolbar();
        // Attached after setContentView because it needs the root view; it uses the same key
        // string as the contact screen.
        backPressHandler = ActivityNavigator.attach(
                getIntent(), savedInstanceState, findViewById(R.id.rootView), "contactFullView");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }
}

package com.brarerex.ui;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import com.brarerex.R;

/**
 * Base of the screens that wait on network work behind a loading dialog.
 */
public class LoaderActivity extends AppCompatActivity {

    private ProgressDialog loader;

    public void showLoader() {
        if (loader == null || !loader.isShowing()) {
            loader = ProgressDialog.show(this, null, getString(R.string.loading), true, false);
        }
    }

    /**
     * Posted to the UI thread, so network callbacks can call it.
     */
    public void hideLoader() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (loader != null && loader.isShowing()) {
                    loader.dismiss();
                }
                loader = null;
            }
        });
    }
}

/*
 * Gives the non-cancelable, indeterminate progress dialog with the loading message, created from
 * the host activity each time the fragment builds its dialog.
 */
package com.brarerex.ui;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.brarerex.R;

/**
 * The loading dialog fragments show while their request runs (see BaseFragment).
 */
public class LoaderDialogFragment extends DialogFragment {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Without this, back or a tap outside would close the loader while the request is still
        // running.
        setCancelable(false);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(true);
        dialog.setMessage(getString(R.string.loading));
        return dialog;
    }
}

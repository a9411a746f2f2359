/*
 * Enables options menus and manages one LoaderDialogFragment, shown through the activity's
 * framework FragmentManager, for subclasses.
 */
package com.brarerex.ui.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.brarerex.ui.LoaderDialogFragment;

public class BaseFragment extends Fragment {

    private LoaderDialogFragment loadingDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    protected void showLoadingDialog() {
        // A new dialog is shown only when none is held or the held one is hidden, so repeated
        // calls do not stack dialogs.
        if (loadingDialog == null || loadingDialog.isHidden()) {
            loadingDialog = new LoaderDialogFragment();
            loadingDialog.show(getActivity().getFragmentManager(), "BaseFragment");
        }
    }

    protected void hideLoadingDialog() {
        if (loadingDialog != null && !loadingDialog.isHidden()) {
            // The dismissal is posted to the UI thread so this may be called from a background
            // callback. Clearing the field lets the next show create a fresh dialog.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    loadingDialog.dismiss();
                    loadingDialog = null;
                }
            });
        }
    }

}

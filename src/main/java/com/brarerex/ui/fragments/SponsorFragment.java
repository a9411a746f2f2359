/*
 * Shows a remote web page inside a WebView, trims parts of that page with JavaScript once it has
 * loaded, and has a floating button that opens the account details screen. onCreateView inflates
 * the layout, binds the views, shows the loading dialog and starts the page load. The WebView
 * client hides the loading dialog when a page finishes.
 */
package com.brarerex.ui.fragments;

import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brarerex.R;
import com.brarerex.ui.DisplayAccountDetailsActivity;
import com.brarerex.utils.ActivityNavigator;

public class SponsorFragment extends BaseFragment implements View.OnClickListener {
    private final String tag = "SponserWebFragment";
    private FloatingActionButton fab;
    private WebView webView;
    private View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_web_sponser, container, false);

        // Must run before the page load, because it assigns webView and registers the button.
        initViews();

        showLoadingDialog();

        loadDonationPage("https://www.church.example/donate/");

        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets this fragment take part in the host's options menu.
        setHasOptionsMenu(true);
    }

    private void initViews() {
        webView = (WebView) rootView.findViewById(R.id.sponoserWebView);
        fab = (FloatingActionButton) rootView.findViewById(R.id.fab);

        fab.setOnClickListener(this);
    }

    private void loadDonationPage(String url) {

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                try {
                    // These scripts run again after every page the WebView finishes, including
                    // links followed through shouldOverrideUrlLoading. The view also scrolls a
                    // further 450 pixels down each time.
                    view.loadUrl("javascript:var footer = document.getElementById(\"colophon\"); footer.parentNode.removeChild(footer); var menugiving = document.getElementById(\"menu-giving\"); menugiving.parentNode.removeChild(menugiving); var menu = document.getElementById(\"croma-primarynav\"); menu.parentNode.removeChild(menu); var header = document.getElementById(\"pageheader\"); header.parentNode.removeChild(header);");
                    view.loadUrl("javascript:(function() { document.getElementsByClassName('wu-slider wu-left')[0].style.display='none'; })()");
                    view.loadUrl("javascript:(function() { document.getElementsByClassName('cro_latest_media_container')[0].style.display='none'; })()");
                    view.scrollBy(0, 450);
                    hideLoadingDialog();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link opens in this same WebView; returning true tells the WebView that the
                // load was handled here.
                view.loadUrl(url);
                return true;
            }
        });
        // JavaScript must be enabled for the javascript: URLs in onPageFinished to run.
        webView.getSettings().setJavaScriptEnabled(true);

        webView.loadUrl(url);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fab) {
            // Passes the target screen, the clicked button and the string contactFullView to
            // ActivityNavigator.
            ActivityNavigator.startActivity(getActivity(), DisplayAccountDetailsActivity.class, view, "contactFullView");
        }
    }
}

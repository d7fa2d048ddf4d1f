/*
 * Shared fragment that shows one web page under a toolbar with an up arrow, titled by the subclass
 * through getTitle. onCreateView binds the views, sets up the action bar, builds the loading
 * dialog and configures the WebView. The presenter, attached through setPresenter, loads its URL
 * through openUrl on every onResume, and WebViewPageClient dismisses the dialog once the page
 * finishes.
 */
package com.calbevo.activities.webview;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;

import com.calbevo.CalbevoApplication;
import com.calbevo.ui.ActivityUtils;
import com.calbevo.ui.ButterKnifeFragment;
import com.aidmed.R;

public abstract class WebViewFragment extends ButterKnifeFragment implements WebViewHost {

    //region Properties

    ProgressDialog progressDialog;
    /**
     * Set by the WebViewPresenter constructor. onPause and onResume dereference it, so a presenter must exist
     * before they run.
     */
    private WebViewLifecycle presenter;

    //endregion

    //region Views

    @BindView(R.id.toolbarWebView)
    Toolbar toolbarWebView;

    @BindView(R.id.webView)
    WebView webView;

    @BindView(R.id.infoNoInternet)
    View infoNoInternet;

    //endregion

    //region Lifecycle

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_webview, container, false);
        bindViews(v);

        AppCompatActivity activity = (AppCompatActivity) requireActivity();
        activity.setSupportActionBar(toolbarWebView);
        // Needed so the toolbar's home button reaches onOptionsItemSelected.
        setHasOptionsMenu(true);

        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setTitle(getTitle());
        }

        // Created only here, so openUrl fails unless onCreateView has already run.
        progressDialog = new ProgressDialog(requireActivity());

        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setTitle(getTitle());
        // Cancelling the dialog calls finish() on requireActivity().
        progressDialog.setOnCancelListener(new WebViewCancelListener(this));

        // The page client dismisses progressDialog when a page finishes, ending the dialog that
        // openUrl shows.
        webView.setWebViewClient(new WebViewPageClient(this));
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        // The notice is only shown here, never hidden, and the presenter still asks for the page
        // to load while offline.
        if (!ActivityUtils.isNetworkAvailable(requireContext()))
            infoNoInternet.setVisibility(View.VISIBLE);

        return v;
    }

    /**
     * Called from the presenter on each resume, so returning to the screen shows the dialog again
     * and reloads the page.
     */
    public void openUrl(String url) {
        progressDialog.show();

        // flavor 2: fit the page to the width with enlarged text
        if (CalbevoApplication.getAppFlavor() == 2) {
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setDisplayZoomControls(false);
            // Text is drawn at 200 percent of its normal size.
            webView.getSettings().setTextZoom(200);
            webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setScrollbarFadingEnabled(false);
        }
        webView.loadUrl(url);
    }

    public void setPresenter(Object presenter) {
        this.presenter = (WebViewLifecycle) presenter;
    }
    //endregion

    //region Overrides

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // The up arrow closes the activity rather than navigating to a parent screen.
            case android.R.id.home: {
                requireActivity().finish();

                return true;
            }
            default:
                // False leaves other menu items to the activity and any other handlers.
                return false;
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // WebViewPresenter's onCancel is empty, so pausing leaves the page as it is.
        presenter.onCancel();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs WebViewPresenter.onAction, which calls openUrl with the subclass URL.
        presenter.onAction();
    }

    //endregion

    //region Abstract

    protected abstract String getTitle();

    //endregion

}

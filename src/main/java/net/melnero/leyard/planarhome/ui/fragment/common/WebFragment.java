/*
 * Shows a bundled HTML page from the app's assets in a WebView. The argument is a page name that
 * initViews turns into an asset URL. Links clicked inside the page load in the same view, with the
 * progress dialog shown until the page finishes.
 */
package net.melnero.leyard.planarhome.ui.fragment.common;

import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import butterknife.BindView;
import butterknife.OnClick;

import net.melnero.leyard.planarhome.R;
import net.melnero.leyard.planarhome.ui.common.ProgressDialog;
import net.melnero.leyard.planarhome.ui.fragment.BaseFragment;

public class WebFragment extends BaseFragment {

    @BindView(R.id.web) WebView mWebView;

    private String urlKey;
    private String url;

    private ProgressDialog progressDialog;

    /**
     * Stored under the key url even though it holds only the page name; onCreate reads it back
     * with that key.
     */
    public static WebFragment getInstance(String urlKey) {
        WebFragment fragment = new WebFragment();

        Bundle bundle = new Bundle();
        bundle.putString("url", urlKey);

        fragment.setArguments(bundle);

        return fragment;
    }


    @Override
    protected int getContentViewId() {
        return R.layout.fragment_web;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // retrieve arguments
        Bundle bundle = getArguments();
        urlKey = bundle.getString("url");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        progressDialog = ProgressDialog.getInstance();
        url = "file:///android_asset/" + urlKey + ".html";

        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        // Overview mode with a wide viewport scales the page to fit the screen width.
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            webSettings.setSafeBrowsingEnabled(false);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                progressDialog.show(getContext());
                view.loadUrl(url);
                // Returning true after loadUrl keeps navigation inside this view instead of
                // handing the link to another app.
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any exception from hiding the dialog is printed and ignored.
                try {
                    progressDialog.hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        mWebView.loadUrl(url);
    }

    @OnClick(R.id.close_web_view) void closeWebView() {
        onBackPressed();
    }
}

/*
 * Shows a bundled HTML page in a WebView and lets the user accept it or leave. getInstance stores
 * a key in the arguments, onCreate reads it back, and initViews turns it into an asset URL and
 * loads it. The ok and cancel buttons do nothing until a page has finished loading. After that,
 * cancel goes back and ok opens SignupFragment.
 */
package net.melnero.leyard.planarhome.ui.fragment.login;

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

public class PolicyFragment extends BaseFragment {

    @BindView(R.id.web)
    WebView mWebView;

    /**
     * This is the key passed to getInstance, such as "privacy"; it names the asset file without
     * its extension.
     */
    private String urlKey;
    private String url;
    private ProgressDialog progressDialog;
    /**
     * Set in onPageFinished and never reset, so once any page has finished, both buttons stay
     * active.
     */
    private boolean mLoaded;

    public static PolicyFragment getInstance(String urlKey) {
        final PolicyFragment fragment = new PolicyFragment();
        final Bundle bundle = new Bundle();

        bundle.putString("url", urlKey);
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getArguments() is null unless the arguments were set, as getInstance does, so a fragment
        // built directly would throw here.
        urlKey = getArguments().getString("url");
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        progressDialog = ProgressDialog.getInstance();
        url = "file:///android_asset/" + urlKey + ".html";
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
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
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Any exception from hide is printed and swallowed, so mLoaded is still set and
                // the buttons become usable.
                try {
                    progressDialog.hide();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mLoaded = true;
            }
        });
        mWebView.loadUrl(url);
    }

    @OnClick(R.id.cancel_layout)
    void closeWebView() {
        if (mLoaded)
            onBackPressed();
    }

    @OnClick(R.id.ok_layout)
    void agreePolicy() {
        if (mLoaded)
            jumpToFragmentEx(SignupFragment.getInstance(), R.id.login_container_layout, null);
    }

    @Override
    protected int getContentViewId() {
        return R.layout.fragment_policy;
    }
}

/*
 * Shows a back button and a WebView that loads the address passed in the "Url" intent extra, with
 * JavaScript enabled and link taps kept in the same view. The back button just finishes the
 * activity.
 */
package com.bridera.laundry.ui.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.bridera.laundry.R;

public class TermAndConditionPrivacyAndPolicyActivity extends BaseActivity {
    private WebView webvwTermAndCondition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_term_condition_privacy_policy);
        webvwTermAndCondition    = (WebView)findViewById(R.id.webvwTermAndCondition);
        ImageView imgvwBack      = (ImageView)findViewById(R.id.imgvwBack);
        imgvwBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The extra key is the case-sensitive "Url", so callers must put the address under exactly
        // that name.
        String url  = getIntent().getStringExtra("Url");
        startWebView(url);
    }

    /**
     * Must run after the WebView field is looked up in onCreate, since it sets the client and
     * settings on that field before the first load.
     */
    private void startWebView(String url) {
        webvwTermAndCondition.setWebViewClient(new WebViewClient() {

            //Keeps links inside this WebView instead of opening a browser
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        webvwTermAndCondition.getSettings().setJavaScriptEnabled(true);
        webvwTermAndCondition.loadUrl(url);
    }
}

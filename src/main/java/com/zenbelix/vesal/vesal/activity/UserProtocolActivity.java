/*
 * Shows the user protocol page in a WebView, with a progress bar that follows the load and a back
 * arrow that calls removeActivity.
 */
package com.zenbelix.vesal.vesal.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.zenbelix.vesal.vesal.BaseActivity;
import com.zenbelix.vesal.vesal.R;
import com.zenbelix.vesal.vesal.utils.NetUtils;
import com.zenbelix.vesal.vesal.utils.T;

public class UserProtocolActivity extends BaseActivity {
    private WebView mWebView;
    private ProgressBar bar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_protocol);
        mWebView = (WebView) findViewById(R.id.webview_protocol);
        bar = (ProgressBar) findViewById(R.id.myProgressBar);
        ImageView goBack = (ImageView) findViewById(R.id.image_user_protocol_back);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               removeActivity();
            }
        });
        // Being offline only raises a toast; the page load below still starts.
        if (!NetUtils.isConnected(this)) {
            T.shortToast(UserProtocolActivity.this, "请检查您的网络~");
        }
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar goes GONE; the branch below re-shows it only from INVISIBLE, so
                // after one full load, later progress updates move the hidden bar without showing
                // it.
                if (newProgress == 100) {
                    bar.setVisibility(View.GONE);
                } else {
                    if (View.INVISIBLE == bar.getVisibility()) {
                        bar.setVisibility(View.VISIBLE);
                    }
                    bar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        // Pages that declare no charset are decoded as UTF-8.
        mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
        mWebView.loadUrl("http://app-service.example/ImgDeposit/protocol/UserProtocol.html");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        removeActivity();
    }
}

/*
 * Shows the page named by the INTENT_URL extra in a WebView with JavaScript on, under the
 * extra_title title when one is given. Back first steps back through the pages visited inside the
 * view; the close icon, or back with no history left, sets the close result and finishes.
 */
package com.fenranix.auth.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.fenranix.auth.R;

/**
 * A web page (terms, forgot password, a payment link) shown in a WebView titled extra_title.
 * Closing it sets result 10001, which also closes the payment list that opened it.
 */
public class MemberArticleActivity extends BaseActivity {
    private static final String EXTRA_TITLE = "extra_title";
    private static final String INTENT_URL = "INTENT_URL";
    public static final int REQUEST_CLOSE_PAGE = 10001;
    private WebView webView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member_article);
        TextView tvTitle = findViewById(R.id.tv_title);
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        // Without the extra the layout's own title text stays.
        if (title != null) {
            tvTitle.setText(title);
        }
        findViewById(R.id.img_close).setOnClickListener(v -> close());
        webView = findViewById(R.id.web_view);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient keeps links loading inside this view instead of handing them to
        // another app.
        webView.setWebViewClient(new WebViewClient());
        String url = getIntent().getStringExtra(INTENT_URL);
        // With no URL the view stays blank.
        if (url != null) {
            webView.loadUrl(url);
        }
    }

    private void close() {
        // Sent as the result code, so the screen that opened this one sees 10001 in
        // onActivityResult's resultCode.
        setResult(REQUEST_CLOSE_PAGE);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Walks back through pages loaded in the view before leaving the screen.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            close();
        }
    }
}

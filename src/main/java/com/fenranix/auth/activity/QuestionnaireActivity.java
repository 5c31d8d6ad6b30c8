/*
 * Loads a questionnaire page in a WebView with JavaScript on. Its address is the questionnaire_url
 * resource with the game id, the stored account and the "cid" extra appended as query parameters.
 * Both the close icon and the back key report "Questionnaire" as a success and finish, whether or
 * not the form was filled in.
 */
package com.fenranix.auth.activity;

import android.annotation.SuppressLint;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.SharedPreferencesUtils;

/**
 * The questionnaire page for the "cid" extra (SuperSDKManager.showQuestionnaire), for the stored
 * member. Closing the screen reports callback type "Questionnaire" to the shared callback.
 */
public class QuestionnaireActivity extends BaseActivity {

    private static final String EXTRA_CID = "cid";
    private static final String CALLBACK_TYPE_QUESTIONNAIRE = "Questionnaire";
    private SuperSDKCallback superSDKCallback;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_questionnaire);
        // Read at creation; close() calls it without a check, so it must already be set.
        superSDKCallback = SuperSDKManager.mSuperSDKCallback;
        TextView tvTitle = findViewById(R.id.tv_title);
        ImageView imgClose = findViewById(R.id.img_close);
        WebView webView = findViewById(R.id.web_view);
        tvTitle.setText(LocaleManager.getLocalizedResources(this).getString(R.string.questionnaire_title));
        imgClose.setOnClickListener(view -> close());

        webView.getSettings().setJavaScriptEnabled(true);
        // Keeps link navigation inside this view.
        webView.setWebViewClient(new WebViewClient());
        webView.loadUrl(getQuestionnaireUrl());
    }

    private String getQuestionnaireUrl() {
        // Each value is percent-encoded; a base URL with game "G01", account "a b" and cid "7"
        // ends in "?game_id=G01&account=a%20b&cid=7".
        return Uri.parse(getString(R.string.questionnaire_url)).buildUpon()
                .appendQueryParameter("game_id", SuperSDKManager.gameID)
                .appendQueryParameter("account", new SharedPreferencesUtils(this).getDecryptAccount())
                .appendQueryParameter("cid", getIntent().getStringExtra(EXTRA_CID))
                .build().toString();
    }

    private void close() {
        superSDKCallback.onSuccess(Info.newBuilder().setCallbackType(CALLBACK_TYPE_QUESTIONNAIRE).build());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Unlike MemberArticleActivity, back does not step through the page history; it always
        // closes and reports.
        close();
    }
}

/*
 * Requests the announcements for SuperSDKManager.gameID as soon as the screen is created, with the
 * loading dialog covering the request. A success fills the content view with every title and body;
 * an empty or null list shows the announcement_empty text instead, and a failure shows an error
 * alert and leaves the content unset. The close icon and the back key both go through close(), so
 * the game hears about the screen closing either way.
 */
package com.fenranix.auth.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.api.response.AnnouncementResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.CustomAlertDialog;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapComponent;

import java.util.List;

/**
 * The back end's announcements (SuperSDKManager.showAnnouncement). Closing the screen reports
 * callback type "Announcement" to the shared callback.
 */
public class AnnouncementActivity extends BaseActivity {

    private static final String CALLBACK_TYPE_ANNOUNCEMENT = "Announcement";
    private SuperSDKCallback superSDKCallback;
    private TextView tvContent;
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announcement);
        // Read from the static field at creation; close() calls it without a check, so the game
        // must have set it before this screen opens.
        superSDKCallback = SuperSDKManager.mSuperSDKCallback;
        TextView tvTitle = findViewById(R.id.tv_title);
        ImageView imgClose = findViewById(R.id.img_close);
        tvContent = findViewById(R.id.tv_content);
        tvTitle.setText(LocaleManager.getLocalizedResources(this).getString(R.string.announcement_title));
        imgClose.setOnClickListener(view -> close());
        callAnnouncementApi();
    }

    private void callAnnouncementApi() {
        // Kept in a field so both request callbacks can dismiss it.
        loadingDialog = DialogUtil.getLoadingDialog(this, LocaleManager.getLocalizedResources(this).getString(R.string.loading));
        loadingDialog.show();
        MapComponent mapComponent = new MapComponent();
        mapComponent.setGameId(SuperSDKManager.gameID);
        // The verify value is computed from the map as it stands at this point, so any parameter
        // meant to be covered by it has to be set before this line.
        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));
        new ApiComponent(this, SuperSDKManager.mLogger).announcementApi(mapComponent.getMap(), new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                loadingDialog.dismiss();
                // The cast expects announcementApi to hand onSuccess an AnnouncementResponse.
                showAnnouncements(((AnnouncementResponse) object).getData());
            }

            @Override
            public void onFail(String code, String message) {
                loadingDialog.dismiss();
                // The alert appears only when the game has alerts on and the screen is not
                // finishing; the content text stays as the layout left it.
                showErrorMessage(message, AnnouncementActivity.this, CustomAlertDialog.STYLE_SERVER_ERROR);
            }
        });
    }

    private void showAnnouncements(List<AnnouncementResponse.Announcement> announcements) {
        if (announcements == null || announcements.isEmpty()) {
            tvContent.setText(LocaleManager.getLocalizedResources(this).getString(R.string.announcement_empty));
            return;
        }
        StringBuilder content = new StringBuilder();
        for (AnnouncementResponse.Announcement announcement : announcements) {
            // Two entries ("A", "a") and ("B", "b") give "A\na\n\nB\nb": title and body on
            // separate lines, with a blank line between entries.
            if (content.length() > 0) content.append("\n\n");
            content.append(announcement.getTitle()).append("\n").append(announcement.getContent());
        }
        tvContent.setText(content.toString());
    }

    private void close() {
        // Reported as a success whether the request succeeded, failed or is still running.
        superSDKCallback.onSuccess(Info.newBuilder().setCallbackType(CALLBACK_TYPE_ANNOUNCEMENT).build());
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back reports the callback before finishing instead of just closing the screen.
        close();
    }
}

/*
 * Builds a debug screen that fires each main SDK feature (member center, purchase, guest binding,
 * product list, event logging, language change, announcements) from one tap each and writes the
 * outcome through the shared SDK logger. onCreate sets the layout first, then gets the SDK manager
 * and preferences, binds views, fills the version label, syncs the log switch and finally attaches
 * the click listeners. Every SDK action except language change and close first calls isLogin,
 * which treats an empty stored session as logged out. Callbacks only log text.
 */
package com.fenranix.auth.activity;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.widget.PopupMenu;

import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.listener.PurchaseCallback;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.SharedPreferencesUtils;

public class DebugModeActivity extends BaseActivity {
    private SuperSDKManager superSDKManager;
    private TextView cancel;
    private Switch log;
    private Logger logger;
    private SharedPreferencesUtils sharedPreferencesUtils;
    private TextView memberCenter;
    private TextView purchase;
    private TextView guestBinding;
    private TextView productList;
    private TextView events;

    private TextView changeLanguage;
    private TextView showAnnouncement;

    private TextView version;

    /**
     * Event names passed to logEvent; ICAN_LEVEL is also used as a parameter key inside its own
     * event.
     */
    private final String ICAN_CUSTOM_EVENT = "ican_create";
    private final String ICAN_LEVEL = "ican_level";
    private final String ICAN_TUTORIAL = "ican_tutorial";

    /**
     * Popup menu titles; the same constants are the switch cases in changeLanguageClick, so a
     * label and its case always match.
     */
    private final String EN = "英文";
    private final String TW = "中文";
    private final String JP = "日文";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView looks up views, and setLogger must run before
        // setClickListener because every listener reads the logger field.
        setContentView();
        init();
        initView();
        setVersion();
        setLogger();
        setClickListener();
    }

    private void setContentView() {
        // Orientation 0 picks the landscape layout; 1 and NONE (-1, the default) the portrait one,
        // and only 0 and 1 request an orientation.
        if(SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE){
            // On API 26 exactly no orientation is requested, but the matching layout is still
            // used.
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
            setContentView(R.layout.activity_debug_mode_landscape);
        } else if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.PORTRAIT){
            if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O){
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            setContentView(R.layout.activity_debug_mode_portrait);
        } else {
            setContentView(R.layout.activity_debug_mode_portrait);
        }
    }

    private void init() {
        superSDKManager = SuperSDKManager.instance(this);
        sharedPreferencesUtils = new SharedPreferencesUtils(this);
    }

    private void initView() {
        cancel = findViewById(R.id.tv_cancel);
        showAnnouncement = findViewById(R.id.tv_show_announcement);
        productList = findViewById(R.id.tv_product_list);
        memberCenter = findViewById(R.id.tv_member_center);
        events = findViewById(R.id.tv_events);
        purchase = findViewById(R.id.tv_purchase);
        changeLanguage = findViewById(R.id.tv_change_language);
        guestBinding = findViewById(R.id.tv_guest_binding);
        log = findViewById(R.id.tv_log);
        version = findViewById(R.id.tv_version);
    }

    private void setVersion() {
        // The label is built from a fixed string, giving "v1.1.25".
        version.setText(String.format("v%s", "1.1.25"));
    }

    private void setLogger() {
        logger = SuperSDKManager.mLogger;

        // The switch starts from the logger's current state so the screen shows what is already in
        // effect.
        log.setChecked(logger.isLogEnable());
    }

    private void setClickListener() {
        cancel.setOnClickListener(cancelClick);
        log.setOnClickListener(logClick);
        memberCenter.setOnClickListener(showMemberCenterClick);
        purchase.setOnClickListener(purchaseClick);
        guestBinding.setOnClickListener(guestBindingClick);
        productList.setOnClickListener(productListClick);
        events.setOnClickListener(eventsClick);
        changeLanguage.setOnClickListener(changeLanguageClick);
        showAnnouncement.setOnClickListener(showAnnouncementClick);
    }

    private final View.OnClickListener cancelClick = v -> finish();

    /**
     * Flips the logger flag; the switch toggles its own checked state on the same click, so the
     * two stay in step as long as only this screen changes the flag.
     */
    private final View.OnClickListener logClick = v -> {
        if (logger.isLogEnable()) {
            logger.setLogEnable(false);
        } else {
            logger.setLogEnable(true);
        }
    };

    private final View.OnClickListener showMemberCenterClick = v -> {
        if (isLogin()) {
            superSDKManager.showMemberCenter(DebugModeActivity.this, new SuperSDKCallback() {
                @Override
                public void onSuccess(Info info) {
                    logger.showLog(Logger.VERBOSE, "登出成功");
                }

                @Override
                public void onFail(ErrorInfo info) {
                    logger.showLog(Logger.VERBOSE, info.getErrorMessage());
                }
            });
        }
    };

    private final View.OnClickListener purchaseClick = view -> {
        String productId;
        // Product id example: the one matching package gives "item01"; a package
        // "com.example.game" gives "com.example.game.item01".
        if ("com.ican.sdk.demoapp".equals(getPackageName())) {
            productId = "item01";
        } else {
            productId = getPackageName() + ".item01";
        }

        if (isLogin()) {
            // Standalone and extra are fixed values; only the product id depends on the app.
            IabModel iabModel = new IabModel();
            iabModel.setProductId(productId);
            iabModel.setStandAlone("0");
            iabModel.setExtra("extra");

            superSDKManager.startPurchase(this, iabModel, new PurchaseCallback() {
                @Override
                public void onSuccess() {
                    logger.showLog(Logger.VERBOSE, "內購成功");
                }

                @Override
                public void onFail(ErrorInfo info) {
                    logger.showLog(Logger.VERBOSE, info.getErrorMessage());
                }
            });
        }
    };

    private final View.OnClickListener guestBindingClick = view -> {
        if (isLogin()) {
            superSDKManager.showGuestBinding(DebugModeActivity.this, new SuperSDKCallback() {
                @Override
                public void onSuccess(Info info) {
                    // A success is logged only when the callback type is exactly "GuestBinding";
                    // any other type passes silently.
                    if ("GuestBinding".equals(info.getCallbackType())){
                        logger.showLog(Logger.VERBOSE, "綁定成功");
                    }
                }

                @Override
                public void onFail(ErrorInfo info) {
                    logger.showLog(Logger.VERBOSE, info.getErrorMessage());
                }
            });
        }
    };

    private final View.OnClickListener productListClick = view -> {
        if (isLogin()) {
            superSDKManager.getProductList(new SuperSDKCallback() {
                @Override
                public void onSuccess(Info info) {
                    // Logs only how many products came back, not their contents.
                    logger.showLog(Logger.VERBOSE, String.valueOf(info.getData().size()));
                }

                @Override
                public void onFail(ErrorInfo info) {
                    logger.showLog(Logger.VERBOSE, info.getErrorMessage());
                }
            });
        }
    };

    private final View.OnClickListener eventsClick = view -> {
        // Sends three events in a row: one with a server parameter, one with level and server
        // parameters, and one with an empty Bundle.
        if (isLogin()) {
            Bundle params = new Bundle();
            params.putString("server", "2000");
            superSDKManager.logEvent(DebugModeActivity.this, ICAN_CUSTOM_EVENT, params);

            Bundle params1 = new Bundle();
            params1.putString(ICAN_LEVEL, "10");
            params1.putString("server", "2000");
            superSDKManager.logEvent(DebugModeActivity.this, ICAN_LEVEL, params1);

            Bundle params2 = new Bundle();
            superSDKManager.logEvent(DebugModeActivity.this, ICAN_TUTORIAL, params2);
        }
    };

    private final View.OnClickListener changeLanguageClick = v -> {
        // Built anew on each tap and anchored to the tapped view.
        PopupMenu popupMenu = new PopupMenu(this, v);
        popupMenu.getMenu().add(EN);
        popupMenu.getMenu().add(TW);
        popupMenu.getMenu().add(JP);
        popupMenu.show();
        // The listener is set after show, which still works because a menu click can only arrive
        // later.
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The clicked title is matched against the label constants; a title matching none
                // of them changes nothing.
                String key = item.getTitle().toString();
                switch (key) {
                    case EN:
                        superSDKManager.setSdkLanguage(SuperSDKManager.SuperSdkLanguage.EN);
                        break;
                    case TW:
                        superSDKManager.setSdkLanguage(SuperSDKManager.SuperSdkLanguage.TW);
                        break;
                    case JP:
                        superSDKManager.setSdkLanguage(SuperSDKManager.SuperSdkLanguage.JP);
                        break;
                }
                // Returns true for every item so the click counts as handled.
                return true;
            }
        });
    };

    private final View.OnClickListener showAnnouncementClick = v -> {
        if (isLogin()) {
            superSDKManager.showAnnouncement(DebugModeActivity.this, new SuperSDKCallback() {
                @Override
                public void onSuccess(Info info) {
                    logger.showLog(Logger.VERBOSE, "遊戲公告關閉");
                }

                @Override
                public void onFail(ErrorInfo info) {
                    logger.showLog(Logger.VERBOSE, info.getErrorMessage());
                }
            });
        }
    };

    private boolean isLogin() {
        // Logs a notice and returns false when no session is stored, so the caller skips its SDK
        // call.
        if (sharedPreferencesUtils.getSession().isEmpty()) {
            logger.showLog(Logger.VERBOSE, "尚未登入");
            return false;
        }

        return true;
    }
}

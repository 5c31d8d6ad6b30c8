/*
 * Shows a two-page pager with tab labels that stay in step with the current page. onCreate
 * requests the orientation, inflates the layout, reads the login type, wires the views and then
 * picks the starting page. Tab clicks move the pager, and the page-change listener marks the
 * matching tab, so both paths end in selectTab. Back closes the screen, and it reopens
 * LoginMainActivity only when no login type came with the intent.
 */
package com.fenranix.auth.activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.adapter.WecanLoginPagerAdapter;

/**
 * The account screen: a pager with the account login tab (0) and the register tab (1). It opens
 * on the register tab when extra_register_pge is true.
 */
public class WecanLoginCenterActivity extends BaseActivity {
    private static final String LOGIN_TYPE = "login_type";
    private static final String EXTRA_REGISTER_PAGE = "extra_register_pge";
    private ViewPager viewPager;
    private TextView tabLogin;
    private TextView tabRegister;
    private String loginType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        loginType = getIntent().getStringExtra(LOGIN_TYPE);
        initView();
        if (getIntent().getBooleanExtra(EXTRA_REGISTER_PAGE, false)) {
            viewPager.setCurrentItem(1);
        }
        // When the pager stays on page 0, no page change fires, so the listener never marks the
        // first tab; this direct call sets the initial selection in either case.
        selectTab(viewPager.getCurrentItem());
    }

    private void setContentView() {
        // screenOrientation: 0 = landscape, 1 = portrait; the layout serves both
        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.PORTRAIT && Build.VERSION.SDK_INT != Build.VERSION_CODES.O) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        setContentView(R.layout.activity_wecan_login_center);
    }

    private void initView() {
        // The tab labels take the adapter's titles for pages 0 and 1, so the adapter's page order
        // must stay login first, then register.
        WecanLoginPagerAdapter adapter = new WecanLoginPagerAdapter(this, getSupportFragmentManager());
        viewPager = findViewById(R.id.view_pager);
        viewPager.setAdapter(adapter);
        tabLogin = findViewById(R.id.tv_tab_login);
        tabRegister = findViewById(R.id.tv_tab_register);
        tabLogin.setText(adapter.getPageTitle(0));
        tabRegister.setText(adapter.getPageTitle(1));
        tabLogin.setOnClickListener(v -> viewPager.setCurrentItem(0));
        tabRegister.setOnClickListener(v -> viewPager.setCurrentItem(1));
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        findViewById(R.id.btn_back).setOnClickListener(v -> onBackPressed());
    }

    /**
     * Only positions 0 and 1 select a tab; any other position clears both.
     */
    private void selectTab(int position) {
        tabLogin.setSelected(position == 0);
        tabRegister.setSelected(position == 1);
    }

    /**
     * The login screen closed itself when it opened this one, so going back reopens it unless a
     * login type was handed over.
     */
    @Override
    public void onBackPressed() {
        if (loginType == null) {
            startActivity(new Intent(this, LoginMainActivity.class));
        }
        finish();
    }
}

/*
 * Shows the payment items passed in the launching intent and starts a purchase for the item the
 * user taps. onCreate runs a fixed sequence: orientation and layout, then the adapter built from
 * the EXTRA_PAYMENT parcelable, view lookup, title, list wiring and listeners, so the adapter
 * exists before the later steps use it. A tapped item with an empty URL goes to BillingServices
 * for an in-app purchase. Otherwise the URL opens in MemberArticleActivity through a result
 * launcher, and a REQUEST_CLOSE_PAGE result code from that page closes this list as well.
 */
package com.fenranix.auth.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.adapter.PaymentItemAdapter;
import com.fenranix.auth.billing.BillingServices;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.PaymentParcelable;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.StringUtils;
import com.fenranix.auth.wrapper.SuperSDKBaseContextWrapper;

public class PaymentListActivity extends AppCompatActivity {
    private final static String EXTRA_PAYMENT = "extra_payment";
    private final static String INTENT_URL = "INTENT_URL";
    private static final String EXTRA_MODEL = "extra_model";
    private PaymentItemAdapter paymentItemAdapter;
    private RecyclerView recyclerView;
    private TextView tvTitle;
    private ImageView imgClose;
    /**
     * Time of the last accepted item tap in elapsedRealtime milliseconds; starting at zero lets
     * the first tap through.
     */
    private long lastClickTime = 0;
    /**
     * Compared against the returned result code, not used as a request code: the launched page
     * must set this value as its result for this screen to close.
     */
    private static final int REQUEST_CLOSE_PAGE = 10001;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(SuperSDKBaseContextWrapper.wrap(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView();
        init();
        initView();
        setView();
        setRecyclerView();
        setListener();
    }

    private void setContentView() {
        // SDK orientation setting: 0 = landscape, 1 = portrait
        if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (SuperSDKManager.screenOrientation == SuperSDKManager.Orientation.PORTRAIT) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        // Orientation is requested before the layout is inflated; if the setting matches neither
        // case, the system default stays.
        setContentView(R.layout.activity_payment_list);
    }

    private void init() {
        // Callers must put a PaymentParcelable under EXTRA_PAYMENT, because its item list is read
        // directly to fill the adapter.
        PaymentParcelable paymentParcelable = getIntent().getParcelableExtra(EXTRA_PAYMENT);
        paymentItemAdapter = new PaymentItemAdapter(this);
        paymentItemAdapter.setData(paymentParcelable.getPaymentItemList());
    }

    private void initView() {
        tvTitle = findViewById(R.id.tv_title);
        imgClose = findViewById(R.id.img_close);
        recyclerView = findViewById(R.id.recyclerView);
    }

    private void setView() {
        tvTitle.setText(LocaleManager.getLocalizedResources(this).getString(R.string.title_payment_account));
    }

    private void setRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(paymentItemAdapter);
    }

    private void setListener() {
        imgClose.setOnClickListener(imgCloseClickListener);
        paymentItemAdapter.setOnClickListener(paymentItemClickListener);
    }

    private final View.OnClickListener imgCloseClickListener = view -> finish();

    private final PaymentItemAdapter.OnClickListener paymentItemClickListener = (paymentUrl, item) -> {
        // Taps within 1000 ms of the last accepted tap are dropped: after a tap at 5000, one at
        // 5400 is ignored, while one at 6000 proceeds and becomes the new reference.
        if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
            return;
        }
        lastClickTime = SystemClock.elapsedRealtime();
        startPayment(paymentUrl, item);
    };

    /**
     * Registered in a field initializer so registration happens while the activity is being
     * constructed, before it starts, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> activityResultLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == REQUEST_CLOSE_PAGE) {
                    finish();
                }
            }
    );

    private void startPayment(String paymentUrl, IabModel item) {
        // An empty URL selects in-app billing, where BillingServices is given the item and this
        // activity before startPurchase is called.
        if (StringUtils.isEmpty(paymentUrl)) {
            BillingServices.getInstance()
                    .setIabModel(item)
                    .setup(PaymentListActivity.this)
                    .startPurchase();
        } else {
            Intent intent = new Intent(PaymentListActivity.this, MemberArticleActivity.class);
            intent.putExtra(INTENT_URL, paymentUrl);
            // Launching through the registered launcher is what lets the result callback above see
            // the page's result code.
            activityResultLauncher.launch(intent);
        }
    }
}

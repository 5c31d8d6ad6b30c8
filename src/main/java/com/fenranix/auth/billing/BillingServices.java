package com.fenranix.auth.billing;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.api.ApiComponent;
import com.fenranix.auth.event.LogEventManager;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.listener.PurchaseCallback;
import com.fenranix.auth.model.IabModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.SharedPreferencesUtils;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Google Play billing for one product at a time: product details, the billing flow, then every
 * purchase that comes back is verified with the back end, consumed, logged and reported to the
 * PurchaseCallback. Purchases still owned (not yet consumed) are verified again by resendPurchase.
 * Without a Play Store the billing client answers unavailable and the callback fails.
 */
public class BillingServices implements PurchasesUpdatedListener {

    /**
     * Eager singleton: the client, activity, model and callback are shared by every caller. A
     * second purchase started before the first ends replaces them.
     */
    private static final BillingServices billingServices = new BillingServices();
    /** Product details of the products queried so far, by product id (price for the event log). */
    private final Map<String, ProductDetails> productDetailsMap = new HashMap<>();
    /**
     * Null until setup and again after finish, so setup must run before any request.
     */
    private BillingClient billingClient;
    private Activity mActivity;
    private IabModel iabModel;
    private PurchaseCallback purchaseCallback;

    private BillingServices() {
    }

    public static BillingServices getInstance() {
        return billingServices;
    }

    /**
     * Keeps the activity billing runs from and builds the billing client once; it connects on the
     * first request.
     */
    public BillingServices setup(Activity activity) {
        mActivity = activity;
        // Only one client is built. A later setup with another activity keeps this client and
        // replaces only the activity.
        if (billingClient == null) {
            // Built on the application context so the client does not hold the activity. The
            // billing library requires pending purchases to be enabled when the client is built.
            billingClient = BillingClient.newBuilder(activity.getApplicationContext())
                    .setListener(this)
                    .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                    .build();
        }
        return this;
    }

    public BillingServices setIabModel(IabModel iabModel) {
        this.iabModel = iabModel;
        return this;
    }

    public void setPurchaseCallbackListener(PurchaseCallback purchaseCallback) {
        this.purchaseCallback = purchaseCallback;
    }

    /**
     * Reports a failed purchase to the PurchaseCallback on the main thread.
     */
    public void noticePurchaseCallback(String code, String msg, Activity activity) {
        SuperSDKManager.mLogger.showLog(Logger.ERROR, "Purchase fail : " + code + " , " + msg);
        // Copied to a local so the posted task reports to the callback set now, even if it is
        // replaced before the post runs.
        final PurchaseCallback callback = purchaseCallback;
        if (callback != null) {
            // The game's callback always runs on the main thread, whichever thread the billing
            // answer came on.
            new Handler(Looper.getMainLooper()).post(() -> callback.onFail(new ErrorInfo(code, msg, activity)));
        }
    }

    /**
     * Queries the details of the model's product, then opens Google Play's billing flow for it.
     */
    public void startPurchase() {
        // Read before the async work so a later setIabModel cannot change the product being
        // bought.
        final String productId = iabModel.getProductId();
        SuperSDKManager.mLogger.showLog(Logger.VERBOSE, "Billing start purchase : " + productId);
        executeServiceRequest(() -> {
            QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
                    .setProductList(Collections.singletonList(QueryProductDetailsParams.Product.newBuilder()
                            .setProductId(productId)
                            .setProductType(BillingClient.ProductType.INAPP)
                            .build()))
                    .build();
            billingClient.queryProductDetailsAsync(params, (billingResult, productDetailsList) -> {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    noticeBillingFail(billingResult);
                } else if (productDetailsList == null || productDetailsList.isEmpty()) {
                    // An OK answer with no details is reported as a not-found failure with code
                    // -1.
                    noticePurchaseCallback("-1", LocaleManager.getLocalizedResources(mActivity).getString(R.string.billing_product_not_found), mActivity);
                } else {
                    // Only one product was queried, so the first entry is that product.
                    launchBillingFlow(productDetailsList.get(0));
                }
            });
        }, true);
    }

    private void launchBillingFlow(ProductDetails productDetails) {
        // Kept so logPurchaseEvent can find the price after verification.
        productDetailsMap.put(productDetails.getProductId(), productDetails);
        BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productDetails)
                        .build()))
                .setObfuscatedAccountId(new SharedPreferencesUtils(mActivity).getDecryptAccount())
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(mActivity, billingFlowParams);
        // Only a failure to open the flow is reported here; the purchase result comes through
        // onPurchasesUpdated.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            noticeBillingFail(billingResult);
        }
    }

    /**
     * Google Play's answer to the billing flow: bought purchases go to verification, a product
     * already owned is verified again through resendPurchase.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int responseCode = billingResult.getResponseCode();
        SuperSDKManager.mLogger.showLog(Logger.VERBOSE, "Purchases updated : " + responseCode);
        // An OK answer with a null list falls through to the billing failure below.
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase purchase : purchases) {
                handlePurchase(purchase);
            }
        } else if (responseCode == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // The owned product has not been consumed yet. Verifying it again leads to its
            // consumption, so it can be bought again.
            resendPurchase();
        } else if (responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            // A cancel uses the billing response code as its error code, like the other billing
            // failures.
            noticePurchaseCallback(String.valueOf(responseCode), LocaleManager.getLocalizedResources(mActivity).getString(R.string.billing_user_canceled), mActivity);
        } else {
            noticeBillingFail(billingResult);
        }
    }

    /**
     * Verifies again every purchase still owned, e.g. one whose verification or consumption did
     * not finish last time.
     */
    public void resendPurchase() {
        // Passes false: a resend is a background retry and reports no failure to the callback.
        executeServiceRequest(() -> billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.INAPP)
                .build(), (billingResult, purchases) -> {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                // Each owned purchase is verified and reported again, so the callback can get
                // onSuccess for a purchase made earlier.
                for (Purchase purchase : purchases) {
                    handlePurchase(purchase);
                }
            } else {
                SuperSDKManager.mLogger.showLog(Logger.ERROR, "Query purchases fail : " + billingResult.getDebugMessage());
            }
        }), false);
    }

    /**
     * Ends the connection to Google Play; the next setup builds a new client.
     */
    public void finish() {
        if (billingClient != null) {
            billingClient.endConnection();
            // Nulled so the next setup builds a new client.
            billingClient = null;
        }
        mActivity = null;
    }

    private void handlePurchase(Purchase purchase) {
        // A pending purchase (e.g. paid in cash later) comes back through onPurchasesUpdated again
        // once it is paid.
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
            SuperSDKManager.mLogger.showLog(Logger.VERBOSE, "Purchase not purchased yet : " + purchase.getOrderId());
            return;
        }
        verifyPurchase(purchase);
    }

    private void verifyPurchase(final Purchase purchase) {
        // Kept now because finish may clear mActivity before the verify answer arrives.
        final Activity activity = mActivity;
        final SharedPreferencesUtils sharedPreferencesUtils = new SharedPreferencesUtils(activity);
        // A purchase with no products gets an empty id. That id never matches the model, so no
        // extra is sent for it.
        final String productId = purchase.getProducts().isEmpty() ? "" : purchase.getProducts().get(0);
        HashMap<String, String> data = new HashMap<>();
        // Seconds, not milliseconds: for example, 12345678 ms gives 12345.
        data.put("time", String.valueOf(System.currentTimeMillis() / 1000));
        data.put("platform", "G");
        data.put("game_id", SuperSDKManager.gameID);
        data.put("account", sharedPreferencesUtils.getDecryptAccount());
        data.put("sid", sharedPreferencesUtils.getSid());
        data.put("product_id", productId);
        // A null order id is sent as an empty string.
        data.put("order_id", purchase.getOrderId() == null ? "" : purchase.getOrderId());
        data.put("purchase_token", purchase.getPurchaseToken());
        data.put("receipt", purchase.getOriginalJson());
        data.put("signature", purchase.getSignature());
        // The game's extra data is known only for the product being bought now.
        data.put("extra", iabModel != null && productId.equals(iabModel.getProductId()) ? iabModel.getExtra() : "");
        // The verify hash covers every entry put so far, so it stays the last put.
        data.put("verify", EncryptionUtils.md5VerifyCode2(data));

        new ApiComponent(activity, SuperSDKManager.mLogger).callPaymentVerifyApi(data, new HttpCallBack() {
            @Override
            public void onSuccess(Object object) {
                // Posted to the main thread so consumption, the event log and the callback run
                // there, in this order.
                new Handler(Looper.getMainLooper()).post(() -> {
                    SuperSDKManager.mLogger.showLog(Logger.VERBOSE, "Payment verify success : " + purchase.getOrderId());
                    // Consumed only after the back end accepted it. A failed verification leaves
                    // the purchase owned for resendPurchase.
                    consumePurchase(purchase);
                    logPurchaseEvent(activity, purchase, productId, sharedPreferencesUtils.getSid());
                    // Read when the answer arrives, so the callback set at that time is told.
                    if (purchaseCallback != null) {
                        purchaseCallback.onSuccess();
                    }
                });
            }

            @Override
            public void onFail(String errorCode, String errorMsg) {
                ErrorInfo errorInfo = new ErrorInfo(errorCode, errorMsg, activity);
                // The failure is reported while the purchase stays owned and unconsumed.
                noticePurchaseCallback(errorInfo.getErrorCode(), errorInfo.getErrorMessage(), activity);
            }
        });
    }

    /**
     * Consumes a verified purchase so it can be bought again; one that stays owned is verified
     * again by the next resendPurchase.
     */
    private void consumePurchase(Purchase purchase) {
        // After finish there is no client; the purchase stays owned and is verified again by the
        // next resendPurchase.
        if (billingClient == null) {
            return;
        }
        // The consume result is only logged. A failed consume leaves the purchase owned for
        // resendPurchase.
        billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build(),
                (billingResult, purchaseToken) -> SuperSDKManager.mLogger.showLog(Logger.VERBOSE,
                        "Consume purchase : " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
    }

    private void logPurchaseEvent(Activity activity, Purchase purchase, String productId, String serverId) {
        // Price stays 0 and currency stays empty when the product was not queried in this run,
        // such as a purchase found by resendPurchase.
        double price = 0;
        String currency = "";
        ProductDetails productDetails = productDetailsMap.get(productId);
        if (productDetails != null && productDetails.getOneTimePurchaseOfferDetails() != null) {
            // Micros to units: 1990000 micros gives 1.99.
            price = productDetails.getOneTimePurchaseOfferDetails().getPriceAmountMicros() / 1_000_000d;
            currency = productDetails.getOneTimePurchaseOfferDetails().getPriceCurrencyCode();
        }
        new LogEventManager(activity).purchaseEvent(price, currency, productId, purchase.getOrderId(), serverId);
    }

    /**
     * Runs the request once the client is connected. When Google Play cannot be reached, a
     * purchase fails through the callback and a resend only logs.
     */
    private void executeServiceRequest(Runnable request, boolean noticeFail) {
        // Runs at once when the client is connected; otherwise it connects first and runs only if
        // setup succeeds.
        if (billingClient.isReady()) {
            request.run();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    request.run();
                } else if (noticeFail) {
                    noticeBillingFail(billingResult);
                } else {
                    SuperSDKManager.mLogger.showLog(Logger.ERROR, "Billing setup fail : " + billingResult.getDebugMessage());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A disconnect is only logged. The next request calls startConnection again if the
                // client is not ready.
                SuperSDKManager.mLogger.showLog(Logger.ERROR, "Billing service disconnected");
            }
        });
    }

    private void noticeBillingFail(BillingResult billingResult) {
        SuperSDKManager.mLogger.showLog(Logger.ERROR, "Billing fail : " + billingResult.getDebugMessage());
        // Every billing failure shows the same unavailable text; only the response code tells them
        // apart.
        noticePurchaseCallback(String.valueOf(billingResult.getResponseCode()),
                LocaleManager.getLocalizedResources(mActivity).getString(R.string.billing_unavailable), mActivity);
    }
}

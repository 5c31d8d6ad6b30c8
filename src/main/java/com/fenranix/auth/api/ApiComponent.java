/*
 * Wraps each backend endpoint in one asynchronous method that enqueues a Retrofit call and turns
 * its outcome into exactly one HttpCallBack result. Every wrapper follows the same ladder. A
 * non-2xx HTTP reply, a missing body, a body that fails the method's acceptance test, or a
 * transport failure each end in onFail. The accepted case ends in onSuccess. Except for the
 * missing-body case, each failure is first sent to errorReportApi, which posts the endpoint,
 * request map, headers and error text to a separate service and only logs how that went. The five
 * service proxies, the logger, the context and the preference helper are set once in the
 * constructor and never reassigned.
 */
package com.fenranix.auth.api;

import android.content.Context;

import com.google.gson.Gson;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.api.response.GarriMexUserTagsResponse;
import com.fenranix.auth.api.response.AnnouncementResponse;
import com.fenranix.auth.api.response.CommonResponse;
import com.fenranix.auth.api.response.DeleteAccountResponse;
import com.fenranix.auth.api.response.GetData;
import com.fenranix.auth.api.response.LoginResponse;
import com.fenranix.auth.api.response.OrderIdForRewardedAdResponse;
import com.fenranix.auth.api.response.PaymentResponse;
import com.fenranix.auth.api.response.ProductListResponse;
import com.fenranix.auth.api.response.SmsOtpResponse;
import com.fenranix.auth.api.response.ValidationStatusResponse;
import com.fenranix.auth.listener.HttpCallBack;
import com.fenranix.auth.utils.ICanUtil;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.SharedPreferencesUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ApiComponent {
    /**
     * Compared against the status field inside the parsed body, not the HTTP code. A 200 reply
     * whose body carries status 5 still goes to onFail, with code "5". Every wrapper except
     * orderIdForRewardedAdApi uses this value as its success test.
     */
    private static final int API_RESPONSE_SUCCESS = 0;
    /**
     * Second accepted body status, honoured only by loginApi and autoLoginApi. A login reply with
     * status 800 reaches onSuccess with the whole LoginResponse, so a receiver that needs to tell
     * it apart from status 0 must read the status itself. Being public, other code can compare
     * against the same value.
     */
    public static final int API_RESPONSE_SMS_OTP = 800;
    /**
     * Used here only to look up the localized network-error text in
     * getHttpCallBackThrowableMessage. The constructor also hands it to every service component
     * and to the preference helper, and the field keeps it for the object's lifetime.
     */
    private final Context context;
    /**
     * The five fields below are Retrofit proxies, each built from a different component's
     * getInstance(context). Which proxy a wrapper uses decides which Retrofit setup the request
     * goes through. gcpApi carries only error reports, protectionApi the three login-style calls,
     * adApi and garriMexApi one call each, and this one the remaining ten wrappers.
     */
    private final SuperSDKApi mSuperSDKApi;
    private final ProtectionApi protectionApi;
    private final AdApi adApi;
    private final GarriMexApi garriMexApi;
    private final GcpApi gcpApi;
    /**
     * Successful wrapper calls are never logged. Every failure path logs at ERROR with a
     * per-endpoint prefix, and only a successful error report logs at VERBOSE.
     */
    private final Logger logger;
    /**
     * Read only by errorReportApi, which asks it for the decrypted account on every report rather
     * than caching it. A report therefore carries whatever account is stored at the moment it is
     * sent.
     */
    private final SharedPreferencesUtils sharedPreferencesUtils;

    /**
     * All five proxies are created eagerly. Building one instance therefore touches every
     * component even if only a single endpoint is ever called. The preference helper is created
     * first, but nothing in this constructor depends on that order.
     */
    public ApiComponent(Context context, Logger logger) {
        sharedPreferencesUtils = new SharedPreferencesUtils(context);
        mSuperSDKApi = RetrofitComponent.getInstance(context).create(SuperSDKApi.class);
        protectionApi = ProtectionComponent.getInstance(context).create(ProtectionApi.class);
        adApi = AdComponent.getInstance(context).create(AdApi.class);
        garriMexApi = GarriMexComponent.getInstance(context).create(GarriMexApi.class);
        gcpApi = GcpComponent.getInstance(context).create(GcpApi.class);
        this.logger = logger;
        this.context = context;
    }

    /**
     * Builds the error text for a non-2xx reply. When the server sent an error body, its full text
     * is returned; a 502 with body "busy" gives "busy". With no error body, a 502 gives "HTTP
     * Status: 502". If reading the body throws IOException, the stack trace is printed and the
     * initial empty string is returned, so the report still goes out, just with an empty message.
     */
    private String getResponseErrorBody(Response response) {
        String errorMessage = "";
        try {
            // errorBody() is called twice, once for the null test and once for the read. string()
            // consumes the OkHttp body, so after this line it cannot be read again by anyone else.
            errorMessage = (response.errorBody() != null) ? response.errorBody().string() : ("HTTP Status: " + response.code());
        } catch (IOException e) {
            e.printStackTrace();
        }
        return errorMessage;
    }

    /**
     * Sends one failure record and never tells its caller the result. Callers pass a builder
     * already holding error code or HTTP status, message, endpoint, headers and request JSON. This
     * method then adds the account, a fixed version string and the installation id before build().
     * Because it is synchronized on the same instance as the wrappers, a report started from a
     * callback waits while another thread is enqueuing any wrapper call.
     */
    public synchronized void errorReportApi(ErrorDataCollectionInfo.Builder request) {
        // The built record is turned into a Gson JsonObject tree rather than a string, so the
        // proxy receives a structured body. ICanUtil.firebaseInstallationID is read as a static
        // field right now, so a report sent before it is filled carries whatever value it holds at
        // that time.
        Call<Object> call = gcpApi.errorReport(new Gson().toJsonTree(request.setAccount(sharedPreferencesUtils.getDecryptAccount()).setVersion("1.1.25").setUuid(ICanUtil.firebaseInstallationID).build()).getAsJsonObject());
        call.enqueue(new Callback<Object>() {
            @Override
            public void onResponse(Call<Object> call, Response<Object> response) {
                // The reply is typed Object, so whatever JSON comes back is logged through
                // toString without inspecting any status inside it. A 2xx reply with no body is
                // logged as a server error, the same as a non-2xx reply.
                if (response.isSuccessful() && response.body() != null) {
                    Object result = response.body();
                    logger.showLog(Logger.VERBOSE, result.toString());
                } else {
                    logger.showLog(Logger.ERROR, "error report api response fail result = server error");
                }
            }

            @Override
            public void onFailure(Call<Object> call, Throwable t) {
                // A failed report only logs. It never calls errorReportApi again, so a broken
                // reporting service cannot set off a chain of further reports.
                logger.showLog(Logger.ERROR, "error report api response fail result = " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Picks the user-facing text for transport failures, where no HTTP response exists. Only
     * SocketTimeoutException gets special text. Every other Throwable, for example an
     * UnknownHostException, gets the server_network_error resource.
     */
    private String getHttpCallBackThrowableMessage(Throwable throwable) {
        if (throwable instanceof SocketTimeoutException) {
            // This is a fixed literal, not a resource, so it stays the same whatever locale the
            // app uses, unlike the fallback below.
            return "網路連線逾時。";
        }
        // The string is resolved through the Resources that LocaleManager returns for the stored
        // context, not through context.getString directly.
        return LocaleManager.getLocalizedResources(context).getString(R.string.server_network_error);
    }

    /**
     * Posts the login map through protectionApi and reports back exactly once through
     * httpCallBack. synchronized covers only building and enqueuing the call. The response arrives
     * later, outside the lock, so two quick calls can finish in either order.
     */
    public synchronized void loginApi(Map<String, String> request, HttpCallBack httpCallBack) {
        Call<LoginResponse> call = protectionApi.getLoginResponse(request);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                // isSuccessful means an HTTP code from 200 to 299. Anything else, for example 401,
                // skips the body entirely and goes to the outer else branch.
                if (response.isSuccessful()) {
                    LoginResponse result = response.body();
                    // A 2xx reply with no parsed body, such as a 204, fails with code "-1" and is
                    // only logged. No errorReportApi call is made on this path, so these cases
                    // never reach the reporting service.
                    if (result == null) {
                        // The fixed literal here is not taken from resources, so this message does
                        // not follow the app locale, unlike the transport-failure fallback.
                        httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                        logger.showLog(Logger.ERROR, "login api response fail result = 伺服器連線發生錯誤");

                    } else if (result.getResponseStatus() == API_RESPONSE_SUCCESS || result.getResponseStatus() == API_RESPONSE_SMS_OTP) {
                        // Both 0 and 800 count as success. A body with status 800 passes the whole
                        // LoginResponse on, while a body with status 3 falls through to the else
                        // branch below.
                        httpCallBack.onSuccess(result);
                    } else {
                        // The body status is turned into text to fit onFail's string code, so
                        // status 1002 becomes "1002". The server's own message is passed through
                        // unchanged.
                        String responseStatus = String.valueOf(result.getResponseStatus());
                        String responseMessage = result.getResponseMessage();
                        // The report is queued before onFail runs, so it goes out even if the
                        // callback throws. The endpoint is this call's full URL. Header info comes
                        // from the request attached to the raw OkHttp response. The request map is
                        // serialized with Gson, so a map with key account and value a becomes
                        // {"account":"a"}.
                        errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorCode(responseStatus)
                                .setErrorMessage(responseMessage).setEndpoint(call.request().url().toString())
                                .setHeaderInfo(response.raw().request().headers().toString())
                                .setRequestParameter(new Gson().toJson(request)));
                        httpCallBack.onFail(responseStatus, responseMessage);
                        // Logged after onFail, so if the callback throws, this line is skipped
                        // while the report is already queued.
                        logger.showLog(Logger.ERROR, "login api response fail result = " + responseStatus + " , " + responseMessage);
                    }
                } else {
                    // For a non-2xx reply, the report carries the numeric HTTP status through
                    // setErrorStatus instead of a body error code, plus the text from
                    // getResponseErrorBody. The caller still sees only "-1" and a fixed message,
                    // so the server's error text never reaches onFail.
                    errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorStatus(response.code())
                            .setErrorMessage(getResponseErrorBody(response))
                            .setEndpoint(call.request().url().toString())
                            .setHeaderInfo(response.raw().request().headers().toString())
                            .setRequestParameter(new Gson().toJson(request)));
                    httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                    logger.showLog(Logger.ERROR, "login api response fail result = HTTP Status: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                // A transport failure has no response, so this report has no header info and no
                // status. It carries only the throwable's localized message, which Throwable
                // allows to be null.
                errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorMessage(t.getLocalizedMessage())
                        .setEndpoint(call.request().url().toString()).setRequestParameter(new Gson().toJson(request)));
                // All three non-body failure paths use code "-1", so a timeout and an HTTP 500
                // share a code. Only the message tells them apart: the timeout literal for the
                // first, the fixed server-error text for the second.
                httpCallBack.onFail("-1", getHttpCallBackThrowableMessage(t));
                logger.showLog(Logger.ERROR, "login api response fail result = " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Same acceptance rule as loginApi, including status 800, but against the auto-login endpoint
     * of the same protectionApi proxy. On success the receiver gets the LoginResponse itself.
     */
    public synchronized void autoLoginApi(Map<String, String> request, HttpCallBack httpCallBack) {
        // A new Call is built on every invocation, because a Retrofit Call can be executed only
        // once. Holding one in a field and enqueuing it again would fail on the second use.
        Call<LoginResponse> call = protectionApi.getAutoLoginResponse(request);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    LoginResponse result = response.body();
                    if (result == null) {
                        httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                        logger.showLog(Logger.ERROR, "auto login api response fail result = 伺服器連線發生錯誤");

                    } else if (result.getResponseStatus() == API_RESPONSE_SUCCESS || result.getResponseStatus() == API_RESPONSE_SMS_OTP) {
                        httpCallBack.onSuccess(result);
                    } else {
                        String responseStatus = String.valueOf(result.getResponseStatus());
                        String responseMessage = result.getResponseMessage();
                        // The report fields match loginApi's. Only the URL, and so the endpoint
                        // recorded, differs between the two methods.
                        errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorCode(responseStatus)
                                .setErrorMessage(responseMessage).setEndpoint(call.request().url().toString())
                                .setHeaderInfo(response.raw().request().headers().toString())
                                .setRequestParameter(new Gson().toJson(request)));
                        httpCallBack.onFail(responseStatus, responseMessage);
                        logger.showLog(Logger.ERROR, "auto login api response fail result = " + responseStatus + " , " + responseMessage);
                    }
                } else {
                    errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorStatus(response.code())
                            .setErrorMessage(getResponseErrorBody(response))
                            .setEndpoint(call.request().url().toString())
                            .setHeaderInfo(response.raw().request().headers().toString())
                            .setRequestParameter(new Gson().toJson(request)));
                    httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                    // The "auto login" prefix in these log lines is the only thing that tells
                    // these entries apart from loginApi's.
                    logger.showLog(Logger.ERROR, "auto login api response fail result = HTTP Status: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorMessage(t.getLocalizedMessage())
                        .setEndpoint(call.request().url().toString()).setRequestParameter(new Gson().toJson(request)));
                // The message comes from getHttpCallBackThrowableMessage, so its wording depends
                // on whether the throwable is a socket timeout.
                httpCallBack.onFail("-1", getHttpCallBackThrowableMessage(t));
                logger.showLog(Logger.ERROR, "auto login api response fail result = " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Unlike the two login wrappers, only status 0 is accepted here. A body with status 800 is
     * treated as a failure: it is reported and passed to onFail as "800".
     */
    public synchronized void regBindApi(Map<String, String> request, HttpCallBack httpCallBack) {
        Call<LoginResponse> call = protectionApi.getRegBindResponse(request);
        call.enqueue(new Callback<LoginResponse>() {
            @Override
            public void onResponse(Call<LoginResponse> call, Response<LoginResponse> response) {
                if (response.isSuccessful()) {
                    LoginResponse result = response.body();
                    if (result == null) {
                        httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                        logger.showLog(Logger.ERROR, "regBind api response fail result = 伺服器連線發生錯誤");
                    } else if (result.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        // onSuccess receives the full LoginResponse, the same body type the login
                        // wrappers return, so a receiver can share handling with them.
                        httpCallBack.onSuccess(result);
                    } else {
                        String responseStatus = String.valueOf(result.getResponseStatus());
                        String responseMessage = result.getResponseMessage();
                        errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorCode(responseStatus)
                                .setErrorMessage(responseMessage).setEndpoint(call.request().url().toString())
                                .setHeaderInfo(response.raw().request().headers().toString())
                                .setRequestParameter(new Gson().toJson(request)));
                        httpCallBack.onFail(responseStatus, responseMessage);
                        logger.showLog(Logger.ERROR, "regBind api response fail result = " + responseStatus + " , " + responseMessage);
                    }
                } else {
                    errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorStatus(response.code())
                            .setErrorMessage(getResponseErrorBody(response))
                            .setEndpoint(call.request().url().toString())
                            .setHeaderInfo(response.raw().request().headers().toString())
                            .setRequestParameter(new Gson().toJson(request)));
                    httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                    logger.showLog(Logger.ERROR, "regBind api response fail result = HTTP Status: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<LoginResponse> call, Throwable t) {
                errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorMessage(t.getLocalizedMessage())
                        .setEndpoint(call.request().url().toString()).setRequestParameter(new Gson().toJson(request)));
                httpCallBack.onFail("-1", getHttpCallBackThrowableMessage(t));
                logger.showLog(Logger.ERROR, "regBind api response fail result = " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * The body type GetData exposes getStatus and getMessage instead of getResponseStatus and
     * getResponseMessage. This is the only wrapper here whose success test reads differently named
     * fields, but the rule is still status 0.
     */
    public synchronized void callPaymentVerifyApi(Map<String, String> request, HttpCallBack httpCallBack) {
        Call<GetData> call = mSuperSDKApi.getPaymentVerify(request);
        call.enqueue(new Callback<GetData>() {
            @Override
            public void onResponse(Call<GetData> call, Response<GetData> response) {
                if (response.isSuccessful()) {
                    GetData result = response.body();
                    if (result == null) {
                        httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                        logger.showLog(Logger.ERROR, "paymentVerify api response fail result = 伺服器連線發生錯誤");
                    } else if (result.getStatus() == API_RESPONSE_SUCCESS) {
                        // The whole GetData object is handed on. Nothing in it is checked beyond
                        // the status.
                        httpCallBack.onSuccess(result);
                    } else {
                        // The status and message read here come from GetData's own accessors, so a
                        // change to those names affects only this wrapper.
                        String responseStatus = String.valueOf(result.getStatus());
                        String responseMessage = result.getMessage();
                        errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorCode(responseStatus)
                                .setErrorMessage(responseMessage).setEndpoint(call.request().url().toString())
                                .setHeaderInfo(response.raw().request().headers().toString())
                                .setRequestParameter(new Gson().toJson(request)));
                        httpCallBack.onFail(responseStatus, responseMessage);
                        logger.showLog(Logger.ERROR, "paymentVerify api response fail result = " + responseStatus + " , " + responseMessage);
                    }
                } else {
                    errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorStatus(response.code())
                            .setErrorMessage(getResponseErrorBody(response))
                            .setEndpoint(call.request().url().toString())
                            .setHeaderInfo(response.raw().request().headers().toString())
                            .setRequestParameter(new Gson().toJson(request)));
                    httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                    logger.showLog(Logger.ERROR, "paymentVerify api response fail result = HTTP Status: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<GetData> call, Throwable t) {
                errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorMessage(t.getLocalizedMessage())
                        .setEndpoint(call.request().url().toString()).setRequestParameter(new Gson().toJson(request)));
                httpCallBack.onFail("-1", getHttpCallBackThrowableMessage(t));
                logger.showLog(Logger.ERROR, "paymentVerify api response fail result = " + t.getLocalizedMessage());
            }
        });
    }


    /**
     * Unlike every other wrapper, success hands onSuccess only the item list taken from the body,
     * not the response object. A receiver for this call must expect that list type.
     */
    public synchronized void callProductListApi(Map<String, String> request, HttpCallBack httpCallBack) {
        Call<ProductListResponse> call = mSuperSDKApi.getProductList(request);
        call.enqueue(new Callback<ProductListResponse>() {
            @Override
            public void onResponse(Call<ProductListResponse> call, Response<ProductListResponse> response) {
                if (response.isSuccessful()) {
                    ProductListResponse result = response.body();
                    if (result == null) {
                        httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                        logger.showLog(Logger.ERROR, "productList api response fail result = 伺服器連線發生錯誤");
                    } else if (result.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        // Status 0 alone decides success. Whatever getProductItemList returns,
                        // including an empty or missing list, is passed on without further checks.
                        httpCallBack.onSuccess(result.getProductItemList());
                    } else {
                        String responseStatus = String.valueOf(result.getResponseStatus());
                        String responseMessage = result.getResponseMessage();
                        errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorCode(responseStatus)
                                .setErrorMessage(responseMessage).setEndpoint(call.request().url().toString())
                                .setHeaderInfo(response.raw().request().headers().toString())
                                .setRequestParameter(new Gson().toJson(request)));
                        httpCallBack.onFail(responseStatus, responseMessage);
                        logger.showLog(Logger.ERROR, "productList api response fail result = " + responseStatus + " , " + responseMessage);
                    }
                } else {
                    errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorStatus(response.code())
                            .setErrorMessage(getResponseErrorBody(response))
                            .setEndpoint(call.request().url().toString())
                            .setHeaderInfo(response.raw().request().headers().toString())
                            .setRequestParameter(new Gson().toJson(request)));
                    httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                    logger.showLog(Logger.ERROR, "productList api response fail result = HTTP Status: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ProductListResponse> call, Throwable t) {
                errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorMessage(t.getLocalizedMessage())
                        .setEndpoint(call.request().url().toString()).setRequestParameter(new Gson().toJson(request)));
                httpCallBack.onFail("-1", getHttpCallBackThrowableMessage(t));
                logger.showLog(Logger.ERROR, "productList api response fail result = " + t.getLocalizedMessage());
            }
        });
    }


    /**
     * Sends the request map to the SuperSDK log endpoint. If that send fails, the failure is
     * itself reported through errorReportApi, so one failed log call produces both an onFail and a
     * record at the reporting service.
     */
    public synchronized void callSendServer(Map<String, String> request, HttpCallBack httpCallBack) {
        Call<CommonResponse> call = mSuperSDKApi.getSendLogResponse(request);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.isSuccessful()) {
                    CommonResponse result = response.body();
                    if (result == null) {
                        httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                        logger.showLog(Logger.ERROR, "sendServer api response fail result = 伺服器連線發生錯誤");
                    } else if (result.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        // A CommonResponse is returned, the same body type used by
                        // memberVerificationApi and memberSmsVerificationCodeApi.
                        httpCallBack.onSuccess(result);
                    } else {
                        String responseStatus = String.valueOf(result.getResponseStatus());
                        String responseMessage = result.getResponseMessage();
                        errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorCode(responseStatus)
                                .setErrorMessage(responseMessage).setEndpoint(call.request().url().toString())
                                .setHeaderInfo(response.raw().request().headers().toString())
                                .setRequestParameter(new Gson().toJson(request)));
                        httpCallBack.onFail(responseStatus, responseMessage);
                        logger.showLog(Logger.ERROR, "sendServer api response fail result = " + responseStatus + " , " + responseMessage);
                    }
                } else {
                    errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorStatus(response.code())
                            .setErrorMessage(getResponseErrorBody(response))
                            .setEndpoint(call.request().url().toString())
                            .setHeaderInfo(response.raw().request().headers().toString())
                            .setRequestParameter(new Gson().toJson(request)));
                    httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                    logger.showLog(Logger.ERROR, "sendServer api response fail result = HTTP Status: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorMessage(t.getLocalizedMessage())
                        .setEndpoint(call.request().url().toString()).setRequestParameter(new Gson().toJson(request)));
                httpCallBack.onFail("-1", getHttpCallBackThrowableMessage(t));
                logger.showLog(Logger.ERROR, "sendServer api response fail result = " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Fetches the announcement data through mSuperSDKApi. On status 0 it passes the whole
     * AnnouncementResponse to onSuccess, and it follows the same failure ladder as the other
     * wrappers.
     */
    public synchronized void announcementApi(Map<String, String> request, HttpCallBack httpCallBack) {
        Call<AnnouncementResponse> call = mSuperSDKApi.getAnnouncementList(request);
        call.enqueue(new Callback<AnnouncementResponse>() {
            @Override
            public void onResponse(Call<AnnouncementResponse> call, Response<AnnouncementResponse> response) {
                if (response.isSuccessful()) {
                    AnnouncementResponse result = response.body();
                    if (result == null) {
                        httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                        logger.showLog(Logger.ERROR, "announcement api response fail result = 伺服器連線發生錯誤");
                    } else if (result.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(result);
                    } else {
                        String responseStatus = String.valueOf(result.getResponseStatus());
                        String responseMessage = result.getResponseMessage();
                        errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorCode(responseStatus)
                                .setErrorMessage(responseMessage).setEndpoint(call.request().url().toString())
                                .setHeaderInfo(response.raw().request().headers().toString())
                                .setRequestParameter(new Gson().toJson(request)));
                        httpCallBack.onFail(responseStatus, responseMessage);
                        logger.showLog(Logger.ERROR, "announcement api response fail result = " + responseStatus + " , " + responseMessage);
                    }
                } else {
                    // As in every wrapper, the report built here repeats the request map in full,
                    // so any value the caller puts into the map is also sent to the reporting
                    // service.
                    errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorStatus(response.code())
                            .setErrorMessage(getResponseErrorBody(response))
                            .setEndpoint(call.request().url().toString())
                            .setHeaderInfo(response.raw().request().headers().toString())
                            .setRequestParameter(new Gson().toJson(request)));
                    httpCallBack.onFail("-1", "伺服器連線發生錯誤");
                    logger.showLog(Logger.ERROR, "announcement api response fail result = HTTP Status: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<AnnouncementResponse> call, Throwable t) {
                errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorMessage(t.getLocalizedMessage())
                        .setEndpoint(call.request().url().toString()).setRequestParameter(new Gson().toJson(request)));
                httpCallBack.onFail("-1", getHttpCallBackThrowableMessage(t));
                logger.showLog(Logger.ERROR, "announcement api response fail result = " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Requests an OTP through getSmsOtpResponse and passes SmsOtpResponse on. Only status 0
     * succeeds, so the 800 value that loginApi accepts has no special meaning here and would reach
     * onFail as "800".
     */
    public synchronized void smsOtpApi(Map<String, String> request, HttpCallBack httpCallBack) {
        Call<SmsOtpResponse> call = mSuperSDKApi.getSmsOtpResponse(request);
        call.enqueue(new Callback<SmsOtpResponse>() {
            @Override
            public void onResponse(Call<SmsOtpResponse> call, Response<SmsOtpResponse> response) {
                if (response.isSuccessful()) {
                    SmsOtpResponse result = response.body();
                    if (result == null) {
                        httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                        logger.showLog(Logger.ERROR, "smsOtp api response fail result = 伺服器連線發生錯誤");
                    } else if (result.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(result);
                    } else {
                        String responseStatus = String.valueOf(result.getResponseStatus());
                        String responseMessage = result.getResponseMessage();
                        // Body-level failures are reported with the server's status as the error
                        // code, so the reporting service can group them by that code.
                        errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorCode(responseStatus)
                                .setErrorMessage(responseMessage).setEndpoint(call.request().url().toString())
                                .setHeaderInfo(response.raw().request().headers().toString())
                                .setRequestParameter(new Gson().toJson(request)));
                        httpCallBack.onFail(responseStatus, responseMessage);
                        logger.showLog(Logger.ERROR, "smsOtp api response fail result = " + responseStatus + " , " + responseMessage);
                    }
                } else {
                    errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorStatus(response.code())
                            .setErrorMessage(getResponseErrorBody(response))
                            .setEndpoint(call.request().url().toString())
                            .setHeaderInfo(response.raw().request().headers().toString())
                            .setRequestParameter(new Gson().toJson(request)));
                    httpCallBack.onFail("-1", "伺服器連線發生錯誤");
                    logger.showLog(Logger.ERROR, "smsOtp api response fail result = HTTP Status: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<SmsOtpResponse> call, Throwable t) {
                errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorMessage(t.getLocalizedMessage())
                        .setEndpoint(call.request().url().toString()).setRequestParameter(new Gson().toJson(request)));
                httpCallBack.onFail("-1", getHttpCallBackThrowableMessage(t));
                logger.showLog(Logger.ERROR, "smsOtp api response fail result = " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Calls getPaymentList and hands the whole PaymentResponse to onSuccess on status 0. The map
     * is forwarded exactly as given, so every field the endpoint needs must already be in it.
     */
    public synchronized void paymentListApi(Map<String, String> request, HttpCallBack httpCallBack) {
        Call<PaymentResponse> call = mSuperSDKApi.getPaymentList(request);
        call.enqueue(new Callback<PaymentResponse>() {
            @Override
            public void onResponse(Call<PaymentResponse> call, Response<PaymentResponse> response) {
                if (response.isSuccessful()) {
                    PaymentResponse result = response.body();
                    if (result == null) {
                        httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                        logger.showLog(Logger.ERROR, "paymentList api response fail result = 伺服器連線發生錯誤");
                    } else if (result.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(result);
                    } else {
                        String responseStatus = String.valueOf(result.getResponseStatus());
                        String responseMessage = result.getResponseMessage();
                        errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorCode(responseStatus)
                                .setErrorMessage(responseMessage).setEndpoint(call.request().url().toString())
                                .setHeaderInfo(response.raw().request().headers().toString())
                                .setRequestParameter(new Gson().toJson(request)));
                        httpCallBack.onFail(responseStatus, responseMessage);
                        logger.showLog(Logger.ERROR, "paymentList api response fail result = " + responseStatus + " , " + responseMessage);
                    }
                } else {
                    // A non-2xx reply here reports the HTTP code and body text, but the caller
                    // only gets "-1" and the fixed text.
                    errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorStatus(response.code())
                            .setErrorMessage(getResponseErrorBody(response))
                            .setEndpoint(call.request().url().toString())
                            .setHeaderInfo(response.raw().request().headers().toString())
                            .setRequestParameter(new Gson().toJson(request)));
                    httpCallBack.onFail("-1", "伺服器連線發生錯誤");
                    logger.showLog(Logger.ERROR, "paymentList api response fail result = HTTP Status: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<PaymentResponse> call, Throwable t) {
                errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorMessage(t.getLocalizedMessage())
                        .setEndpoint(call.request().url().toString()).setRequestParameter(new Gson().toJson(request)));
                httpCallBack.onFail("-1", getHttpCallBackThrowableMessage(t));
                logger.showLog(Logger.ERROR, "paymentList api response fail result = " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Queries getMemberVerificationStatus and returns ValidationStatusResponse. Status 0 only
     * means the request itself succeeded. This method does not look at any verification state
     * inside the body, so the receiver has to read that from the object.
     */
    public synchronized void memberVerificationStatusApi(Map<String, String> request, HttpCallBack httpCallBack) {
        Call<ValidationStatusResponse> call = mSuperSDKApi.getMemberVerificationStatus(request);
        call.enqueue(new Callback<ValidationStatusResponse>() {
            @Override
            public void onResponse(Call<ValidationStatusResponse> call, Response<ValidationStatusResponse> response) {
                if (response.isSuccessful()) {
                    ValidationStatusResponse result = response.body();
                    if (result == null) {
                        httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                        logger.showLog(Logger.ERROR, "memberVerificationStatus api response fail result = 伺服器連線發生錯誤");
                    } else if (result.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(result);
                    } else {
                        String responseStatus = String.valueOf(result.getResponseStatus());
                        String responseMessage = result.getResponseMessage();
                        // The error code sent in the report is the body's responseStatus. A reply
                        // with status 7 yields code "7" both here and in onFail.
                        errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorCode(responseStatus)
                                .setErrorMessage(responseMessage).setEndpoint(call.request().url().toString())
                                .setHeaderInfo(response.raw().request().headers().toString())
                                .setRequestParameter(new Gson().toJson(request)));
                        httpCallBack.onFail(responseStatus, responseMessage);
                        logger.showLog(Logger.ERROR, "memberVerificationStatus api response fail result = " + responseStatus + " , " + responseMessage);
                    }
                } else {
                    errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorStatus(response.code())
                            .setErrorMessage(getResponseErrorBody(response))
                            .setEndpoint(call.request().url().toString())
                            .setHeaderInfo(response.raw().request().headers().toString())
                            .setRequestParameter(new Gson().toJson(request)));
                    httpCallBack.onFail("-1", "伺服器連線發生錯誤");
                    logger.showLog(Logger.ERROR, "memberVerificationStatus api response fail result = HTTP Status: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ValidationStatusResponse> call, Throwable t) {
                errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorMessage(t.getLocalizedMessage())
                        .setEndpoint(call.request().url().toString()).setRequestParameter(new Gson().toJson(request)));
                httpCallBack.onFail("-1", getHttpCallBackThrowableMessage(t));
                logger.showLog(Logger.ERROR, "memberVerificationStatus api response fail result = " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Calls getMemberVerification with the caller's map and returns a CommonResponse on status 0.
     * Its receiver handles the same type as callSendServer's.
     */
    public synchronized void memberVerificationApi(Map<String, String> request, HttpCallBack httpCallBack) {
        Call<CommonResponse> call = mSuperSDKApi.getMemberVerification(request);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.isSuccessful()) {
                    CommonResponse result = response.body();
                    if (result == null) {
                        httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                        logger.showLog(Logger.ERROR, "memberVerification api response fail result = 伺服器連線發生錯誤");
                    } else if (result.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(result);
                    } else {
                        String responseStatus = String.valueOf(result.getResponseStatus());
                        String responseMessage = result.getResponseMessage();
                        errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorCode(responseStatus)
                                .setErrorMessage(responseMessage).setEndpoint(call.request().url().toString())
                                .setHeaderInfo(response.raw().request().headers().toString())
                                .setRequestParameter(new Gson().toJson(request)));
                        httpCallBack.onFail(responseStatus, responseMessage);
                        logger.showLog(Logger.ERROR, "memberVerification api response fail result = " + responseStatus + " , " + responseMessage);
                    }
                } else {
                    // Reported with setErrorStatus, not setErrorCode, so at the reporting service
                    // HTTP failures and body-status failures land in different fields.
                    errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorStatus(response.code())
                            .setErrorMessage(getResponseErrorBody(response))
                            .setEndpoint(call.request().url().toString())
                            .setHeaderInfo(response.raw().request().headers().toString())
                            .setRequestParameter(new Gson().toJson(request)));
                    httpCallBack.onFail("-1", "伺服器連線發生錯誤");
                    logger.showLog(Logger.ERROR, "memberVerification api response fail result = HTTP Status: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorMessage(t.getLocalizedMessage())
                        .setEndpoint(call.request().url().toString()).setRequestParameter(new Gson().toJson(request)));
                httpCallBack.onFail("-1", getHttpCallBackThrowableMessage(t));
                logger.showLog(Logger.ERROR, "memberVerification api response fail result = " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Asks getMemberSmsVerificationCode for a code and returns CommonResponse. This is a different
     * endpoint and body type from smsOtpApi, which goes to getSmsOtpResponse and returns
     * SmsOtpResponse.
     */
    public synchronized void memberSmsVerificationCodeApi(Map<String, String> request, HttpCallBack httpCallBack) {
        Call<CommonResponse> call = mSuperSDKApi.getMemberSmsVerificationCode(request);
        call.enqueue(new Callback<CommonResponse>() {
            @Override
            public void onResponse(Call<CommonResponse> call, Response<CommonResponse> response) {
                if (response.isSuccessful()) {
                    CommonResponse result = response.body();
                    if (result == null) {
                        httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                        logger.showLog(Logger.ERROR, "memberSmsVerificationCode api response fail result = 伺服器連線發生錯誤");
                    } else if (result.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(result);
                    } else {
                        String responseStatus = String.valueOf(result.getResponseStatus());
                        String responseMessage = result.getResponseMessage();
                        errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorCode(responseStatus)
                                .setErrorMessage(responseMessage).setEndpoint(call.request().url().toString())
                                .setHeaderInfo(response.raw().request().headers().toString())
                                .setRequestParameter(new Gson().toJson(request)));
                        // The failure path mirrors memberVerificationApi. The log prefix and the
                        // proxy method are the only differences.
                        httpCallBack.onFail(responseStatus, responseMessage);
                        logger.showLog(Logger.ERROR, "memberSmsVerificationCode api response fail result = " + responseStatus + " , " + responseMessage);
                    }
                } else {
                    errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorStatus(response.code())
                            .setErrorMessage(getResponseErrorBody(response))
                            .setEndpoint(call.request().url().toString())
                            .setHeaderInfo(response.raw().request().headers().toString())
                            .setRequestParameter(new Gson().toJson(request)));
                    httpCallBack.onFail("-1", "伺服器連線發生錯誤");
                    logger.showLog(Logger.ERROR, "memberSmsVerificationCode api response fail result = HTTP Status: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<CommonResponse> call, Throwable t) {
                errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorMessage(t.getLocalizedMessage())
                        .setEndpoint(call.request().url().toString()).setRequestParameter(new Gson().toJson(request)));
                httpCallBack.onFail("-1", getHttpCallBackThrowableMessage(t));
                logger.showLog(Logger.ERROR, "memberSmsVerificationCode api response fail result = " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Calls getDeleteAccount and passes DeleteAccountResponse on status 0. Nothing here clears the
     * account held by sharedPreferencesUtils, so any later errorReportApi still reads whatever
     * account is stored.
     */
    public synchronized void deleteAccountApi(Map<String, String> request, HttpCallBack httpCallBack) {
        Call<DeleteAccountResponse> call = mSuperSDKApi.getDeleteAccount(request);
        call.enqueue(new Callback<DeleteAccountResponse>() {
            @Override
            public void onResponse(Call<DeleteAccountResponse> call, Response<DeleteAccountResponse> response) {
                if (response.isSuccessful()) {
                    DeleteAccountResponse result = response.body();
                    if (result == null) {
                        httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                        logger.showLog(Logger.ERROR, "deleteAccount api response fail result = 伺服器連線發生錯誤");
                    } else if (result.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        httpCallBack.onSuccess(result);
                    } else {
                        String responseStatus = String.valueOf(result.getResponseStatus());
                        String responseMessage = result.getResponseMessage();
                        // A rejected delete is reported with the same request map and headers as
                        // any other failure. The stored account is also added by errorReportApi.
                        errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorCode(responseStatus)
                                .setErrorMessage(responseMessage).setEndpoint(call.request().url().toString())
                                .setHeaderInfo(response.raw().request().headers().toString())
                                .setRequestParameter(new Gson().toJson(request)));
                        httpCallBack.onFail(responseStatus, responseMessage);
                        logger.showLog(Logger.ERROR, "deleteAccount api response fail result = " + responseStatus + " , " + responseMessage);
                    }
                } else {
                    errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorStatus(response.code())
                            .setErrorMessage(getResponseErrorBody(response))
                            .setEndpoint(call.request().url().toString())
                            .setHeaderInfo(response.raw().request().headers().toString())
                            .setRequestParameter(new Gson().toJson(request)));
                    httpCallBack.onFail("-1", "伺服器連線發生錯誤");
                    logger.showLog(Logger.ERROR, "deleteAccount api response fail result = HTTP Status: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<DeleteAccountResponse> call, Throwable t) {
                errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorMessage(t.getLocalizedMessage())
                        .setEndpoint(call.request().url().toString()).setRequestParameter(new Gson().toJson(request)));
                httpCallBack.onFail("-1", getHttpCallBackThrowableMessage(t));
                logger.showLog(Logger.ERROR, "deleteAccount api response fail result = " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Goes through adApi and uses a success rule unlike any other wrapper. No status field is
     * checked, and any body whose id is not null counts as success. Without an id, the body's code
     * and msg drive the failure, so code 40 with msg x gives onFail("40", "x").
     */
    public synchronized void orderIdForRewardedAdApi(Map<String, String> request, HttpCallBack httpCallBack) {
        Call<OrderIdForRewardedAdResponse> call = adApi.getOrderIdForRewardedAd(request);
        call.enqueue(new Callback<OrderIdForRewardedAdResponse>() {
            @Override
            public void onResponse(Call<OrderIdForRewardedAdResponse> call, Response<OrderIdForRewardedAdResponse> response) {
                if (response.isSuccessful()) {
                    OrderIdForRewardedAdResponse result = response.body();
                    if (result == null) {
                        httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                        logger.showLog(Logger.ERROR, "orderIdForRewardedAd api response fail result = 伺服器連線發生錯誤");
                    } else if (result.getId() != null) {
                        // onSuccess receives the whole OrderIdForRewardedAdResponse, so the
                        // receiver reads the id from it.
                        httpCallBack.onSuccess(result);
                    } else {
                        // The failure code comes from getCode and the message from getMsg, not the
                        // getResponseStatus and getResponseMessage pair used elsewhere.
                        String responseStatus = String.valueOf(result.getCode());
                        String responseMessage = result.getMsg();
                        errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorCode(responseStatus)
                                .setErrorMessage(responseMessage).setEndpoint(call.request().url().toString())
                                .setHeaderInfo(response.raw().request().headers().toString())
                                .setRequestParameter(new Gson().toJson(request)));
                        httpCallBack.onFail(responseStatus, responseMessage);
                        logger.showLog(Logger.ERROR, "orderIdForRewardedAd api response fail result = " + responseStatus + " , " + responseMessage);
                    }
                } else {
                    errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorStatus(response.code())
                            .setErrorMessage(getResponseErrorBody(response))
                            .setEndpoint(call.request().url().toString())
                            .setHeaderInfo(response.raw().request().headers().toString())
                            .setRequestParameter(new Gson().toJson(request)));
                    httpCallBack.onFail("-1", "伺服器連線發生錯誤");
                    logger.showLog(Logger.ERROR, "orderIdForRewardedAd api response fail result = HTTP Status: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<OrderIdForRewardedAdResponse> call, Throwable t) {
                errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorMessage(t.getLocalizedMessage())
                        .setEndpoint(call.request().url().toString()).setRequestParameter(new Gson().toJson(request)));
                httpCallBack.onFail("-1", getHttpCallBackThrowableMessage(t));
                logger.showLog(Logger.ERROR, "orderIdForRewardedAd api response fail result = " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Goes through garriMexApi and follows the status-0 rule. Apart from the proxy, the body type
     * and the log prefix, it behaves like the SuperSDK wrappers, including queuing the report
     * before calling onFail.
     */
    public synchronized void garriMexUserTagsApi(Map<String, String> request, HttpCallBack httpCallBack) {
        Call<GarriMexUserTagsResponse> call = garriMexApi.getGarriMexUserTags(request);
        call.enqueue(new Callback<GarriMexUserTagsResponse>() {
            @Override
            public void onResponse(Call<GarriMexUserTagsResponse> call, Response<GarriMexUserTagsResponse> response) {
                if (response.isSuccessful()) {
                    GarriMexUserTagsResponse result = response.body();
                    if (result == null) {
                        httpCallBack.onFail("-1", "伺服器連線發生錯誤。");
                        logger.showLog(Logger.ERROR, "garriMexUserTags api response fail result = 伺服器連線發生錯誤");
                    } else if (result.getResponseStatus() == API_RESPONSE_SUCCESS) {
                        // The whole GarriMexUserTagsResponse is passed on. Any tags inside it are
                        // left for the receiver to read.
                        httpCallBack.onSuccess(result);
                    } else {
                        String responseStatus = String.valueOf(result.getResponseStatus());
                        String responseMessage = result.getResponseMessage();
                        errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorCode(responseStatus)
                                .setErrorMessage(responseMessage).setEndpoint(call.request().url().toString())
                                .setHeaderInfo(response.raw().request().headers().toString())
                                .setRequestParameter(new Gson().toJson(request)));
                        httpCallBack.onFail(responseStatus, responseMessage);
                        logger.showLog(Logger.ERROR, "garriMexUserTags api response fail result = " + responseStatus + " , " + responseMessage);
                    }
                } else {
                    errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorStatus(response.code())
                            .setErrorMessage(getResponseErrorBody(response))
                            .setEndpoint(call.request().url().toString())
                            .setHeaderInfo(response.raw().request().headers().toString())
                            .setRequestParameter(new Gson().toJson(request)));
                    httpCallBack.onFail("-1", "伺服器連線發生錯誤");
                    logger.showLog(Logger.ERROR, "garriMexUserTags api response fail result = HTTP Status: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<GarriMexUserTagsResponse> call, Throwable t) {
                // As in the other wrappers, a transport failure's report has only the message,
                // endpoint and request JSON. The caller then gets "-1" with either the timeout
                // literal or the localized network-error text.
                errorReportApi(ErrorDataCollectionInfo.newBuilder().setErrorMessage(t.getLocalizedMessage())
                        .setEndpoint(call.request().url().toString()).setRequestParameter(new Gson().toJson(request)));
                httpCallBack.onFail("-1", getHttpCallBackThrowableMessage(t));
                logger.showLog(Logger.ERROR, "garriMexUserTags api response fail result = " + t.getLocalizedMessage());
            }
        });
    }

}

/*
 * Shows a dialog where a signed-in account verifies a mobile number or an email address against a
 * server. Picking a method in the first spinner asks the server for its current status, then
 * reveals the matching panel, locked if that method is already verified. The mobile panel requests
 * an SMS code, which starts a 30-second countdown on its button, and then submits the number with
 * the code; the email panel submits the address. Each request is a signed MapComponent sent
 * through MemberVerificationApiManager while a loading dialog shows, and the manager's listeners
 * show alerts and pass results to the host's MemberVerificationListener.
 */
package com.fenranix.auth.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.DialogFragment;

import com.fenranix.auth.LoadingDialog;
import com.fenranix.auth.Logger;
import com.fenranix.auth.R;
import com.fenranix.auth.SuperSDKManager;
import com.fenranix.auth.adapter.CountryOptionListAdapter;
import com.fenranix.auth.adapter.VerificationOptionListAdapter;
import com.fenranix.auth.api.manager.MemberVerificationApiManager;
import com.fenranix.auth.api.response.CommonResponse;
import com.fenranix.auth.api.response.ValidationStatusResponse;
import com.fenranix.auth.listener.MemberVerificationApiManagerListener;
import com.fenranix.auth.listener.MemberVerificationListener;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.CustomAlertDialog;
import com.fenranix.auth.utils.DialogUtil;
import com.fenranix.auth.utils.EncryptionUtils;
import com.fenranix.auth.utils.LocaleManager;
import com.fenranix.auth.utils.MapComponent;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.fenranix.auth.utils.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The host listener must be set before the user can press back, tap the back button or get a
 * server reply, because each of those paths calls it without a null check.
 */
public class MemberVerificationDialogFragment extends DialogFragment {

    private ConstraintLayout clMobileVerification;
    private Button btnSmsVerificationCode;
    private ConstraintLayout clEmailVerification;
    private TextView tvTitle;
    private AppCompatImageView btnBack;
    private Spinner spnVerificationOption;
    private Spinner spnMobileCountryOption;
    private EditText etMobileContent;
    private EditText etMobileContentDone;
    private EditText etSmsVerificationCode;
    private EditText etEmailContent;
    private Button btnMobileVerification;
    private Button btnEmailVerification;

    /**
     * The host Activity captured in onAttach; it feeds localized resources, the loading dialog and
     * the alert builders, and showErrorMessage and showCompleteMessage cast it to Activity.
     */
    private Context context;

    /**
     * Sent as the type field of the verification request; the mobile type pairs with a pipe-joined
     * country code, number and SMS code, the email type with the plain address.
     */
    private final String TYPE_MOBILE = "mobile";
    private final String TYPE_EMAIL = "email";
    private MemberVerificationListener memberVerificationListener;

    private SharedPreferencesUtils sharedPreferencesUtils;
    private MemberVerificationApiManager memberVerificationApiManager;

    /**
     * Spinner position of the chosen method: 0 until the user picks one, 1 for mobile, 2 for
     * email. The status and verification callbacks read it to decide which panel or message
     * applies.
     */
    private int verificationOption;
    /**
     * Index into countryNumberList; it starts at 0 and follows the country spinner, whose entries
     * are built in the same order by getCountryOptionList.
     */
    private int countryPosition;
    private String[] countryNumberList;

    /**
     * Shared by all three action buttons, so a click on any of them within 1000 ms of an accepted
     * click on another is ignored as well.
     */
    private long lastClickTime = 0;
    private LoadingDialog loadingDialog;
    private Handler timeHandler;
    /**
     * Seconds left in the SMS resend countdown: getSmsVerificationCode resets it to 30,
     * countdownRunnable lowers it by one per tick, and an SMS request failure sets it to 0 to end
     * the countdown early.
     */
    private int time = 30;
    private String smsVerificationCodeHint;
    private String smsVerificationCodeText;

    /**
     * The system re-creates a showing dialog by this constructor after a rotation or a process
     * restore; the host sets the listener again.
     */
    public MemberVerificationDialogFragment() {
    }

    /**
     * The context is the host Activity, which the dialog takes when it is attached.
     */
    public MemberVerificationDialogFragment(Context context) {
    }

    /**
     * The preferences helper and API manager are built here, before any view exists, because the
     * spinner and button handlers set up later in onActivityCreated call into them.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        sharedPreferencesUtils = new SharedPreferencesUtils(context);
        memberVerificationApiManager = new MemberVerificationApiManager(context);
    }

    public MemberVerificationDialogFragment setMemberVerificationListener(MemberVerificationListener memberVerificationListener) {
        this.memberVerificationListener = memberVerificationListener;
        return this;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        // The anonymous Dialog uses the fragment's own theme; since its onBackPressed does not
        // call super, the dialog stays on screen and closing it depends on what the listener's
        // onCancel does.
        return new Dialog(getActivity(), getTheme()) {
            @Override
            public void onBackPressed() {
                // Back press notifies cancellation instead of dismissing the dialog
                memberVerificationListener.onCancel();
            }
        };
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_member_verification, container, false);
        initView(view);
        return view;
    }

    /**
     * Only looks up views and stores them in fields; texts and listeners are attached later in
     * onActivityCreated, which relies on every field here being set.
     */
    private View initView(View view) {
        tvTitle = view.findViewById(R.id.tv_title);
        btnBack = view.findViewById(R.id.btn_back);
        spnVerificationOption = view.findViewById(R.id.spn_verification_option);
        clMobileVerification = view.findViewById(R.id.cl_mobile_verification);
        clEmailVerification = view.findViewById(R.id.cl_email_verification);
        spnMobileCountryOption = view.findViewById(R.id.spn_mobile_country_option);
        etMobileContent = view.findViewById(R.id.et_mobile_content);
        etMobileContentDone = view.findViewById(R.id.et_mobile_content_done);
        etSmsVerificationCode = view.findViewById(R.id.et_sms_verification_code);
        btnSmsVerificationCode = view.findViewById(R.id.btn_sms_verification_code);
        btnMobileVerification = view.findViewById(R.id.btn_mobile_verification);
        btnEmailVerification = view.findViewById(R.id.btn_email_verification);
        etEmailContent = view.findViewById(R.id.et_email_content);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // init runs before setListener because it creates timeHandler, which the countdown started
        // from the SMS button needs; initDialog can resize the window because the dialog exists by
        // this point.
        super.onActivityCreated(savedInstanceState);

        //認證UI
        init();
        //調整Dialog大小
        initDialog();
        //設置Text
        setText();
        //監聽器
        setListener();
    }

    private void init() {
        //下拉式選單
        initVerificationOptionListSpinner();
        //手機國家區號
        initCountryOptionListSpinner();
        // 手機驗證碼按鈕
        initBtnSmsVerificationCode();
    }

    /**
     * Texts come from LocaleManager's localized resources rather than the default ones, so the
     * dialog follows the language that helper chooses.
     */
    private void setText() {
        tvTitle.setText(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.text_member_verification_title));
        etEmailContent.setHint(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.text_input_your_email));
        btnEmailVerification.setText(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.text_member_verification));

        etMobileContent.setHint(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.text_input_your_mobile));
        etSmsVerificationCode.setHint(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.text_sms_verify_hint));
        btnSmsVerificationCode.setText(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.text_sms_resubmit));
        btnMobileVerification.setText(LocaleManager.getLocalizedResources(getActivity()).getString(R.string.text_member_verification));
    }

    private void initBtnSmsVerificationCode() {
        // The hint is a format string that countdownRunnable fills with the remaining seconds; the
        // plain text puts the button back when the countdown ends.
        smsVerificationCodeHint = LocaleManager.getLocalizedResources(context).getString(R.string.text_sms_resubmit_hint);
        smsVerificationCodeText = LocaleManager.getLocalizedResources(context).getString(R.string.text_sms_resubmit);
        // Bound to the main looper so the countdown's view updates run on the UI thread.
        timeHandler = new Handler(Looper.getMainLooper());
    }

    private void initVerificationOptionListSpinner() {
        String[] verificationOptionArray = LocaleManager.getLocalizedResources(context).getStringArray(R.array.text_member_verification_option);
        VerificationOptionListAdapter verificationOptionListAdapter = new VerificationOptionListAdapter(context, R.layout.spinner_item, new ArrayList<>(Arrays.asList(verificationOptionArray)));
        verificationOptionListAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spnVerificationOption.setAdapter(verificationOptionListAdapter);
        spnVerificationOption.setOnItemSelectedListener(verificationOptionListListener);
    }

    private void initCountryOptionListSpinner() {
        CountryOptionListAdapter countryOptionListAdapter = new CountryOptionListAdapter(context, R.layout.spinner_item, new ArrayList<>(Arrays.asList(getCountryOptionList())));
        countryOptionListAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spnMobileCountryOption.setAdapter(countryOptionListAdapter);
        spnMobileCountryOption.setOnItemSelectedListener(countryOptionListListener);
    }

    /**
     * Joins each country name with the code at the same index, so a name entry A and code entry B
     * give the label "A B". It also keeps the code array in countryNumberList for later requests,
     * so both resource arrays must be in the same order and the code array at least as long as the
     * names.
     */
    private String[] getCountryOptionList() {
        String[] countryOptionArray = LocaleManager.getLocalizedResources(context).getStringArray(R.array.text_member_verification_country_option);
        countryNumberList = LocaleManager.getLocalizedResources(context).getStringArray(R.array.text_member_verification_country_number_option);
        String[] countryOptionList = new String[countryOptionArray.length];
        for (int i = 0; i < countryOptionArray.length; i++) {
            countryOptionList[i] = countryOptionArray[i] + " " + countryNumberList[i];
        }
        return countryOptionList;
    }

    private final AdapterView.OnItemSelectedListener verificationOptionListListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            // Position 0 starts no request, including the position-0 callback a Spinner reports
            // once its adapter is set; any other choice records the option, shows the loading
            // dialog and asks the server for the current status.
            if (position > 0) {
                loadingDialogShow();
                setVerificationOption(position);
                memberVerificationApiManager.callVerificationStatusApi(getVerificationStatusInfo().getMap());
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    private void setVerificationOption(int position) {
        verificationOption = position;
    }

    /**
     * On success the chosen panel is first locked if already verified, then made visible; on
     * failure the host is told and an alert shown, while both panels stay as they were.
     */
    private final MemberVerificationApiManagerListener<ValidationStatusResponse> verificationStatusListener = new MemberVerificationApiManagerListener<ValidationStatusResponse>() {
        @Override
        public void onComplete(ValidationStatusResponse response) {
            loadingDialogDismiss();
            updateVerificationUI(response);
            showVerificationUI();
        }

        @Override
        public void onFail(ErrorInfo errorInfo) {
            loadingDialogDismiss();
            memberVerificationListener.onFail(errorInfo);
            showErrorMessage(errorInfo.getErrorMessage(), CustomAlertDialog.STYLE_SERVER_ERROR);
            SuperSDKManager.mLogger.showLog(Logger.ERROR, "member verification status error");
        }
    };

    /**
     * The verify value is computed from the map as it stands when setVerify runs, so it covers the
     * game id and account; a field set after it would not be included.
     */
    private MapComponent getVerificationStatusInfo() {
        MapComponent mapComponent = new MapComponent();
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setAccount(sharedPreferencesUtils.getDecryptAccount());
        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));
        return mapComponent;
    }

    /**
     * Positions follow the order of the verification option array: 1 is mobile, 2 is email, and
     * any other position matches neither check.
     */
    private boolean isEmailOption(int position) {
        //email
        return position == 2;
    }

    private boolean isMobileOption(int position) {
        //mobile
        return position == 1;
    }

    /**
     * Only a verified method changes the UI; when auth is not 1 the inputs stay editable so the
     * user can verify. For example, option 2 with email auth 1 fills the email box with the
     * returned info and turns its button into a gray done label.
     */
    private void updateVerificationUI(ValidationStatusResponse response) {
        if (isMobileOption(verificationOption) && isVerificationDone(response.getData().getMobile().getAuth())) {
            //mobile done
            updateMobileVerificationUI(response.getData().getMobile().getInfo());
        } else if (isEmailOption(verificationOption) && isVerificationDone(response.getData().getEmail().getAuth())) {
            //email done
            updateEmailVerificationUI(response.getData().getEmail().getInfo());
        }
    }

    /**
     * The verified number is shown in the read-only field in place of the input, the country
     * spinner and SMS controls are hidden, and the submit button becomes a gray, non-clickable
     * done label.
     */
    private void updateMobileVerificationUI(String info) {
        spnMobileCountryOption.setVisibility(View.GONE);
        etMobileContent.setVisibility(View.INVISIBLE);
        etMobileContentDone.setText(info);
        etMobileContentDone.setFocusable(false);
        etMobileContentDone.setVisibility(View.VISIBLE);
        etSmsVerificationCode.setVisibility(View.INVISIBLE);
        btnSmsVerificationCode.setVisibility(View.INVISIBLE);
        btnMobileVerification.setClickable(false);
        btnMobileVerification.setText(LocaleManager.getLocalizedResources(context).getString(R.string.text_member_verification_done));
        btnMobileVerification.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_btn_gray, null));
    }

    private void updateEmailVerificationUI(String info) {
        etEmailContent.setText(info);
        etEmailContent.setFocusable(false);
        btnEmailVerification.setClickable(false);
        btnEmailVerification.setText(LocaleManager.getLocalizedResources(context).getString(R.string.text_member_verification_done));
        btnEmailVerification.setBackground(ResourcesCompat.getDrawable(getResources(), R.drawable.bg_btn_gray, null));
    }

    private boolean isVerificationDone(int auth) {
        // 1 => 已驗證
        return auth == 1;
    }

    /**
     * Runs after updateVerificationUI, so the panel revealed is already in its final state; for an
     * option other than 1 or 2 neither panel changes.
     */
    private void showVerificationUI() {
        if (isMobileOption(verificationOption)) {
            showMobileVerification();
        } else if (isEmailOption(verificationOption)) {
            showEmailVerification();
        }
    }

    private void showMobileVerification() {
        clMobileVerification.setVisibility(View.VISIBLE);
        clEmailVerification.setVisibility(View.GONE);
    }

    private void showEmailVerification() {
        clMobileVerification.setVisibility(View.GONE);
        clEmailVerification.setVisibility(View.VISIBLE);
    }

    private final AdapterView.OnItemSelectedListener countryOptionListListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
            countryPosition = position;
        }

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    };

    @Override
    public void onDestroyView() {
        // The SMS countdown updates this dialog's views, so it stops when they go.
        timeHandler.removeCallbacks(countdownRunnable);
        super.onDestroyView();
    }

    /**
     * Touches outside the dialog do not close it. Its size comes from dimension resources, and the
     * window background is made transparent so only the inflated layout draws.
     */
    private void initDialog() {
        Dialog dialog = getDialog();

        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(false);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = getResources().getDimensionPixelSize(R.dimen.delete_account_width);
            params.height = getResources().getDimensionPixelSize(R.dimen.delete_account_height);
            window.setAttributes(params);
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    /**
     * 設置監聽器
     */
    private void setListener() {
        // The three API listeners are registered here, before any button handler, so the reply to
        // the first request a button sends already has a listener.
        memberVerificationApiManager.setVerificationStatusListener(verificationStatusListener);
        memberVerificationApiManager.setVerificationListener(verificationListener);
        memberVerificationApiManager.setSmsVerificationCodeListener(smsVerificationCodeListener);
        btnBack.setOnClickListener(view -> memberVerificationListener.onCancel());

        btnSmsVerificationCode.setOnClickListener(view -> {
            // Debounce: a click less than 1000 ms after the last accepted one is dropped without
            // updating lastClickTime.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            getSmsVerificationCode();
        });

        btnMobileVerification.setOnClickListener(view -> {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            sendMobileNumberVerification();
        });

        btnEmailVerification.setOnClickListener(view -> {
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();
            sendEmailVerification();
        });
    }

    /**
     * The countdown starts before the request is sent, so the button is disabled at once; if the
     * request fails, smsVerificationCodeListener sets time to 0 and the next tick restores the
     * button. The number is sent as typed, joined to the country code with a pipe: code C and
     * 912345678 give C|912345678.
     */
    private void getSmsVerificationCode() {
        if (isMobileNumberFormat(etMobileContent.getText().toString())) {
            loadingDialogShow();
            time = 30;
            timeHandler.post(countdownRunnable);
            memberVerificationApiManager.callSmsVerificationCodeApi(getSmsVerificationCodeInfo(countryNumberList[countryPosition] + "|" + etMobileContent.getText()).getMap());
        } else {
            showErrorMessage(LocaleManager.getLocalizedResources(context).getString(R.string.text_mobile_number_format_error), CustomAlertDialog.STYLE_INPUT_ERROR);
        }
    }

    /**
     * Mobile number is set before verify so it feeds into the computed signature.
     */
    private MapComponent getSmsVerificationCodeInfo(String mobileNumber) {
        MapComponent mapComponent = new MapComponent();
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setAccount(sharedPreferencesUtils.getDecryptAccount());
        mapComponent.setMobileNumber(mobileNumber);
        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));
        return mapComponent;
    }

    /**
     * Success only closes the loading dialog; the countdown keeps running, so the user waits it
     * out before asking for another code.
     */
    private final MemberVerificationApiManagerListener<CommonResponse> smsVerificationCodeListener = new MemberVerificationApiManagerListener<CommonResponse>() {
        @Override
        public void onComplete(CommonResponse response) {
            loadingDialogDismiss();
        }

        @Override
        public void onFail(ErrorInfo errorInfo) {
            loadingDialogDismiss();
            time = 0;
            memberVerificationListener.onFail(errorInfo);
            showErrorMessage(errorInfo.getErrorMessage(), CustomAlertDialog.STYLE_SERVER_ERROR);
            SuperSDKManager.mLogger.showLog(Logger.ERROR, "sms verification code error");
        }
    };

    /**
     * Checks run in order, so a bad number is reported before a bad code and only one alert shows.
     * The value joins country code, number and SMS code with pipes, e.g. C|912345678|123456.
     */
    private void sendMobileNumberVerification() {
        if (!isMobileNumberFormat(etMobileContent.getText().toString())) {
            showErrorMessage(LocaleManager.getLocalizedResources(context).getString(R.string.text_mobile_number_format_error), CustomAlertDialog.STYLE_INPUT_ERROR);
        } else if (!isSmsVerificationCodeFormat(etSmsVerificationCode.getText().toString())) {
            showErrorMessage(LocaleManager.getLocalizedResources(context).getString(R.string.error_code_two), CustomAlertDialog.STYLE_INPUT_ERROR);
        } else {
            loadingDialogShow();
            memberVerificationApiManager.callVerificationApi(getVerificationInfo(TYPE_MOBILE, countryNumberList[countryPosition] + "|" + etMobileContent.getText() + "|" + etSmsVerificationCode.getText()).getMap());
        }
    }

    /**
     * The address goes out as the plain text of the field, with no country code or separator.
     */
    private void sendEmailVerification() {
        if (!isEmailFormat(etEmailContent.getText().toString())) {
            showErrorMessage(LocaleManager.getLocalizedResources(context).getString(R.string.text_email_format_error), CustomAlertDialog.STYLE_INPUT_ERROR);
        } else {
            loadingDialogShow();
            memberVerificationApiManager.callVerificationApi(getVerificationInfo(TYPE_EMAIL, etEmailContent.getText().toString()).getMap());
        }
    }

    /**
     * Type and value are set before verify so both feed into the computed signature.
     */
    private MapComponent getVerificationInfo(String type, String value) {
        MapComponent mapComponent = new MapComponent();
        mapComponent.setGameId(SuperSDKManager.gameID);
        mapComponent.setAccount(sharedPreferencesUtils.getDecryptAccount());
        mapComponent.setType(type);
        mapComponent.setValue(value);
        mapComponent.setVerify(EncryptionUtils.md5VerifyCode2(mapComponent.getMap()));
        return mapComponent;
    }

    /**
     * The message depends on the recorded option: mobile passes an Info with callback type
     * MobileVerified, email an Info with nothing set. The host's onComplete runs only through the
     * alert's listener, not when the reply arrives.
     */
    private final MemberVerificationApiManagerListener<CommonResponse> verificationListener = new MemberVerificationApiManagerListener<CommonResponse>() {
        @Override
        public void onComplete(CommonResponse response) {
            loadingDialogDismiss();
            if (isMobileOption(verificationOption)) {
                showCompleteMessage(LocaleManager.getLocalizedResources(context).getString(R.string.text_member_mobile_verification_done), Info.newBuilder().setCallbackType("MobileVerified").build());
            } else if (isEmailOption(verificationOption)) {
                showCompleteMessage(LocaleManager.getLocalizedResources(context).getString(R.string.text_please_receive_email), Info.newBuilder().build());
            }
        }

        @Override
        public void onFail(ErrorInfo errorInfo) {
            loadingDialogDismiss();
            memberVerificationListener.onFail(errorInfo);
            showErrorMessage(errorInfo.getErrorMessage(), CustomAlertDialog.STYLE_SERVER_ERROR);
            SuperSDKManager.mLogger.showLog(Logger.ERROR, "member verification error");
        }
    };

    /**
     * Only the length is checked, so any six characters pass: "123456" and "abcdef" are accepted,
     * "12345" is not, and empty input fails first.
     */
    private boolean isSmsVerificationCodeFormat(String smsVerificationCode) {
        //length
        return !StringUtils.isEmpty(smsVerificationCode) && smsVerificationCode.length() == 6;
    }

    private boolean isEmailFormat(String email) {
        return !email.isEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Patterns.PHONE is lenient and accepts digits mixed with separators such as spaces, dashes or
     * a leading plus, so those characters can reach the request unchanged.
     */
    private boolean isMobileNumberFormat(String mobileNumber) {
        return !mobileNumber.isEmpty() && Patterns.PHONE.matcher(mobileNumber).matches();
    }

    /**
     * Style selects the alert's look, input error for local checks and server error for failed
     * calls; width and height are given in dp.
     */
    private void showErrorMessage(String message, int style) {
        // context is cast to Activity: it is the host Activity, set at attach. No alert is shown
        // once that Activity is finishing.
        if (!((Activity) context).isFinishing()) {
            new CustomAlertDialog.Builder(context)
                    .setCustomAlertDialogStyle(style)
                    .setWidthInDp(320)
                    .setHeightInDp(207)
                    .setMessage(message)
                    .build()
                    .show();
        }
    }

    /**
     * Same guard as showErrorMessage; when the host is finishing, no alert appears and the host's
     * onComplete is never called.
     */
    private void showCompleteMessage(String message, Info info) {
        if (!((Activity) context).isFinishing()) {
            new CustomAlertDialog.Builder(context)
                    .setCustomAlertDialogStyle(CustomAlertDialog.STYLE_DONE)
                    .setWidthInDp(320)
                    .setHeightInDp(207)
                    .setMessage(message)
                    .setCustomAlertDialogListener(() -> memberVerificationListener.onComplete(info))
                    .build()
                    .show();
        }
    }

    /**
     * Each call builds a new loading dialog and keeps only the newest reference, which is the one
     * loadingDialogDismiss closes.
     */
    private void loadingDialogShow() {
        loadingDialog = DialogUtil.getLoadingDialog(context, context.getString(R.string.loading));
        loadingDialog.show();
    }

    /**
     * The null check covers a reply arriving before any loading dialog was created.
     */
    private void loadingDialogDismiss() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    /**
     * Starting at 30, the first tick shows 29 and leaves time at 29; ticks one second apart count
     * the label down to 0, and the next tick, about 30 seconds after the start, finds time at 0
     * and restores the green, clickable button.
     */
    private final Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            if (time > 0) {
                btnSmsVerificationCode.setClickable(false);
                btnSmsVerificationCode.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.bg_btn_gray, null));
                // Shows time - 1 because time is lowered after this, so the label gives the
                // seconds left once this tick is done.
                String hint = String.format(smsVerificationCodeHint, time - 1);
                btnSmsVerificationCode.setText(hint);
                time--;
                // The runnable re-posts itself. Setting time to 0 elsewhere stops the loop at its
                // next tick and re-enables the button; onDestroyView removes it.
                timeHandler.postDelayed(countdownRunnable, 1000);
            } else {
                btnSmsVerificationCode.setClickable(true);
                btnSmsVerificationCode.setBackground(ResourcesCompat.getDrawable(context.getResources(), R.drawable.bg_btn_green, null));
                btnSmsVerificationCode.setText(smsVerificationCodeText);
            }
        }
    };

}

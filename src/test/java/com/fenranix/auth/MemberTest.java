/*
 * Robolectric tests drive the SDK's member features the way a game activity would, against a
 * FenranixBackend that is started once for the whole class. Before each test, setUp resets the
 * SuperSDKManager singleton by reflection, builds a fresh game activity, initializes the SDK and
 * registers a new account. logIn then writes login state straight into shared preferences instead
 * of going through a login screen. Asynchronous outcomes land in the shared Result callback and
 * are waited for with await, which pumps the main looper. tick advances the looper clock past the
 * one-second repeat-click guards, and dialogs are found by fragment tag while alerts are found by
 * their visible text.
 */
package com.fenranix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.fenranix.auth.activity.MemberCenterActivity;
import com.fenranix.auth.backend.FenranixBackend;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.google.firebase.provider.FirebaseInitProvider;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * [member] as a game drives it: showMemberCenter and its screen (logout, mobile/email
 * verification, account deletion) and accountVerification, against the back-end stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MemberTest {
    /**
     * Passed both to the back end and to initialize, so the SDK and the back end agree on the key.
     */
    private static final String GAME_KEY = "key-200";
    /**
     * Static so that one back end serves every test; it is started in startBackend and stopped in
     * stopBackend.
     */
    private static FenranixBackend backend;

    private Activity game;
    private SuperSDKManager sdk;
    private String member;
    /**
     * One callback object serves a whole test, and each callback overwrites only its own field.
     * Tests therefore clear info or error before any call whose outcome they assert.
     */
    private final Result result = new Result();

    /**
     * Keeps only the latest success and the latest failure; nothing resets them automatically.
     */
    static class Result implements SuperSDKCallback {
        Info info;
        ErrorInfo error;

        @Override
        public void onSuccess(Info info) {
            this.info = info;
        }

        @Override
        public void onFail(ErrorInfo errorInfo) {
            this.error = errorInfo;
        }
    }

    @BeforeClass
    public static void startBackend() throws Exception {
        backend = new FenranixBackend(GAME_KEY).start();
    }

    @AfterClass
    public static void stopBackend() {
        backend.stop();
    }

    @Before
    public void setUp() throws Exception {
        // Nulling the private static instance makes instance(game) build a new manager bound to
        // this test's activity, so a manager from an earlier test can't carry over.
        Field field = SuperSDKManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        // Sets up Firebase's init provider under the app's authority before the SDK is
        // initialized.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.fenranix.auth.firebaseinitprovider");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = SuperSDKManager.instance(game);
        sdk.initialize(SuperSDKManager.Orientation.PORTRAIT, "g200", GAME_KEY, SuperSDKManager.SuperSdkLanguage.EN);
        // Runs two seconds of simulated main-looper time so that work posted during initialize
        // completes before the test body starts.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // The nanoTime suffix gives each test its own account, so a verification or deletion in
        // one test doesn't change another test's member.
        member = backend.addAccount("player" + System.nanoTime(), "secret1");
    }

    /** The stored state a login leaves. */
    private void logIn(String loginType) {
        // Only the account is the real member; sid and session are fixed strings. "sid-7" is later
        // expected in the intent extra and in the deleteAccount request.
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(RuntimeEnvironment.getApplication());
        prefs.setLoginType(loginType);
        prefs.setDecryptAccount(member);
        prefs.setSid("sid-7");
        prefs.setSession("session-7");
    }

    /**
     * Checks the condition before every round and makes up to 500 rounds of idling and a 20 ms
     * sleep, roughly 10 s of wall time. Each round lets callbacks posted from back-end threads run
     * on the main looper. The final assertTrue fails with "timed out" if the condition never held.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets the 1 s double-tap guards pass. */
    private static void tick() {
        // 1100 ms is just over the one-second window, so the next click is not swallowed as a
        // double tap.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    /**
     * Depth-first search that returns the first TextView whose text matches exactly, or null if
     * there is none. Buttons and EditTexts are TextViews, so a button can be found by its label.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The latest dialog (the SDK's alert) shows text; its one button confirms. */
    private static boolean alertShows(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Requires isShowing, so an alert that has already been dismissed doesn't count.
        return dialog != null && dialog.isShowing() && find(dialog.getWindow().getDecorView(), text) != null;
    }

    private static void confirmAlert() {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Finds the button by its label text; the idle afterwards lets the dismissal and any
        // callback it triggers run.
        find(root, string(R.string.alert_confirm)).performClick();
        ShadowLooper.idleMainLooper();
    }

    private MemberCenterActivity openMemberCenter() {
        // Robolectric records the started intent instead of launching the activity, so the center
        // is built from that recorded intent.
        sdk.showMemberCenter(game, result);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(MemberCenterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MemberCenterActivity.class, intent).setup().get();
    }

    private static DialogFragment dialog(MemberCenterActivity center, int button, String tag) {
        // Idling after the click lets the fragment transaction commit; the lookup returns null if
        // no dialog with that tag was shown.
        center.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        return (DialogFragment) center.getSupportFragmentManager().findFragmentByTag(tag);
    }

    @Test
    public void memberCenterAndAccountVerificationNeedAMemberAndMemberCenterLogsOut() throws Exception {
        sdk.showMemberCenter(game, result);
        // Without any stored login, both entry points fail; only this first failure has its code
        // checked.
        assertEquals("-1", result.error.getErrorCode());
        assertEquals(string(R.string.please_login_first), result.error.getErrorMessage());
        sdk.accountVerification(game, result);
        assertEquals(string(R.string.please_login_first), result.error.getErrorMessage());
        logIn("Guest");
        sdk.showMemberCenter(game, result);
        assertEquals(string(R.string.guest_not_use), result.error.getErrorMessage());
        // The guest message is already in error from the previous call, so clearing it makes the
        // next assertion prove that accountVerification failed on its own.
        result.error = null;
        sdk.accountVerification(game, result);
        assertEquals(string(R.string.guest_not_use), result.error.getErrorMessage());
        // Neither guest call may start the member center.
        assertNull(shadowOf(game).getNextStartedActivity());

        logIn("wecan");
        // With a member login, the status comes from the back end, and a new account reports
        // neither mobile nor email as verified.
        sdk.accountVerification(game, result);
        await(() -> result.info != null);
        assertEquals(0, result.info.getMobileValidation());
        assertEquals(0, result.info.getEmailValidation());

        // Cleared so that the Logout assertion below can't be satisfied by the earlier
        // verification info.
        result.info = null;
        sdk.showMemberCenter(game, result);
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals("sid-7", intent.getStringExtra("extra_sid"));
        MemberCenterActivity center = Robolectric.buildActivity(MemberCenterActivity.class, intent).setup().get();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.member_center_account, member),
                ((TextView) center.findViewById(R.id.tv_account)).getText().toString());
        // Logout is asserted without idling: the callback, the finishing activity and the cleared
        // login type all happen within the click.
        center.findViewById(R.id.btn_logout).performClick();
        assertEquals("Logout", result.info.getCallbackType());
        assertTrue(center.isFinishing());
        assertEquals("", new SharedPreferencesUtils(center).getLoginType());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void mobileAndEmailVerification() throws Exception {
        logIn("wecan");
        MemberCenterActivity center = openMemberCenter();
        DialogFragment fragment = dialog(center, R.id.btn_member_verification, "member_verification");
        View view = fragment.getView();
        View mobile = view.findViewById(R.id.cl_mobile_verification);
        // The mobile section stays hidden until option 1 is picked in the spinner.
        assertEquals(View.GONE, mobile.getVisibility());
        ((Spinner) view.findViewById(R.id.spn_verification_option)).setSelection(1);
        // Spinner selection is delivered through a posted callback, so visibility is awaited
        // rather than checked at once.
        await(() -> mobile.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.cl_email_verification).getVisibility());

        // format errors: a bad number, then a good number without a 6-digit code
        EditText number = view.findViewById(R.id.et_mobile_content);
        Button send = view.findViewById(R.id.btn_sms_verification_code);
        Button verify = view.findViewById(R.id.btn_mobile_verification);
        // Both format errors are raised without a request, so their alerts are asserted
        // immediately with no await.
        number.setText("no number");
        send.performClick();
        assertTrue(alertShows(string(R.string.text_mobile_number_format_error)));
        tick();
        number.setText("912345678");
        verify.performClick();
        // The number passes the format check, but an empty code is refused with error_code_two.
        assertTrue(alertShows(string(R.string.error_code_two)));

        // the SMS code, with the 30 s countdown on the send button
        tick();
        send.performClick();
        await(() -> backend.getRequests("/supersdk/Member/smsVerificationCode").size() == 1);
        // The back end receives the number prefixed with +886 and a pipe, in the same form later
        // shown in the locked field.
        assertEquals("+886|912345678", backend.getRequests("/supersdk/Member/smsVerificationCode").get(0).get("mobile_number"));
        ShadowLooper.idleMainLooper();
        assertFalse(send.isClickable());
        // After one idle the countdown reads 29 and the button can't be clicked; 31 simulated
        // seconds later it is clickable again with the resubmit label.
        assertEquals(String.format(string(R.string.text_sms_resubmit_hint), 29), send.getText().toString());
        ShadowLooper.idleMainLooper(31, TimeUnit.SECONDS);
        assertTrue(send.isClickable());
        assertEquals(string(R.string.text_sms_resubmit), send.getText().toString());

        // a wrong code is refused by the back end, the right one verifies: "MobileVerified"
        ((EditText) view.findViewById(R.id.et_sms_verification_code)).setText("000000");
        verify.performClick();
        // The back end's refusal text is shown in the alert.
        await(() -> alertShows("wrong sms code"));
        // getMobileCode reads the code the back end issued for this member and number, so the test
        // can enter it.
        String code = backend.getMobileCode(member, "+886|912345678");
        ((EditText) view.findViewById(R.id.et_sms_verification_code)).setText(code);
        tick();
        verify.performClick();
        await(() -> alertShows(string(R.string.text_member_mobile_verification_done)));
        confirmAlert();
        // Confirming the success alert reports MobileVerified and dismisses the verification
        // dialog.
        assertEquals("MobileVerified", result.info.getCallbackType());
        assertTrue(backend.isMobileVerified(member));
        assertNull(center.getSupportFragmentManager().findFragmentByTag("member_verification"));

        // the verified number is shown locked; email is offered, checked and sent
        tick();
        // Reopening the dialog shows the verified number in a separate locked field, with its
        // button unclickable.
        view = dialog(center, R.id.btn_member_verification, "member_verification").getView();
        ((Spinner) view.findViewById(R.id.spn_verification_option)).setSelection(1);
        EditText done = view.findViewById(R.id.et_mobile_content_done);
        await(() -> done.getVisibility() == View.VISIBLE);
        assertEquals("+886|912345678", done.getText().toString());
        assertFalse(view.findViewById(R.id.btn_mobile_verification).isClickable());
        assertEquals(string(R.string.text_member_verification_done), ((Button) view.findViewById(R.id.btn_mobile_verification)).getText().toString());
        ((Spinner) view.findViewById(R.id.spn_verification_option)).setSelection(2);
        View email = view.findViewById(R.id.cl_email_verification);
        await(() -> email.getVisibility() == View.VISIBLE);
        EditText address = view.findViewById(R.id.et_email_content);
        address.setText("player@");
        view.findViewById(R.id.btn_email_verification).performClick();
        assertTrue(alertShows(string(R.string.text_email_format_error)));
        tick();
        address.setText("player@example.com");
        view.findViewById(R.id.btn_email_verification).performClick();
        await(() -> alertShows(string(R.string.text_please_receive_email)));
        // Cleared first so that the null check proves confirming the email alert sends no
        // callback.
        result.info = null;
        confirmAlert();
        assertNull(result.info);

        sdk.accountVerification(game, result);
        await(() -> result.info != null);
        assertEquals(1, result.info.getMobileValidation());
        // Sending the mail doesn't verify the address: mobile is 1 and email is still 0.
        assertEquals(0, result.info.getEmailValidation());

        // the player opens the mail's link: the address is verified and shown locked
        assertTrue(backend.confirmEmail(member, "player@example.com"));
        result.info = null;
        sdk.accountVerification(game, result);
        await(() -> result.info != null);
        assertEquals(1, result.info.getEmailValidation());
        tick();
        view = dialog(center, R.id.btn_member_verification, "member_verification").getView();
        ((Spinner) view.findViewById(R.id.spn_verification_option)).setSelection(2);
        Button emailDone = view.findViewById(R.id.btn_email_verification);
        // The locked state appears only after the status loads, so the button text is awaited.
        await(() -> string(R.string.text_member_verification_done).equals(emailDone.getText().toString()));
        assertEquals("player@example.com", ((EditText) view.findViewById(R.id.et_email_content)).getText().toString());
        assertFalse(emailDone.isClickable());
    }

    @Test
    public void deleteAccountWarnsAsksTheKeywordAndDeletes() throws Exception {
        logIn("wecan");
        MemberCenterActivity center = openMemberCenter();
        DialogFragment fragment = dialog(center, R.id.btn_delete_account, "delete_account");
        View view = fragment.getView();
        TextView content = view.findViewById(R.id.tv_content);
        assertEquals(string(R.string.delete_account_warning_content), content.getText().toString());
        // The first stage shows the warning text only, with the keyword field hidden.
        assertEquals(View.GONE, view.findViewById(R.id.et_verify).getVisibility());
        // cancel closes the dialog and reports nothing
        view.findViewById(R.id.btn_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(center.getSupportFragmentManager().findFragmentByTag("delete_account"));
        assertNull(result.info);

        tick();
        view = dialog(center, R.id.btn_delete_account, "delete_account").getView();
        // "Understand" moves to the second stage: new text, the understand button hidden and the
        // keyword field shown.
        view.findViewById(R.id.btn_delete_account_understand).performClick();
        assertEquals(string(R.string.delete_account_second_warning_content), ((TextView) view.findViewById(R.id.tv_content)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.btn_delete_account_understand).getVisibility());
        EditText keyword = view.findViewById(R.id.et_verify);
        Button confirm = view.findViewById(R.id.btn_delete_account_confirm);
        assertEquals(View.VISIBLE, keyword.getVisibility());
        // Confirm is enabled once any text is entered, but a wrong keyword only raises an alert
        // and sends no request.
        assertFalse(confirm.isEnabled());
        keyword.setText("delete");
        assertTrue(confirm.isEnabled());
        tick();
        confirm.performClick();
        assertTrue(alertShows(string(R.string.delete_account_verify_error)));
        assertTrue(backend.getRequests("/supersdk/Member/deleteAccount").isEmpty());

        // The correct keyword comes from resources, so the test follows the app's language.
        keyword.setText(string(R.string.delete_account_verify_keyword));
        tick();
        confirm.performClick();
        View successConfirm = view.findViewById(R.id.btn_success_confirm);
        // The success stage is awaited because the deletion request completes asynchronously.
        await(() -> successConfirm.getVisibility() == View.VISIBLE);
        Map<String, String> request = backend.getRequests("/supersdk/Member/deleteAccount").get(0);
        assertEquals(member, request.get("account"));
        assertEquals("sid-7", request.get("sid"));
        assertEquals(string(R.string.delete_account_success_title), ((TextView) view.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.btn_cancel).getVisibility());
        // No callback arrives until the player confirms the success stage; that click reports
        // Logout and finishes the center.
        assertNull(result.info);
        tick();
        successConfirm.performClick();
        assertEquals("Logout", result.info.getCallbackType());
        assertTrue(center.isFinishing());

        // the account no longer exists at the back end
        logIn("wecan");
        result.error = null;
        sdk.accountVerification(game, result);
        await(() -> result.error != null);
        assertEquals("101", result.error.getErrorCode());
    }

    @Test
    public void openDialogsComeBackWorkingAfterTheScreenIsRecreated() throws Exception {
        logIn("wecan");
        sdk.showMemberCenter(game, result);
        ActivityController<MemberCenterActivity> controller =
                Robolectric.buildActivity(MemberCenterActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        // a rotation while the verification dialog shows; back still closes it
        dialog(controller.get(), R.id.btn_member_verification, "member_verification");
        // recreate simulates a configuration change; the dialog is found again by its tag in the
        // new activity's fragment manager.
        controller.recreate();
        ShadowLooper.idleMainLooper();
        DialogFragment verification = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("member_verification");
        // A back press on the restored dialog must still dismiss it.
        verification.getDialog().onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(controller.get().getSupportFragmentManager().findFragmentByTag("member_verification"));

        // a rotation while the deletion dialog shows; it still deletes this member and logs out
        tick();
        dialog(controller.get(), R.id.btn_delete_account, "delete_account");
        controller.recreate();
        ShadowLooper.idleMainLooper();
        // After recreation, the view is taken from the restored fragment, not from the one opened
        // before.
        View view = ((DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("delete_account")).getView();
        view.findViewById(R.id.btn_delete_account_understand).performClick();
        ((EditText) view.findViewById(R.id.et_verify)).setText(string(R.string.delete_account_verify_keyword));
        tick();
        view.findViewById(R.id.btn_delete_account_confirm).performClick();
        await(() -> view.findViewById(R.id.btn_success_confirm).getVisibility() == View.VISIBLE);
        List<Map<String, String>> requests = backend.getRequests("/supersdk/Member/deleteAccount");
        // The back end is shared by every test, so the last deleteAccount request is the one this
        // test sent.
        assertEquals(member, requests.get(requests.size() - 1).get("account"));
        assertEquals("sid-7", requests.get(requests.size() - 1).get("sid"));
        tick();
        view.findViewById(R.id.btn_success_confirm).performClick();
        assertEquals("Logout", result.info.getCallbackType());
        // controller.get() returns the recreated activity, which is the one expected to finish.
        assertTrue(controller.get().isFinishing());
    }
}

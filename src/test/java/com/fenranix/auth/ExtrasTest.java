package com.fenranix.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.TextView;

import com.facebook.internal.FacebookInitProvider;
import com.facebook.internal.NativeProtocol;
import com.fenranix.auth.activity.AnnouncementActivity;
import com.fenranix.auth.activity.FacebookSharing;
import com.fenranix.auth.activity.ImageSharing;
import com.fenranix.auth.activity.QuestionnaireActivity;
import com.fenranix.auth.backend.FenranixBackend;
import com.fenranix.auth.listener.OnRewardedAdLoadListener;
import com.fenranix.auth.listener.OnRewardedAdShowListener;
import com.fenranix.auth.listener.SuperSDKCallback;
import com.fenranix.auth.model.RewardedAdModel;
import com.fenranix.auth.model.callback.ErrorInfo;
import com.fenranix.auth.model.callback.Info;
import com.fenranix.auth.utils.SharedPreferencesUtils;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdCallback;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.google.android.gms.ads.rewarded.ServerSideVerificationOptions;
import com.google.firebase.provider.FirebaseInitProvider;

import net.garrimex.HelpDesk;
import net.garrimex.config.LoginConfig;
import net.garrimex.server.HelpDeskServer;
import net.garrimex.session.UserSession;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * [extras] as a game drives them: announcements, questionnaire, Facebook link and image sharing,
 * rewarded ads, against the back-end stand-in. The test plays Facebook (the share result) and
 * Google's ad service (ShadowRewardedAd).
 */
@RunWith(RobolectricTestRunner.class)
public class ExtrasTest {
    /**
     * The back end and the SDK are given the same key.
     */
    private static final String GAME_KEY = "key-300";
    /**
     * There is one back end for the whole class, started before the first test and stopped after
     * the last.
     */
    private static FenranixBackend backend;

    private Activity game;
    private SuperSDKManager sdk;
    private final Result result = new Result();

    /**
     * This holds the last success and the last failure. Tests clear a field before the next call
     * so an assert sees only the new outcome.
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

    /** Google's ad service: every ad loads, and showing it rewards the player and closes. */
    @Implements(RewardedAd.class)
    public static class ShadowRewardedAd {
        static ServerSideVerificationOptions options;

        @Implementation
        protected void __constructor__(Context context, String adUnitId) {
        }

        @Implementation
        protected void loadAd(AdRequest request, RewardedAdLoadCallback callback) {
            // The load answers inside the call, so the test can read the model right after
            // rewardedAdLoad without waiting.
            callback.onRewardedAdLoaded();
        }

        @Implementation
        protected void setServerSideVerificationOptions(ServerSideVerificationOptions verificationOptions) {
            // The options are kept so the test can check that the SDK set verification options
            // before showing.
            options = verificationOptions;
        }

        @Implementation
        protected void show(Activity activity, RewardedAdCallback callback) {
            callback.onRewardedAdOpened();
            callback.onUserEarnedReward(RewardItem.DEFAULT_REWARD);
            callback.onRewardedAdClosed();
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
        // SuperSDKManager is a singleton. Clearing its instance field gives each test a fresh
        // manager bound to that test's game activity.
        Field field = SuperSDKManager.class.getDeclaredField("instance");
        field.setAccessible(true);
        field.set(null, null);
        // Firebase's init provider is set up before initialize, as the app's start would do.
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.fenranix.auth.firebaseinitprovider");
        game = Robolectric.buildActivity(Activity.class).setup().get();
        sdk = SuperSDKManager.instance(game);
        sdk.initialize(SuperSDKManager.Orientation.PORTRAIT, "g300", GAME_KEY, SuperSDKManager.SuperSdkLanguage.EN);
        // Runs what initialize posted to the main looper, moving looper time on by 2 s.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
    }

    private void logIn() {
        // These are the preferences the SDK reads as a logged-in member: login type, account
        // 100123, sid and session. Without them, calls fail with uninitialization.
        SharedPreferencesUtils prefs = new SharedPreferencesUtils(RuntimeEnvironment.getApplication());
        prefs.setLoginType("wecan");
        prefs.setDecryptAccount("100123");
        prefs.setSid("sid-9");
        prefs.setSession("session-9");
    }

    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls up to 500 times at 20 ms, about 10 s. Each round runs the main looper so callbacks
        // posted from background threads get delivered.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue("timed out", done.getAsBoolean());
    }

    /** Lets SuperSDKManager's 1 s guard against a repeated call pass. */
    private static void tick() {
        // 1100 ms is a little over the 1 s guard, so the next call is not dropped as a repeat.
        ShadowLooper.idleMainLooper(1100, TimeUnit.MILLISECONDS);
    }

    private static String string(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private Intent started(Class<?> screen) {
        // Each call takes the next started intent, in order, and consumes it.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void announcementShowsTheBackEndsListAndReportsItsClose() throws Exception {
        sdk.showAnnouncement(game, result);
        // The screen is built from the intent the SDK started, as Android would do.
        AnnouncementActivity screen = Robolectric.buildActivity(AnnouncementActivity.class, started(AnnouncementActivity.class)).setup().get();
        TextView content = screen.findViewById(R.id.tv_content);
        // The content arrives from the back end asynchronously, so the test waits for it.
        await(() -> content.getText().toString().contains("Welcome"));
        assertTrue(content.getText().toString().contains("Server maintenance on Monday 10:00."));
        // No callback comes until the player closes the screen.
        assertNull(result.info);
        screen.findViewById(R.id.img_close).performClick();
        assertEquals("Announcement", result.info.getCallbackType());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void questionnaireNeedsSidAndSessionAndReportsQuestionnaire() throws Exception {
        sdk.showQuestionnaire(game, "c7", result);
        // Without sid and session, the call fails at once with -1 and starts no screen.
        assertEquals("-1", result.error.getErrorCode());
        assertEquals(string(R.string.uninitialization), result.error.getErrorMessage());
        assertNull(shadowOf(game).getNextStartedActivity());

        // tick keeps the second call from being dropped as a repeat within 1 s.
        tick();
        logIn();
        sdk.showQuestionnaire(game, "c7", result);
        Intent intent = started(QuestionnaireActivity.class);
        assertEquals("c7", intent.getStringExtra("cid"));
        QuestionnaireActivity screen = Robolectric.buildActivity(QuestionnaireActivity.class, intent).setup().get();
        String url = shadowOf((android.webkit.WebView) screen.findViewById(R.id.web_view)).getLastLoadedUrl();
        // The URL carries the cid and the logged-in account as query parameters.
        assertTrue(url, url.startsWith(string(R.string.questionnaire_url)) && url.contains("cid=c7") && url.contains("account=100123"));
        // the page the web view loads, from the back end
        String page = new String(new java.net.URL(url).openStream().readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        assertTrue(page, page.contains("Questionnaire c7") && page.contains("Game g300, member 100123"));
        // The first request the back end saw on the page path carries the cid.
        assertEquals("c7", backend.getRequests("/supersdk/Questionnaire/page").get(0).get("cid"));
        screen.findViewById(R.id.img_close).performClick();
        assertEquals("Questionnaire", result.info.getCallbackType());
    }

    /** Facebook's screen answers the share request the screen started: shared, or cancelled. */
    private static void facebookAnswers(Activity screen, boolean shared) {
        ShadowActivity.IntentForResult request = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals("com.facebook.FacebookActivity", request.intent.getComponent().getClassName());
        Bundle results = new Bundle();
        // A "cancel" completion gesture marks the share as cancelled; an empty bundle means the
        // share completed.
        if (!shared) results.putString("completionGesture", "cancel");
        shadowOf(screen).receiveResult(request.intent, Activity.RESULT_OK,
                NativeProtocol.createProtocolResultIntent(request.intent, results, null));
    }

    @Test
    public void facebookShareLinkAndShareImage() throws Exception {
        // what Android does for the app: the install-time permission, and Facebook's init provider
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        Robolectric.setupContentProvider(FacebookInitProvider.class, "com.fenranix.auth.FacebookInitProvider");
        // Text that is not a link fails before any screen starts.
        sdk.facebookShareLink(game, "not a link", result);
        assertEquals("-1", result.error.getErrorCode());
        tick();
        // Cleared so the later asserts see only what the next call does.
        result.error = null;
        sdk.facebookShareLink(game, "https://game.example/event", result);
        Intent intent = started(FacebookSharing.class);
        assertEquals("https://game.example/event", intent.getStringExtra("url"));
        FacebookSharing linkScreen = Robolectric.buildActivity(FacebookSharing.class, intent).setup().get();
        facebookAnswers(linkScreen, true);
        assertEquals("FacebookShareLink", result.info.getCallbackType());
        assertTrue(linkScreen.isFinishing());

        tick();
        result.info = null;
        // A null bitmap fails with -1 and starts no screen.
        sdk.shareImage(game, null, result);
        assertEquals("-1", result.error.getErrorCode());
        tick();
        result.error = null;
        sdk.shareImage(game, Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), result);
        ImageSharing imageScreen = Robolectric.buildActivity(ImageSharing.class, started(ImageSharing.class)).setup().get();
        // The screen has taken the bitmap during setup, and the manager keeps none.
        assertNull(sdk.getBitmapToShare());
        facebookAnswers(imageScreen, true);
        assertEquals("ImageShare", result.info.getCallbackType());

        // a share the player cancels fails
        tick();
        result.info = null;
        sdk.facebookShareLink(game, "https://game.example/event", result);
        FacebookSharing cancelled = Robolectric.buildActivity(FacebookSharing.class, started(FacebookSharing.class)).setup().get();
        facebookAnswers(cancelled, false);
        // A cancel gives a failure with the share_cancel message and no success.
        assertNull(result.info);
        assertEquals(string(R.string.share_cancel), result.error.getErrorMessage());
    }

    @Test
    @Config(shadows = ShadowRewardedAd.class, instrumentedPackages = "com.google.android.gms.ads.rewarded")
    public void rewardedAdsInitializeLoadAndShowWithTheAdServersOrder() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        // initializeAd may answer later, hence the await.
        sdk.initializeAd(Collections.singletonList("TEST-DEVICE"), () -> events.add("initialized"));
        await(() -> events.contains("initialized"));

        RewardedAdModel[] loaded = new RewardedAdModel[1];
        tick();
        sdk.rewardedAdLoad("ca-app-pub-3940256099942544/5224354917", new OnRewardedAdLoadListener() {
            @Override
            public void onAdLoaded(RewardedAdModel model) {
                loaded[0] = model;
            }

            @Override
            public void onAdFailedToLoad(String message) {
                events.add("load failed " + message);
            }
        });
        // The model is already set, because the load answered within the call.
        assertEquals("ca-app-pub-3940256099942544/5224354917", loaded[0].getAdUnitId());

        OnRewardedAdShowListener show = new OnRewardedAdShowListener() {
            @Override
            public void onUserEarnedReward(String orderId) {
                events.add("reward " + orderId);
            }

            @Override
            public void onAdDismissed() {
                events.add("dismissed");
            }

            @Override
            public void onAdFailedToShow(String message) {
                events.add("failed " + message);
            }
        };
        tick();
        sdk.rewardedAdShow(game, loaded[0], show);
        // Showing without a login fails at once with uninitialization, and no ad opens.
        assertEquals("failed " + string(R.string.uninitialization), events.get(events.size() - 1));

        tick();
        logIn();
        sdk.rewardedAdShow(game, loaded[0], show);
        await(() -> events.contains("dismissed"));
        // The events end with the reward and then dismissed. The reward carries the order id from
        // the back end, which starts with "AD".
        String reward = events.get(events.size() - 2);
        assertTrue(reward, reward.startsWith("reward AD"));
        // The order request names the logged-in account.
        assertEquals("100123", backend.getRequests("/ad/rewarded/order").get(0).get("account"));
        // The SDK set server-side verification options before showing.
        assertNotNull(ShadowRewardedAd.options);
    }

    @Test
    @Config(shadows = ShadowRewardedAd.class, instrumentedPackages = "com.google.android.gms.ads.rewarded")
    public void oneSecondGuardDropsOnlyARepeatOfTheSameCall() throws Exception {
        List<String> events = Collections.synchronizedList(new ArrayList<>());
        OnRewardedAdLoadListener load = new OnRewardedAdLoadListener() {
            @Override
            public void onAdLoaded(RewardedAdModel model) {
                events.add("loaded");
            }

            @Override
            public void onAdFailedToLoad(String message) {
                events.add("load failed");
            }
        };
        // the game's calls in a row: each answers once, a repeated load within 1 s is dropped
        sdk.showQuestionnaire(game, "c7", result);
        sdk.rewardedAdLoad("ca-app-pub-3940256099942544/5224354917", load);
        sdk.rewardedAdLoad("ca-app-pub-3940256099942544/5224354917", load);
        Result unread = new Result();
        sdk.getUnreadMessage(game, unread);
        assertEquals(string(R.string.uninitialization), result.error.getErrorMessage());
        // A single "loaded" shows that the second load got no answer at all, not even a failure.
        assertEquals(Collections.singletonList("loaded"), events);
        assertEquals(string(R.string.uninitialization), unread.error.getErrorMessage());
    }

    @Test
    public void unreadMessageCountNeedsSidAndSessionAndComesFromTheHelpDesk() throws Exception {
        sdk.getUnreadMessage(game, result);
        assertEquals(string(R.string.uninitialization), result.error.getErrorMessage());

        // The help desk's own server, stopped in finally so later tests do not find it still
        // running.
        HelpDeskServer helpDesk = HelpDesk.server(game);
        try {
            // Five unread messages for the member account that logs in below.
            helpDesk.setUnreadCount("100123", 5);
            logIn();
            // as every login does: the member account is the help-desk user
            UserSession.sessionId = "";
            sdk.getGarriMexManager().login(new LoginConfig.Builder().setUserId("100123").build());
            // Login is asynchronous; the session id appears once the help desk answers.
            await(() -> !UserSession.sessionId.isEmpty());
            // tick lets the 1 s guard pass since the first getUnreadMessage.
            tick();
            sdk.getUnreadMessage(game, result);
            await(() -> result.info != null);
            assertEquals(5, result.info.getUnreadMessageCount());
        } finally {
            helpDesk.stop();
        }
    }
}

package com.cydelor.challenge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.cydelor.challenge.base.ActivityManager;
import com.cydelor.challenge.base.BaseActivityInfo;
import com.cydelor.challenge.manager.UserManager;
import com.cydelor.challenge.server.ChallengeAPIService;
import com.cydelor.challenge.server.ChallengeRetrofitManager;
import com.cydelor.challenge.server.model.ChallengeInitResult;
import com.cydelor.challenge.server.model.MatchUser;
import com.cydelor.challenge.utils.ChallengeConfig;
import com.cydelor.common.push.pushCore.FireBaseMessagingData;
import com.cydelor.login.UserInfo;
import com.melnetor.selfie.LoginActivity;
import com.melnetor.selfie.route.Router;
import com.melnetor.util.ClickUtil;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import retrofit2.Call;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** What the challenge screen tests share: a first start's state, the app's own sign-in, time. */
public final class Screens {
    private static final String[] PREFS = {"user_manager", "challenge_config", "ufoto_challenge",
            "third_party_signin", "chat_messages"};

    private Screens() {
    }

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Signed out, nothing shown, counted or kept yet; singletons forget the last test's app and
     * the push listeners of its screens (a test's screens are not stopped).
     */
    public static void reset() throws Exception {
        Field listeners = FireBaseMessagingData.class.getDeclaredField("LISTENERS");
        listeners.setAccessible(true);
        ((List<?>) listeners.get(null)).clear();
        setStatic(UserManager.class, "sInstance", null);
        setStatic(ChallengeConfig.class, "mSharedPreferences", null);
        setStatic(ClickUtil.class, "sLastClickTime", 0L);
        for (String name : PREFS) {
            app().getSharedPreferences(name, 0).edit().clear().commit();
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The intent a route starts, as the screens' callers start it. */
    public static Intent route(String key) {
        Router.getInstance().build(key).exec(app());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The intent ActivityManager starts a challenge screen with, as the screens' callers start it. */
    public static Intent started(Class<?> screen, BaseActivityInfo info) {
        ActivityManager.startActivity(app(), screen, info);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /**
     * Signs in through the login screen as the seeded user uid, whose Google identity is
     * "seed-uid"; an unseeded uid signs a new user in.
     */
    public static UserInfo signIn(Intent loginIntent, String uid) throws Exception {
        app().getSharedPreferences("third_party_signin", 0).edit().putString("google", "seed-" + uid).commit();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, loginIntent).setup().get();
        login.findViewById(com.melnetor.selfie.R.id.ll_logingmail).performClick();
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        return UserManager.getInstance().getMyAccount();
    }

    public static UserInfo signIn(String uid) throws Exception {
        return signIn(new Intent(app(), LoginActivity.class), uid);
    }

    /** The login screen the caller opened for a result: signs in there and hands the result back. */
    public static UserInfo signInFrom(Activity caller, String uid) throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(LoginActivity.class.getName(), started.intent.getComponent().getClassName());
        UserInfo me = signIn(started.intent, uid);
        shadowOf(caller).receiveResult(started.intent, Activity.RESULT_OK, null);
        return me;
    }

    /** Runs the app (server answers, delayed posts) until done, giving up after about 10 s of real time. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
            Thread.sleep(10);
        }
        assertTrue("not done in time", done.getAsBoolean());
    }

    /** The app's own client of the challenge server, to look at what the server holds. */
    public static ChallengeAPIService api() {
        return ChallengeRetrofitManager.getInstance().create(ChallengeAPIService.class);
    }

    /** The signed-in user's quotas as the server counts them. */
    public static ChallengeInitResult quotas() {
        UserInfo me = UserManager.getInstance().getMyAccount();
        return body(api().initData(me.uid, UserManager.sign("/snsActApi/likeStat"))).data;
    }

    /** Whether the server still offers other to the signed-in user (first page): not once rated. */
    public static boolean offered(String other) {
        UserInfo me = UserManager.getInstance().getMyAccount();
        for (MatchUser u : body(api().getRecommend(me.uid, 1, 10, null, null, UserManager.sign("/snsActApi/recommend"))).data) {
            if (u.uid.equals(other)) {
                return true;
            }
        }
        return false;
    }

    /** The signed-in user likes other (not through a screen); the server's code. */
    public static int like(String other) {
        UserInfo me = UserManager.getInstance().getMyAccount();
        return body(api().like(1, other, me.uid, UserManager.sign("/snsActApi/like"))).code;
    }

    public static <T> T body(Call<T> call) {
        try {
            return call.execute().body();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    /** Taps a button of the shown dialog (R.id.tv_dialog_right = OK, tv_dialog_left = cancel). */
    public static void tap(int id) {
        dialog().findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }
}

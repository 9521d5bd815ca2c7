package com.melnetor.beautycontest;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melnetor.beautycontest.v2model.ApiManagerV2;
import com.melnetor.beautycontest.v2model.infos.DetailWorkInfo;
import com.melnetor.beautycontest.v2model.infos.PersonalWorkInfo;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.net.URL;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

import server.LocalServer;
import server.SelfieServer;

/**
 * The contest screens against the replacement server (seed: data/contest: campaign 2 is current,
 * its works 2 (Mia, 9001), 3 and 5 (Leo, 9002), 4 (Ana, 9003); Mia also has work 1 in campaign 1).
 */
abstract class ContestScreenTest {
    protected SelfieServer server;

    /** Signed out at the start, whatever an earlier test left signed in. */
    @Before
    public void startServer() throws Exception {
        server = LocalServer.start();
        forgetTheUser();
    }

    @After
    public void stopServer() throws Exception {
        LocalServer.stop(server);
        forgetTheUser();
    }

    private static void forgetTheUser() throws Exception {
        Field instance = UserManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /** As if the login had given this seeded user the token (the server's tokens are its own). */
    @SuppressWarnings("unchecked")
    protected void signIn(String uid, String token, String name) throws Exception {
        Field tokens = SelfieServer.class.getDeclaredField("tokens");
        tokens.setAccessible(true);
        ((java.util.Map<String, String>) tokens.get(server)).put(uid, token);
        UserInfo user = new UserInfo();
        user.uid = uid;
        user.token = token;
        user.userName = name;
        UserManager.getInstance().updateMyAccount(user);
    }

    /** Runs the main looper (layout, animations, posted answers) for ms of its clock. */
    protected static void run(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Fire-and-forget requests: asks again until the server shows them. */
    protected static void eventually(Callable<Boolean> check) throws Exception {
        for (int i = 0; i < 500 && !check.call(); i++) {
            Thread.sleep(20);
        }
        assertTrue(check.call());
    }

    private static <T> T get(String call, Type type) throws Exception {
        URL url = new URL(System.getProperty("selfie.server").replaceAll("/$", "") + "/contestApi/" + call);
        try (InputStreamReader in = new InputStreamReader(url.openStream(), "UTF-8")) {
            ApiManagerV2.Result<T> result = new Gson().fromJson(in, type);
            return result.data;
        }
    }

    /** The current campaign's ranks as the server has them now. */
    protected static List<DetailWorkInfo> ranks() throws Exception {
        return get("rankList", new TypeToken<ApiManagerV2.Result<List<DetailWorkInfo>>>() {
        }.getType());
    }

    /** The current campaign's works the server deals this voter now. */
    protected static List<DetailWorkInfo> deck(String uid) throws Exception {
        return get("voteList?uid=" + uid, new TypeToken<ApiManagerV2.Result<List<DetailWorkInfo>>>() {
        }.getType());
    }

    protected static DetailWorkInfo rankedWork(int pid) throws Exception {
        for (DetailWorkInfo work : ranks()) {
            if (work.getPid() == pid) {
                return work;
            }
        }
        return null;
    }

    /** Someone's works as anyone sees them (page 1). */
    protected static PersonalWorkInfo works(String uid) throws Exception {
        return get("personalWorks?page=1&pageSize=10&uid=" + uid, new TypeToken<ApiManagerV2.Result<PersonalWorkInfo>>() {
        }.getType());
    }
}

/*
 * Signs in on the login screen under Robolectric against a local replacement server started anew
 * for each test, and checks the spans in the bottom text that link to the server's terms pages.
 * setUp zeroes ClickUtil's static last-click time so an earlier test's click cannot throttle this
 * one. tearDown stops the server and drops UserManager's static instance so the next test begins
 * with no account in memory. Asynchronous work, such as the activity finishing after the server
 * answers or a Retrofit callback filling an AtomicReference, is waited for with LocalServer.await
 * on a condition.
 */
package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.webkit.WebView;
import android.widget.TextView;

import com.cydelor.challenge.manager.UserManager;
import com.cydelor.login.UserInfo;
import com.melnetor.login.LoginManager;
import com.melnetor.point.PointManager;
import com.melnetor.point.resp.PointImplResponse;
import com.cydelor.challenge.Screens;
import com.melnetor.selfie.setting.SettingWebActivity;
import com.melnetor.util.ClickUtil;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import server.LocalServer;
import server.SelfieServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private SelfieServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // The Facebook button's 3 s throttle keeps the time of an earlier test's click.
        Field last = ClickUtil.class.getDeclaredField("sLastClickTime");
        // getDeclaredField finds the field whatever its access, and setAccessible lets reflection
        // write it if it is not public; the null target works because the field is static.
        last.setAccessible(true);
        last.set(null, 0L);
    }

    @After
    public void tearDown() throws Exception {
        LocalServer.stop(server);
        // Runs after the server stops, so an account signed in by this test never reaches the next
        // one.
        newProcess();
    }

    /** Forgets the account held in memory, as a new start of the app does. */
    private static void newProcess() throws Exception {
        Field instance = UserManager.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // Only clears the static reference; anything the app stored in preferences or files stays,
        // which the first test relies on.
        instance.set(null, null);
    }

    @Test
    public void facebookLoginGetsATokenTheServersOtherServicesAccept() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        activity.findViewById(R.id.ll_loginfacebook).performClick();
        // Sign-in goes through the server, so the screen finishes only after the answer arrives.
        LocalServer.await(activity::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        UserInfo user = LoginManager.getIntance().getUserInfo(activity);
        assertNotNull(user.token);
        // With the in-memory account dropped, the token read on the next line must come from what
        // the login stored, not from the singleton.
        newProcess();
        assertEquals(user.token, LoginManager.getIntance().getUserInfo(activity).token);

        AtomicReference<Response<PointImplResponse.PersonalPointInfoResponse>> answer = new AtomicReference<>();
        // The token is sent to the points service on the same server, so a success shows that the
        // token from sign-in is accepted there too.
        PointManager.getInstance().getPersonalPointInfo(user.uid, user.token,
                new Callback<PointImplResponse.PersonalPointInfoResponse>() {
                    @Override
                    public void onResponse(Call<PointImplResponse.PersonalPointInfoResponse> call,
                                           Response<PointImplResponse.PersonalPointInfoResponse> response) {
                        answer.set(response);
                    }

                    @Override
                    public void onFailure(Call<PointImplResponse.PersonalPointInfoResponse> call, Throwable t) {
                    }
                });
        LocalServer.await(() -> answer.get() != null);
        assertTrue(answer.get().body().isConnectSuccessful());
    }

    @Test
    public void signingInAgainWithTheSameIdentityFindsTheSameUser() throws Exception {
        LoginActivity first = Robolectric.buildActivity(LoginActivity.class).setup().get();
        first.findViewById(R.id.ll_logingmail).performClick();
        // The first sign-in has to finish before the second starts, so the two server requests do
        // not overlap.
        LocalServer.await(first::isFinishing);
        UserInfo before = UserManager.getInstance().getMyAccount();

        LoginActivity second = Robolectric.buildActivity(LoginActivity.class).setup().get();
        second.findViewById(R.id.ll_logingmail).performClick();
        LocalServer.await(second::isFinishing);
        UserInfo after = UserManager.getInstance().getMyAccount();

        // Only the uid is compared: the second sign-in with the same ll_logingmail identity has to
        // map to the user the first one created.
        assertEquals(before.uid, after.uid);
    }

    @Test
    public void termsLinkOpensTheServersPageInTheWebScreen() throws Exception {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView bottom = activity.findViewById(R.id.tv_bottom);
        // getSpans over the zero-length range at the label's start returns the spans that cover
        // that offset, and the first one is clicked as a tap would.
        int at = bottom.getText().toString().indexOf(activity.getString(R.string.str_login_privacypolicy_termsofuse));
        ((Spanned) bottom.getText()).getSpans(at, at, LoginActivity.PrivacyPolicyClickTextSpan.class)[0].onClick(bottom);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.about_service), intent.getStringExtra("text"));
        String url = intent.getStringExtra("http");
        // The page URL is built on the running server's base URL, so the web screen loads from
        // loopback.
        assertEquals(server.baseUrl() + "/aboutus/src/Service.html", url);
        // Fetching the URL directly shows the server really serves a terms page at that path.
        try (InputStream in = new URL(url).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>Terms of Use</h1>"));
        }
        SettingWebActivity web = Robolectric.buildActivity(SettingWebActivity.class, intent).setup().get();
        // The shadow WebView records the last URL passed to it, so this checks the web screen
        // loads exactly the URL from the intent.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.wv_setting_web)).getLastLoadedUrl());
    }

    @Test
    @Config(qualifiers = "ar")
    public void theLoginRouteOpensOnAnArabicPhoneWithBothLinks() {
        LoginActivity activity = Robolectric.buildActivity(LoginActivity.class, Screens.route("login")).setup().get();
        TextView bottom = activity.findViewById(R.id.tv_bottom);
        for (int label : new int[]{R.string.str_login_privacypolicy_termsofuse, R.string.str_login_privacypolicy_privacypolicye}) {
            int at = bottom.getText().toString().indexOf(activity.getString(label));
            // The range [at, at + 1) covers the first character of each label, and exactly one
            // span must cover it, so under the Arabic resources both links are still found and do
            // not overlap.
            assertEquals(1, ((Spanned) bottom.getText()).getSpans(at, at + 1, LoginActivity.PrivacyPolicyClickTextSpan.class).length);
        }
    }
}

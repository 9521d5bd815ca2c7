package com.melnetor.selfie;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydelor.ad.AdSdk;
import com.cydelor.ad.SwitchManager;
import com.cydelor.ad.server.ADApiService;
import com.cydelor.ad.server.ADRetrofitManager;
import com.cydelor.ad.utils.CommonUtil;
import com.melnetor.ads.RetrofitAdConfigs;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import server.LocalServer;
import server.SelfieServer;

/** The two start-up calls of MainActivity.onCreate against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class AdStartUpTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SelfieServer server;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
    }

    @After
    public void tearDown() {
        LocalServer.stop(server);
    }

    /**
     * MainActivity's initAdSdk() in a new process (a fresh AdSdk); done once the server's config
     * and switches are in.
     */
    public static void startAds(Context context) throws Exception {
        Field instance = AdSdk.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        AppConfig.getInstance().initAdSdk(context, false);
        LocalServer.await(() -> !CommonUtil.getAdConfigApiCode(context).isEmpty()
                && SwitchManager.isClose(36));
    }

    @Test
    public void initAdSdkCachesTheServersConfigAndStartsTheSdksItUses() throws Exception {
        startAds(context);
        ADApiService api = ADRetrofitManager.getInstance().create(ADApiService.class);
        assertEquals(api.getAdApiCode(context.getPackageName()).execute().body().data,
                CommonUtil.getAdConfigApiCode(context));
        // Google serves enabled slots (328, 329, 330, 356): started once, with the app's key.
        LocalServer.await(() -> !ShadowLog.getLogsForTag("MobileAds").isEmpty());
        assertEquals(1, ShadowLog.getLogsForTag("MobileAds").size());
        assertEquals("initialize ca-app-pub-0000000000000000~0000000000",
                ShadowLog.getLogsForTag("MobileAds").get(0).msg);

        // The next start finds the same api code and takes the cached config (356 waits 3 s and
        // 333 is off there), not the bundled one.
        startAds(context);
        LocalServer.await(() -> AdSdk.getInstance().getmAdConfig() != null);
        assertEquals(3000, AdSdk.getInstance().getADItem(356).waitTime);
        assertTrue(AdSdk.getInstance().isAdOff(333));
    }

    @Test
    public void slotConfigIsFetchedAtMostOnceADay() throws Exception {
        RetrofitAdConfigs configs = RetrofitAdConfigs.getInstance();
        configs.setUseBetaHost(false); // rebuilds its client, on selfie.server now
        String today = "RetrofitAdConfigs" + com.melnetor.util.CommonUtil.getDate();
        // Not asked yet today (AppConfig keeps the first test's preferences for the whole JVM).
        AppConfig.getInstance().setPreferenceBooleanValue(today, false);
        configs.init();
        LocalServer.await(() -> AppConfig.getInstance().getPreferenceBooleanValue(today, false));
        assertFalse(configs.isAdOff(332));

        File slots = new File(server.dataDir(), "ad/slots.json");
        String json = new String(Files.readAllBytes(slots.toPath()), StandardCharsets.UTF_8);
        Files.write(slots.toPath(), json.replace("\"slotId\": 332, \"enable\": true",
                "\"slotId\": 332, \"enable\": false").getBytes(StandardCharsets.UTF_8));
        configs.init(); // same day: not asked again
        Thread.sleep(500);
        assertFalse(configs.isAdOff(332));

        AppConfig.getInstance().setPreferenceBooleanValue(today, false); // as on the next day
        configs.init();
        LocalServer.await(() -> configs.isAdOff(332));
    }
}

/*
 * Tests the ad clients against the local replacement server: the slot on/off config read by
 * RetrofitAdConfigs, the API code the server derives from the slot config, and the turns taken by
 * the app's own native ad creatives. editSlots rewrites ad/slots.json in the server's data
 * directory, so the server's later answers reflect the edit. Asynchronous work is waited on with
 * LocalServer.await.
 */
package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;

import com.cydelor.ad.Ad;
import com.cydelor.ad.AdError;
import com.cydelor.ad.AdListener;
import com.cydelor.ad.nativead.NativeAdUfoto;
import com.cydelor.ad.server.ADApiService;
import com.cydelor.ad.server.ADRetrofitManager;
import com.cydelor.ad.utils.HttpUtil;
import com.melnetor.ads.RetrofitAdConfigs;
import com.melnetor.selfie.AppConfig;
import com.melnetor.util.CommonUtil;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.OkHttpClient;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdServicesTest {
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
     * Asserts that the exact text is present before replacing it, so a change in the data file's
     * spacing fails the test instead of the replace doing nothing.
     */
    private void editSlots(String from, String to) throws Exception {
        File f = new File(server.dataDir(), "ad/slots.json");
        String json = new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
        assertTrue(json.contains(from));
        Files.write(f.toPath(), json.replace(from, to).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    public void slotSwitchesFollowTheServersConfig() throws Exception {
        // Turns slot 332 off and slot 333 on, the reverse of the file's values, so a config that
        // was really fetched can be told apart from the old one.
        editSlots("\"slotId\": 332, \"enable\": true", "\"slotId\": 332, \"enable\": false");
        editSlots("\"slotId\": 333, \"enable\": false", "\"slotId\": 333, \"enable\": true");
        RetrofitAdConfigs configs = RetrofitAdConfigs.getInstance();
        configs.setUseBetaHost(false); // rebuilds its client, on selfie.server now
        // Not asked yet today (AppConfig keeps an earlier test's preferences for the whole JVM).
        AppConfig.getInstance().setPreferenceBooleanValue("RetrofitAdConfigs" + CommonUtil.getDate(), false);
        configs.init();

        // Slot 333 reading as on shows the fetched config has been applied; a slot missing from
        // the config, such as 999, counts as off.
        LocalServer.await(() -> !configs.isAdOff(333));
        assertTrue(configs.isAdOff(332));
        assertTrue(configs.isAdOff(999)); // not in the config
    }

    @Test
    public void apiCodeChangesWithTheSlotConfig() throws Exception {
        ADApiService api = ADRetrofitManager.getInstance().create(ADApiService.class);
        // execute() runs the call synchronously; the same config gives the same code twice, and
        // only the showPeriod change below alters it.
        String code = api.getAdApiCode(context.getPackageName()).execute().body().data;
        assertEquals(code, api.getAdApiCode(context.getPackageName()).execute().body().data);

        editSlots("\"slotId\": 328, \"enable\": true, \"showPeriod\": 600",
                "\"slotId\": 328, \"enable\": true, \"showPeriod\": 900");
        assertNotEquals(code, api.getAdApiCode(context.getPackageName()).execute().body().data);
    }

    @Test
    public void ownAdTakesTurnsByReportedShowsUpToItsCap() throws Exception {
        // own_share has two creatives and maxShows 2; every load reports a show.
        NativeAdUfoto first = load("own_share");
        assertEquals("Just Shot", first.getTitle());
        assertTrue(first.getMainImageUrl().startsWith(server.baseUrl() + "/"));
        Bitmap image = HttpUtil.decodeBitmapHttp(first.getMainImageUrl(), null);
        // The image URL points at the local server and decodes to its 19-pixel-wide picture.
        assertEquals(19, image.getWidth());

        assertEquals("Collage Maker", load("own_share").getTitle());
        assertFalse(load("own_share").isLoaded());
    }

    private NativeAdUfoto load(String key) throws Exception {
        // Holds whichever arrives, an AdError or the loaded Ad; await only needs it to be
        // non-null.
        final AtomicReference<Object> result = new AtomicReference<>();
        NativeAdUfoto ad = new NativeAdUfoto(context, key);
        ad.setAdListener(new AdListener() {
            @Override
            public void onError(AdError error) {
                result.set(error);
            }

            @Override
            public void onLoaded(Ad loaded) {
                result.set(loaded);
            }

            @Override
            public void onShow(Ad shown) {
            }

            @Override
            public void onClicked(Ad clicked) {
            }
        });
        ad.loadAd();
        // Done once the answer came and the show report that follows it has reached the server.
        OkHttpClient client = (OkHttpClient) ADRetrofitManager.getInstance().callFactory();
        LocalServer.await(() -> result.get() != null && client.dispatcher().runningCallsCount() == 0);
        return ad;
    }
}

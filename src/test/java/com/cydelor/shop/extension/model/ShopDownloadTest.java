/*
 * Drives the `ShopResourceManager` download path and the recommend presenter against a
 * `LocalServer`. Package details are fetched through `ApiManager`, and each download reports to a
 * `Recorder` that the test polls until it succeeds or fails. Results are checked on disk, in the
 * manager's status, in the loaders that read installed packages, and in the server's own count of
 * zip downloads. `ResourceUtil` and `FilterFactory` are set up before the manager is built.
 */
package com.cydelor.shop.extension.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.cydelor.assets.TemplateCollageCategory;
import com.cydelor.shop.extension.model.info.ShopResourcePackageV2;
import com.cydelor.shop.extension.model.resp.ShopDetailResourceResponse;
import com.cydelor.shop.extension.presenter.ShopResourceRecommendPresenter;
import com.cydelor.stamp.StampCategory;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.melnetor.base.ResourceDownloadListener;
import com.melnetor.filter.Filter;
import com.melnetor.filter.FilterFactory;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowSystemClock;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import server.LocalServer;
import server.SelfieServer;

/**
 * Shop packages from the replacement server through ShopResourceManager and ResourceUtil as the
 * shop screens call them (packages in stubs/server/data/shop).
 */
@RunWith(RobolectricTestRunner.class)
public class ShopDownloadTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private SelfieServer server;
    private ShopResourceManager manager;

    @Before
    public void setUp() throws Exception {
        server = LocalServer.start();
        // Static helpers must be ready before the manager and the asserts use them.
        ResourceUtil.init(context);
        FilterFactory.init(context);
        manager = new ShopResourceManager(context);
    }

    @After
    public void tearDown() {
        LocalServer.stop(server);
    }

    @Test
    public void downloadedFilterPackageIsInstalledAndListed() throws Exception {
        ShopResourcePackageV2 ocean = detail(401);
        Recorder r = download(ocean);

        assertTrue(r.succeeded);
        // The last progress value is 100.
        assertEquals(100, (int) r.progress.get(r.progress.size() - 1));
        String path = ResourceUtil.getResourceLocalPath(ocean);
        assertEquals(new File(context.getFilesDir(), "filters/ocean").getPath(), path);
        // After unpacking, the downloaded zip is gone and only the folder remains.
        assertFalse(new File(path + ".zip").exists());
        assertEquals(ShopResourceManager.STATUS_DOWNLOADED, manager.getShopResourceStatus(context, ocean));
        // Once installed, the filter list includes the package's "Wave" filter first.
        assertEquals(new Filter(context, path + "/Wave"), FilterFactory.getFilters().get(0));
    }

    @Test
    public void preDownloadedFilterIsMovedIntoPlaceWithoutNetwork() throws Exception {
        ShopResourcePackageV2 retro = detail(402);
        final Recorder temp = new Recorder();
        // The temp download fetches the zip without installing it, so the normal status stays not
        // downloaded.
        manager.downloadTempResourcePackage(retro, false, temp);
        LocalServer.await(() -> temp.done());
        assertEquals(ShopResourceManager.STATUS_DOWNLOADED, manager.getShopTempResourceStatus(retro));
        assertEquals(ShopResourceManager.STATUS_UNDOWNLOAD, manager.getShopResourceStatus(context, retro));
        // A folder left at the target path must be replaced by the move.
        File older = new File(ResourceUtil.getResourceLocalPath(retro), "Old");   // an older copy in the way
        assertTrue(older.mkdirs());

        assertTrue(download(retro).succeeded);
        assertFalse(older.exists());
        assertEquals(ShopResourceManager.STATUS_DOWNLOADED, manager.getShopResourceStatus(context, retro));
        // Only the temp download reached the server: the real one reused the local copy.
        assertEquals(1, downloads(detailJson(402)));
    }

    @Test
    public void secondRequestForTheSameIdAttaches() throws Exception {
        ShopResourcePackageV2 hearts = detail(701);
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        manager.downloadResourcePackage(hearts, false, first);
        // Same package again while the first download is running. Only the second listener hears
        // the outcome.
        manager.downloadResourcePackage(hearts, false, second);
        LocalServer.await(() -> second.done());

        assertTrue(second.succeeded);
        assertFalse(first.done()); // the later caller takes over the callbacks
        // The count comes from the recommend list for category 7 and shows the zip was sent once.
        assertEquals(1, downloads(new JsonParser().parse(ApiManager.getInstance()
                .getShopResourceV2WithStringResponseRecommend(context, 7, 1)).getAsJsonObject()
                .getAsJsonArray("data").get(0)));
        StampCategory cate = new StampCategory(context, ResourceUtil.getResourceLocalPath(hearts));
        // The installed stamp package loads with two stamps.
        assertEquals(2, cate.getStamps().size());
    }

    @Test
    public void cancelledDownloadLeavesNothingAndCanBeRedone() throws Exception {
        ShopResourcePackageV2 strip = detail(901);
        Recorder cancelled = new Recorder();
        // `ensureCancelDownload` now returns true, so the download stops itself.
        cancelled.cancel = true;
        manager.downloadResourcePackage(strip, false, cancelled);
        LocalServer.await(() -> cancelled.done());

        // A stopped download fails with the reason "Cancelled".
        assertEquals("Cancelled", cancelled.failed);
        String path = ResourceUtil.getResourceLocalPath(strip);
        assertFalse(new File(path + ".zip").exists());
        assertEquals(ShopResourceManager.STATUS_UNDOWNLOAD, manager.getShopResourceStatus(context, strip));

        assertTrue(download(strip).succeeded);
        // A retry after cancelling installs normally: the collage template has 3 cells.
        assertEquals(3, TemplateCollageCategory.getTemplate(context, strip.getTitle()).getCellCount());
    }

    @Test
    public void cancelDownloadStopsTheRunningTask() throws Exception {
        ShopResourcePackageV2 ocean = detail(401);
        final List<Runnable> queued = new ArrayList<>();
        // Tasks go into a list instead of running, so `cancelDownload` happens before the task
        // starts.
        ShadowPausedAsyncTask.overrideExecutor(queued::add); // the task starts after the cancel
        Recorder r = new Recorder();
        manager.downloadResourcePackage(ocean, false, r);
        manager.cancelDownload(ocean);
        // Starting the queued task now finds the download already cancelled.
        queued.get(0).run();
        LocalServer.await(() -> r.done());

        assertEquals("Cancelled", r.failed);
        assertEquals(ShopResourceManager.STATUS_UNDOWNLOAD, manager.getShopResourceStatus(context, ocean));
    }

    @Test
    @Config(instrumentedPackages = "com.cydelor.shop.extension.presenter") // its clock follows the test's
    public void recommendedListIsCachedUntilItExpires() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ShopResourceRecommendPresenter presenter = new ShopResourceRecommendPresenter(activity);
        final List<List<ShopResourcePackageV2>> answers = new ArrayList<>();
        presenter.registeListener((com.cydelor.shop.extension.view.IShopViews.IShopResourceRecommendView)
                (packages, category) -> answers.add(packages));

        presenter.requestReources(7);
        assertEquals(701, answers.get(0).get(0).getId());

        // The server stops recommending it: the cached list stands until it is 6 hours old.
        File catalogue = new File(server.dataDir(), "shop/packages.json");
        String json = new String(Files.readAllBytes(catalogue.toPath()), StandardCharsets.UTF_8);
        // Clearing the flag means a fresh server answer would no longer include package 701.
        Files.write(catalogue.toPath(), json.replace("\"recommended\": 1", "\"recommended\": 0").getBytes(StandardCharsets.UTF_8));
        presenter.requestReources(7);
        // Within the cache age, the earlier list is reported again.
        assertEquals(701, answers.get(1).get(0).getId());

        // Seven hours is past the six-hour limit, so the next request refetches.
        ShadowSystemClock.advanceBy(Duration.ofHours(7));
        presenter.requestReources(7);
        // Refetched with nothing recommended, the presenter reports null.
        assertNull(answers.get(2));
    }

    /** How often the server sent the package's zip. */
    private static int downloads(JsonElement pack) {
        return pack.getAsJsonObject().get("downloads").getAsInt();
    }

    private JsonElement detailJson(int id) throws Exception {
        // Reads the detail JSON straight from the server, so its "downloads" count is current.
        try (InputStream in = new URL(server.baseUrl() + "/shop/resource/detail?id=" + id).openStream()) {
            return new JsonParser().parse(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject().get("data");
        }
    }

    private ShopResourcePackageV2 detail(int id) throws Exception {
        final AtomicReference<ShopDetailResourceResponse> answer = new AtomicReference<>();
        // Asynchronous: the await below polls until the response body is set.
        ApiManager.getInstance().getShopDetailReource(id, new Callback<ShopDetailResourceResponse>() {
            @Override
            public void onResponse(Call<ShopDetailResourceResponse> call, Response<ShopDetailResourceResponse> response) {
                answer.set(response.body());
            }

            @Override
            public void onFailure(Call<ShopDetailResourceResponse> call, Throwable t) {
            }
        });
        LocalServer.await(() -> answer.get() != null);
        assertTrue(answer.get().isConnectSuccessful());
        return answer.get().getData();
    }

    private Recorder download(ShopResourcePackageV2 pack) throws Exception {
        final Recorder r = new Recorder();
        manager.downloadResourcePackage(pack, false, r);
        LocalServer.await(() -> r.done());
        return r;
    }

    /**
     * Listener that records each callback. Its state is read by the test thread while downloads
     * run elsewhere.
     */
    private static class Recorder extends ResourceDownloadListener {
        final List<Integer> progress = new ArrayList<>();
        /**
         * Volatile because the download thread reads it.
         */
        volatile boolean cancel;
        boolean succeeded;
        String failed;

        @Override
        public void onDownloading(int percent) {
            progress.add(percent);
        }

        @Override
        public void onDownloadFailed(String reason) {
            failed = reason;
        }

        @Override
        public void onDownloadSucceed() {
            succeeded = true;
        }

        @Override
        public boolean ensureCancelDownload() {
            return cancel;
        }

        /**
         * True after either final callback.
         */
        boolean done() {
            return succeeded || failed != null;
        }
    }
}

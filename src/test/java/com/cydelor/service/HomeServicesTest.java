/*
 * Runs `HomeButtonManager` and `CheckUpdateServer` against a `LocalServer` started fresh for each
 * test. Data is changed between steps by rewriting that server's JSON files. Each reader returns
 * what it has stored right away, often nothing at first, while a background fetch stores the
 * server's answer and tells the listener. Tests therefore poll with `LocalServer.await` until the
 * stored or reported data shows the new answer.
 */
package com.cydelor.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.cydelor.service.contestbutton.ContestButtonInfo;
import com.cydelor.service.homebutton.HomeButtonInfo;
import com.cydelor.service.homebutton.HomeButtonManager;
import com.cydelor.service.update.CheckUpdateInfo;
import com.cydelor.service.update.CheckUpdateServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import server.LocalServer;
import server.SelfieServer;

/** MainActivity's home buttons and update check against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class HomeServicesTest {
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

    private void writeData(String name, String json) throws Exception {
        // Overwrites a file in the server's data folder, which changes its later answers.
        Files.write(new File(server.dataDir(), name).toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    /** Records what the manager tells the home screen. */
    private static class Home implements BaseManager.NewDataUpdateListeren {
        /**
         * Volatile because the background fetch writes it while the test thread polls it.
         */
        volatile List<HomeButtonInfo> shown;
        List<ContestButtonInfo> contest;

        public void updateHomeBtnData(List<HomeButtonInfo> infos) {}
        public void getContestBtnData(List<ContestButtonInfo> infos) {}
        public void updateContestBtnData(List<ContestButtonInfo> infos) { contest = infos; }
        public void getHomeBtnData(List<HomeButtonInfo> infos, boolean allBmp) { shown = infos; }
        public boolean hasDownloadedBmp(String url) { return false; }
        public boolean canClearConfigFile(String id) { return false; }
    }

    private static Home open(HomeButtonManager manager) {
        Home home = new Home();
        manager.setNewDataUpdateListener(home);
        return home;
    }

    @Test
    public void homeButtonsComeFromServerAndStayCachedUntilTheyChange() throws Exception {
        HomeButtonManager first = new HomeButtonManager();
        Home home = open(first);
        // Nothing is cached on first use, so the synchronous read is empty.
        assertTrue(first.getHomeButtonInfoJson(context).isEmpty());
        LocalServer.await(() -> home.shown != null);
        // app versionCode 1: the "993" entry (minVersion 2) is held back
        assertEquals(2, home.shown.size());
        assertEquals("992", home.shown.get(1).mHomeStatus);
        // Image paths in the answer come back as full URLs under the server's base URL.
        assertEquals(server.baseUrl() + "/home/img/bg.png", home.shown.get(1).mThumbUrl);
        assertEquals(server.baseUrl() + "/home/img/contest.png", home.contest.get(0).mThumbUrl);

        writeData("home/buttons.json", "{\"home\": [{\"status\": \"992\", \"destUrl\": \"router@gallery\"}]}");
        HomeButtonManager second = new HomeButtonManager();
        Home next = open(second);
        // Read before the new fetch lands: still the earlier two-button list, so index 1 is the
        // old "router@shop" entry.
        List<HomeButtonInfo> cached = second.getHomeButtonInfoJson(context);
        assertEquals("router@shop", cached.get(1).mDestUrl);
        LocalServer.await(() -> next.shown != null);
        assertEquals("router@gallery", next.shown.get(0).mDestUrl);
        // A manager created afterwards reads the newly cached list without waiting.
        assertEquals("router@gallery", new HomeButtonManager().getHomeButtonInfoJson(context).get(0).mDestUrl);
    }

    @Test
    public void updateIsOfferedOncePerVersionAndOnlyToOlderApps() throws Exception {
        // Nothing is stored before the first check, so the result is null. The fetch then saves
        // under "info".
        assertNull(new CheckUpdateServer(context).getCheckUpdateInfo());
        LocalServer.await(() -> context.getSharedPreferences("check_update", Context.MODE_PRIVATE).contains("info"));
        CheckUpdateServer server2 = new CheckUpdateServer(context);
        CheckUpdateInfo info = server2.getCheckUpdateInfo();
        assertEquals(server.baseUrl() + "/home/img/update_top.png", info.getImgUrl());
        assertTrue(server2.canShowCheckUpdateThisVersion(info));
        // Turning the offer off is saved, so a new instance sees it as already declined.
        server2.setDisableCheckUpdateThisVersion(info);
        assertFalse(new CheckUpdateServer(context).canShowCheckUpdateThisVersion(info));

        // This answer's version is not newer than the app, so once stored the checker returns
        // null.
        writeData("home/update.json", "{\"versionCode\": 1}");
        context.getSharedPreferences("check_update", Context.MODE_PRIVATE).edit().remove("info").commit();
        // The answer to the check above may land after the removal: wait for one of versionCode 1.
        LocalServer.await(() -> new CheckUpdateServer(context).getCheckUpdateInfo() == null
                && context.getSharedPreferences("check_update", Context.MODE_PRIVATE).contains("info"));
    }
}

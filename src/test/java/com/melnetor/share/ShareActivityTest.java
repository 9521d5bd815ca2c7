/*
 * Drives the share screen the way its callers start it, using a real JPEG written to the cache
 * directory. The tests check the result it hands back, the recommend button, the overlay share
 * items and the one-time scroll hint. VIP ads is switched on in setUp to keep ad requests out.
 * tearDown puts back the shared singletons (the VIP flag, FROM_TYPE and the Remote Config
 * defaults) because they keep their state across tests. Every test opens a new activity through
 * start, which passes the photo both as the data Uri and as a path extra.
 */
package com.melnetor.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.cydelor.share.ui.widget.ShareOverlayView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.melnetor.selfie.AppConfig;
import com.melnetor.selfie.R;
import com.melnetor.selfie.SweetSelfieProActivity;
import com.melnetor.util.CommonUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private File photo;

    @Before
    public void setUp() throws Exception {
        AppConfig.getInstance().setVipAds(true);   // no ad requests
        photo = new File(app.getCacheDir(), "shot.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A blank 60×80 bitmap saved at JPEG quality 90 gives the activity a file it can
            // decode. Its content does not matter.
            Bitmap.createBitmap(60, 80, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    @After
    public void tearDown() {
        // AppConfig keeps its preferences across tests.
        AppConfig.getInstance().setVipAds(false);
        // Puts FROM_TYPE back to -1 so the next test starts from the same value.
        AppConfig.getInstance().setPreferenceValue(AppConfig.FROM_TYPE, -1);
        // Empty defaults remove the recommend link that the remote-config test sets.
        FirebaseRemoteConfig.getInstance().setDefaults(new HashMap<String, Object>());
    }

    /** As PreEditorViewNewMode starts it: data Uri, shareImagePath, and the gallery flag for gallery photos. */
    private ShareActivity start(String key, int value) {
        Intent intent = new Intent(app, ShareActivity.class).setData(Uri.fromFile(photo))
                .putExtra("shareImagePath", photo.getPath());
        // A null key gives a start with no caller extra, which the tests treat as the camera
        // caller.
        if (key != null) {
            intent.putExtra(key, value);
        }
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void continueFinishesWithTheNextPageOfEachCaller() {
        // Each row holds a caller's extra key, the value it passes, and the AppConfig type
        // expected after continue is clicked. The null row is the start with no caller extra.
        Object[][] callers = {
                {"shareActivityCallFromGallery", 2, ShareActivity.TO_GALLERACTIVITY},
                {"shareActivityCallFromCollage", 3, ShareActivity.TO_COLLAGEACTIVITY},
                {"shareActivityCallFromBrowseimage", 5, ShareActivity.TO_EDITORACTIVITY},
                {"share_from_activity", 6, ShareActivity.TO_MAKEUP},
                {null, 0, ShareActivity.TO_CAMERA}};
        for (Object[] c : callers) {
            ShareActivity act = start((String) c[0], (Integer) c[1]);
            act.findViewById(R.id.ll_left).performClick();
            assertTrue(act.isFinishing());
            assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
            // The result names the page to go back to as the string extra "toback".
            assertEquals("com.melnetor.selfie.MainActivity", shadowOf(act).getResultIntent().getStringExtra("toback"));
            // getType reads a singleton value that each row overwrites, so every row is checked
            // right after its own click.
            assertEquals(c[2], AppConfig.getInstance().getType());
        }
    }

    @Test
    public void theRemoteConfigsJustShotLinkBecomesARecommendButtonToItsPage() {
        Map<String, Object> remote = new HashMap<>();
        remote.put("ss_share_recommend_btn_link", "market://details?id=com.cydelor.justshot&referrer=share");
        // No fetch happens in the test, so Remote Config returns these defaults as the values the
        // activity reads.
        FirebaseRemoteConfig.getInstance().setDefaults(remote);
        // The gallery caller is used because the button is hidden there without a link. Its
        // visibility therefore proves the link took effect.
        ShareActivity act = start("shareActivityCallFromGallery", 2); // hidden there without a link
        View recommend = act.findViewById(R.id.ll_right);
        assertTrue(recommend.isShown());
        assertEquals(act.getString(com.melnetor.common.R.string.mainact_str_recommend_justshot),
                ((TextView) act.findViewById(R.id.tv_right)).getText().toString());
        // With the app it points to not installed, the click opens the in-app page tagged
        // "sharepage" instead.
        recommend.performClick(); // JustShot is not installed
        Intent page = shadowOf(act).getNextStartedActivity();
        assertEquals(SweetSelfieProActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("sharepage", page.getStringExtra("from"));
    }

    @Test
    public void backFinishesWithoutAResult() {
        ShareActivity act = start("shareActivityCallFromGallery", 2);
        act.findViewById(R.id.share_back_image).performClick();
        assertTrue(act.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
        assertNull(shadowOf(act).getResultIntent());
    }

    @Test
    public void overlayItemsShareThePhotoOrReturnToTheCaller() {
        ShareActivity act = start(null, 0);
        ShareOverlayView overlay = act.findViewById(R.id.share_overlay_view);
        // The count is read first so the check below compares against +1, whatever earlier tests
        // left behind.
        int shares = CommonUtil.getShareCount();

        // WhatsApp is not installed: the photo goes to the system chooser, and the share is counted.
        tap(overlay, 2);
        Intent chooser = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT. Its stream must be the file Uri
        // that start passed in.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(photo), send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals(shares + 1, CommonUtil.getShareCount());

        // The collage item closes the page with the return type the home screen reads.
        tap(overlay, 4);
        // Idling runs the posted work that finishes the page.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(act.isFinishing());
        assertEquals(ShareActivity.RETURN_TYPE_OPEN_COLLAGE,
                shadowOf(act).getResultIntent().getIntExtra(ShareActivity.KEY_RETURN_TYPE, -1));
    }

    @Test
    public void theSavedTipEndsInTheOneTimeScrollHint() {
        // Only the overlay's message 9 at the end of the "saved" tip runs the hint for a camera caller.
        ShareActivity act = start(null, 0);
        assertEquals(View.GONE, act.findViewById(R.id.share_saved_tip).getVisibility());
        // Right after setup, the saved tip is already gone and isScroll is 1, which shows the
        // one-time hint has run.
        assertEquals(1, app.getSharedPreferences("share_scroll", Context.MODE_PRIVATE).getInt("isScroll", 0));
    }

    /**
     * Binds the given position into a new view holder taken directly from the overlay's adapter
     * and clicks it, so no laid-out row is needed. View type 0 is passed for every position. The
     * adapter is used as a raw type, which is why the unchecked warning is suppressed.
     */
    @SuppressWarnings("unchecked")
    public static void tap(ShareOverlayView overlay, int position) {
        RecyclerView.Adapter adapter = overlay.shareRecyclerItemAdater;
        RecyclerView.ViewHolder holder = adapter.createViewHolder(overlay.mRecyclerViewShareItems, 0);
        adapter.bindViewHolder(holder, position);
        holder.itemView.performClick();
    }
}

/*
 * Tests the gallery screen as a picker. The screen asks the system for an image, the test answers
 * with a content URI backed by a fixed stream, and the editor is then opened on a file copy of
 * that image. The pick helper does the shared start and answer. Each test then checks the editor's
 * start intent and the gallery's own result.
 */
package com.melnetor.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.melnetor.selfie.route.Router;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GalleryActivityTest {
    /**
     * The editor class is named as a string and compared with the started component's class name.
     */
    private static final String EDITOR = "com.melnetor.selfie.editor.advance.EditorActivity";
    private final Application app = RuntimeEnvironment.getApplication();
    private final Uri picked = Uri.parse("content://media/external/images/media/7");

    @Test
    public void shopStickerPickOpensTheEditorOnACopyAndReturnsOkWithoutData() throws Exception {
        // As ShopActivity hands it to its caller for a sticker package.
        Intent start = Router.getInstance().build("gallery")
                .putExtras(new Intent().putExtra("go_to_sticker", true).putExtra("sticker_type", "cute")).getIntent(app);
        GalleryActivity act = pick(start, "photo bytes");

        Intent editor = shadowOf(act).getNextStartedActivity();
        assertEquals(EDITOR, editor.getComponent().getClassName());
        // The editor gets a file path, not the content URI, and that file holds exactly the picked
        // bytes.
        assertEquals("photo bytes", new String(Files.readAllBytes(new File(editor.getData().getPath()).toPath())));
        assertEquals("cute", editor.getStringExtra("sticker_type"));
        assertTrue(editor.getBooleanExtra("go_to_sticker", false));
        // The gallery answers its caller with OK and no data intent, and it is finishing.
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertNull(shadowOf(act).getResultIntent());
        assertTrue(act.isFinishing());
    }

    @Test
    public void fromShareTheEditorAnswersHomesRequest() throws Exception {
        // With fromShare set, the editor is started with FLAG_ACTIVITY_FORWARD_RESULT, so the
        // editor's answer goes to the gallery's caller. The gallery itself sets no result and
        // stays RESULT_CANCELED.
        GalleryActivity act = pick(Router.getInstance().build("gallery").putExtra("fromShare", true).getIntent(app), "x");

        Intent editor = shadowOf(act).getNextStartedActivity();
        assertTrue((editor.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(act).getResultCode());
    }

    private GalleryActivity pick(Intent start, String content) {
        GalleryActivity act = Robolectric.buildActivity(GalleryActivity.class, start).setup().get();
        ShadowActivity.IntentForResult request = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        assertEquals("image/*", request.intent.getType());
        shadowOf(app.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(content.getBytes()));
        shadowOf(act).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(picked));
        return act;
    }
}

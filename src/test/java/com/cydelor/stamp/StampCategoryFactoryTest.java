/*
 * Checks how StampCategoryFactory builds its category list. The bundled pack is read from the
 * app's assets, and a pack unpacked into the files directory, with a config.json naming its
 * images, is listed first. A directory-backed category with no files on disk reports its local
 * stamps as invalid. The factory keeps static state, so it is reset before each test.
 */
package com.cydelor.stamp;

import android.content.Context;
import android.graphics.Bitmap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StampCategoryFactoryTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the factory's static state so each test's getCates call builds the list afresh.
        StampCategoryFactory.reset();
    }

    @Test
    public void bundledPackIsReadFromTheAssets() {
        StampCategory cute = StampCategoryFactory.getCates(context).get(0);
        assertEquals("stamps/cute", cute.mRoot);
        assertEquals(3, cute.getStamps().size());
        assertEquals("cute/heart", cute.getStamps().get(0).toString());
        // createStamp decodes the asset image, and the bundled heart is 48 px wide.
        assertEquals(48, cute.getStamps().get(0).createStamp().getWidth());
        assertTrue(StampCategoryFactory.containsInAssets("party"));
    }

    @Test
    public void downloadedPackComesFirstAndACloudPackNotYetThereHasNoStamps() throws Exception {
        // The stamp_ prefix is dropped for the category name, so this pack is named hearts, as
        // checked below.
        File dir = new File(context.getFilesDir(), ".CandySelfie/stamp_hearts");
        dir.mkdirs();
        // A 20 px wide PNG lets the width check below tell this image apart from the 48 px bundled
        // one.
        Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100,
                new FileOutputStream(new File(dir, "big.png")));
        FileWriter config = new FileWriter(new File(dir, "config.json"));
        config.write("{\"stamps\": [\"big.png\"]}");
        config.close();

        List<StampCategory> cates = StampCategoryFactory.getCates(context);
        // The downloaded hearts pack comes first, followed by the two other categories.
        assertEquals(3, cates.size());
        assertEquals("hearts", cates.get(0).getName());
        assertEquals(20, cates.get(0).getStamps().get(0).createStamp().getWidth());
        // No stamp_remote directory exists, so this category has nothing local to read.
        StampCategory cloud = new StampCategory(context, dir.getParent() + "/stamp_remote");
        assertTrue(cloud.isLocalStampsInvalid());
    }
}

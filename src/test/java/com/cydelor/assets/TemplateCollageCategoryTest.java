/*
 * Checks that a template downloaded into files/new_collage_list/<name>/template.json is found and
 * loaded, and that deleting it removes the folder. Deleting a bundled name leaves it available,
 * and ".." is not accepted as a name.
 */
package com.cydelor.assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

@RunWith(RobolectricTestRunner.class)
public class TemplateCollageCategoryTest {
    private final Context ctx = RuntimeEnvironment.getApplication();

    @Test
    public void downloadedTemplateIsFoundUntilDeletedWhileBundledStays() throws Exception {
        File folder = new File(ctx.getFilesDir(), "new_collage_list/strip_3");
        folder.mkdirs();
        try (FileWriter w = new FileWriter(new File(folder, "template.json"))) {
            // Three cells, matching the count getCellCountFromTitle derives from the title
            // "strip_3".
            w.write("{\"cells\":[[0,0,0.333,1],[0.333,0,0.667,1],[0.667,0,1,1]]}");
        }
        assertTrue(TemplateCollageCategory.isResourceExist(ctx, "strip_3"));
        assertEquals(TemplateCollageCategory.getCellCountFromTitle("strip_3"),
                TemplateCollageCategory.getTemplate(ctx, "strip_3").getCellCount());

        TemplateCollageCategory.deleteResourceExist(ctx, "strip_3");
        // grid_4 has no downloaded folder here, yet the delete call must not make it unavailable.
        TemplateCollageCategory.deleteResourceExist(ctx, "grid_4");

        assertFalse(folder.exists());
        assertFalse(TemplateCollageCategory.isResourceExist(ctx, "strip_3"));
        assertTrue(TemplateCollageCategory.isResourceExist(ctx, "grid_4"));
        // ".." must not resolve to the parent of the template folder.
        assertFalse(TemplateCollageCategory.isResourceExist(ctx, ".."));
    }
}

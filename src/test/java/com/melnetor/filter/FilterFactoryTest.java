/*
 * Tests FilterFactory's catalogue: the bundled categories in order, and a downloaded package that
 * is saved and then read back. setUp nulls the factory's static lists and calls init, so each
 * test, and each second call within a test, starts as a fresh process would.
 */
package com.melnetor.filter;

import android.content.Context;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryTest {
    private Context context;

    @Before
    public void setUp() throws Exception {
        // FilterFactory keeps its lists in static fields: start each test as a fresh process does.
        for (Field f : FilterFactory.class.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !f.getType().isPrimitive()
                    && !f.getName().equals("hideFiltersName")) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        context = RuntimeEnvironment.getApplication();
        FilterFactory.init(context);
    }

    @Test
    public void listsBundledCategoriesAndFilters() {
        List<Filter> filters = FilterFactory.getFilters();
        List<String> paths = new ArrayList<>();
        for (FilterCategory c : FilterFactory.getCategory()) paths.add(c.getPath());
        // Category order is fixed, and "origin" comes first. That is why the first filter in the
        // flat list is "Origin".
        assertEquals("[filters/origin, filters/default, filters/flower, filters/sex, filters/smile, filters/sun, "
                + "filters/multi_expo, filters/particle, filters/bling]", paths.toString());
        assertEquals("Origin", filters.get(0).getEnglishName());
        // The last bundled filter has type 2.
        assertEquals(2, filters.get(filters.size() - 1).getType());
        // contains uses Filter's equality, so a Filter newly built from the same path has to count
        // as equal for this to pass.
        assertTrue(filters.contains(new Filter(context, "filters/particle/Aurora")));
    }

    @Test
    public void downloadedPackageIsReadFromFilesFolder() throws Exception {
        // The package lives under the app's files directory, with a config.json naming its filters
        // and one folder per filter.
        File pack = new File(context.getFilesDir(), "filters/pack");
        new File(pack, "Teal").mkdirs();
        write(new File(pack, "config.json"), "{\"filters\":[\"Teal\"]}");
        write(new File(pack, "Teal/filter.json"), "{\"name\":{\"en\":\"Teal\"},\"type\":0}");
        // What the shop does once the package is unpacked (ResourceUtil.insertLocalResourcePackage).
        FilterFactory.getCategory().add(0, new FilterCategory(context, pack.getAbsolutePath()));
        // save persists the category list. The second setUp then clears the statics and runs init
        // again, so the package has to come back from disk.
        FilterFactory.save();

        // The package was inserted at index 0, so after reloading, its filter "Teal" heads the
        // flat list.
        setUp();
        Filter first = FilterFactory.getFilters().get(0);
        assertEquals("Teal", first.getEnglishName());
        // The shop's preview screen asks for it as "filters/<eventname>".
        assertEquals(first, new FilterCategory(context, "filters/pack").getFilters().get(0));
    }

    /**
     * Writes the text with the platform's default charset and closes the writer.
     */
    private static void write(File file, String text) throws Exception {
        FileWriter w = new FileWriter(file);
        w.write(text);
        w.close();
    }
}

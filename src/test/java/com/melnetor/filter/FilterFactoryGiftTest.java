/*
 * Checks that a locked gift filter requested as the very first FilterFactory call of a process is
 * added to the end of the filter list, with the bundled list still loaded ahead of it. To imitate
 * a new process, the test nulls FilterFactory's static lists before init.
 */
package com.melnetor.filter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FilterFactoryGiftTest {

    @Test
    public void aGiftFilterAsTheFirstCallOfAProcessJoinsTheCatalogue() throws Exception {
        // Only static, non-final, reference-typed fields are nulled, and hideFiltersName is kept.
        // Primitives and finals are left alone.
        for (Field f : FilterFactory.class.getDeclaredFields()) {
            int mod = f.getModifiers();
            if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !f.getType().isPrimitive()
                    && !f.getName().equals("hideFiltersName")) {
                f.setAccessible(true);
                f.set(null, null);
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        FilterFactory.init(context);
        Filter gift = new Filter(context, "filters/locked/new2");
        // The gift filter must be accepted and appended last, while "Origin" still heads the list.
        assertTrue(FilterFactory.getFiltersGift(gift));
        List<Filter> filters = FilterFactory.getFilters();
        assertEquals("Origin", filters.get(0).getEnglishName());
        assertEquals(gift, filters.get(filters.size() - 1));
    }
}

/*
 * Checks ResourceOrder's per-category key lists: newest keys come first, categories are kept
 * apart, and deletions are reflected. Before each test, AppConfig gets the application context.
 */
package com.melnetor.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.melnetor.selfie.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourceOrderTest {

    @Before
    public void setContext() {
        AppConfig.getInstance().appContext = RuntimeEnvironment.getApplication();
    }

    @Test
    public void newestFirstWithoutDuplicatesPerCategory() {
        ResourceOrder.add(4, "a");
        ResourceOrder.add(4, "b");
        // A repeated add is ignored instead of moving a to the front, so the order stays b then a.
        ResourceOrder.add(4, "a");
        ResourceOrder.add(7, "s");

        assertArrayEquals(new String[]{"b", "a"}, ResourceOrder.getSequenceResourceUnique(4));
        assertArrayEquals(new String[]{"s"}, ResourceOrder.getSequenceResourceUnique(7));
    }

    @Test
    public void deletingTheLastKeyLeavesNoOrder() {
        ResourceOrder.add(9, "c");
        ResourceOrder.add(9, "d");
        ResourceOrder.delete(9, "c");
        assertArrayEquals(new String[]{"d"}, ResourceOrder.getSequenceResourceUnique(9));

        ResourceOrder.delete(9, "d");
        // Once its last key is gone, a category yields null rather than an empty array.
        assertNull(ResourceOrder.getSequenceResourceUnique(9));
    }
}

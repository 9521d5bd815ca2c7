/*
 * Shows that `JsonUtils` parsing returns null instead of throwing on bad or mismatched JSON, and
 * builds typed list elements otherwise.
 */
package com.cydelor.common.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.List;

import org.junit.Test;

public class JsonUtilsTest {

    static class Item {
        int slotId;
    }

    @Test
    public void parseObjectGivesNullForMalformedJson() {
        assertNull(JsonUtils.parseObject("{\"slotId\": ", Item.class));
        // An array where an object is expected also gives null.
        assertNull(JsonUtils.parseObject("[1,2]", Item.class));
    }

    @Test
    public void parseListGivesNullForMalformedJson() {
        // An object where a list is expected gives null.
        assertNull(JsonUtils.parseList("{\"slotId\":1}", Item.class));
    }

    @Test
    public void parseListBuildsElementsOfTheGivenClass() {
        List<Item> items = JsonUtils.parseList("[{\"slotId\":7},{\"slotId\":9}]", Item.class);
        assertEquals(9, items.get(1).slotId);
    }
}

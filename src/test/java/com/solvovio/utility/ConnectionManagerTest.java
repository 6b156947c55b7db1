/*
 * Tests ConnectionManager's place cache. getBangla(context, true) is expected to keep only places
 * open at the current hour, and getBangla(context, false) to return every saved place in order.
 * updateBangla is expected to replace an entry with the same id in place and to add nothing for an
 * unknown id.
 */
package com.solvovio.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.solvovio.model.LocationPoint;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ConnectionManagerTest {

    private final Context context = RuntimeEnvironment.getApplication();

    private static List<String> addresses(List<?> locations) {
        List<String> addresses = new ArrayList<>();
        for (Object location : locations) {
            addresses.add(((LocationPoint) location).address);
        }
        return addresses;
    }

    @Test
    public void getBanglaListsOnlyThePlacesOpenNow() throws Exception {
        // An empty cache gives an empty list, not null.
        assertTrue(ConnectionManager.getBangla(context, true).isEmpty());

        int hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
        // An hour from now is still tonight; an hour ago (or the opening hour itself, just after
        // it) is earlier in the same business day.
        String later = String.format("%02d:00", (hour + 1) % 24);
        String earlier = String.format("%02d:00",
                hour == ConnectionManager.opening_time ? hour : (hour + 23) % 24);
        ConnectionManager.saveBangla(context, new JSONArray()
                .put(new JSONObject().put("id", 1).put("address", "sempre").put("closing_time", "24h/7"))
                .put(new JSONObject().put("id", 2).put("address", "dopo").put("closing_time", later))
                .put(new JSONObject().put("id", 3).put("address", "chiuso").put("closing_time", earlier))
                .put(new JSONObject().put("id", 4).put("address", "vuoto").put("closing_time", "")));

        // Order is kept; an empty closing time counts as closed, while "24h/7" is always open.
        assertEquals(List.of("sempre", "dopo"), addresses(ConnectionManager.getBangla(context, true)));
        assertEquals(List.of("sempre", "dopo", "chiuso", "vuoto"), addresses(ConnectionManager.getBangla(context, false)));
    }

    @Test
    public void updateBanglaReplacesOnlyTheEntryWithTheSameId() throws Exception {
        ConnectionManager.saveBangla(context, new JSONArray()
                .put(new JSONObject().put("id", 1).put("address", "uno"))
                .put(new JSONObject().put("id", 2).put("address", "due")));

        // Id 2 is replaced in its own position, so "nuovo" stays second.
        ConnectionManager.updateBangla(context, new JSONObject().put("id", 2).put("address", "nuovo"));
        assertEquals(List.of("uno", "nuovo"), addresses(ConnectionManager.getBangla(context, false)));

        // No entry has id 3, so nothing is added.
        ConnectionManager.updateBangla(context, new JSONObject().put("id", 3).put("address", "altro"));
        assertEquals(List.of("uno", "nuovo"), addresses(ConnectionManager.getBangla(context, false)));
    }
}

/*
 * Drives MainActivity under Robolectric, which keeps its state per test: the before-method gives
 * the GPS provider a last-known location at 45.46, 9.19, and each test then builds the activity
 * and checks what onCreate did. Whether the location is read depends on the permission being
 * granted before creation or later through onRequestPermissionsResult. The pin rows come from the
 * place cache filled by ConnectionManager.saveBangla, or by the download onCreate starts against
 * the server named by the app.server property.
 */
package com.solvovio.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;

import com.solvovio.R;
import com.solvovio.ServerAnswers;
import com.solvovio.utility.ConnectionManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The Robolectric application, through which both the location shadow and the place cache are
     * reached.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void deviceHasALastLocation() {
        // readLastLocation asks only GPS_PROVIDER, so a location set on any other provider would
        // leave mLastLocation null.
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(45.46);
        location.setLongitude(9.19);
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * The list whose adapter updatePins replaces, so each call reads the rows currently shown.
     */
    private static ListView pins(MainActivity activity) {
        return activity.findViewById(R.id.pins);
    }

    @Test
    public void startShowsTheCachedOpenPlacesAndReadsTheLastLocation() throws Exception {
        // Granted before create, so readLastLocation reads the location instead of requesting the
        // permission and returning early.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Only the "24h/7" place is expected to count as open. The one with an empty closing time
        // is expected to be dropped by getBangla(context, true), which gives the single row "Via
        // Roma 1 - 24h/7 - 1,50".
        ConnectionManager.saveBangla(context, new JSONArray()
                .put(new JSONObject().put("id", 1).put("address", "Via Roma 1").put("closing_time", "24h/7").put("price", "1,50"))
                .put(new JSONObject().put("id", 2).put("address", "Via Chiusa 2").put("closing_time", "")));

        // Checked before the download started in onCreate can answer.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertEquals(45.46, activity.mLastLocation.getLatitude(), 0);
        assertEquals(1, pins(activity).getCount());
        assertEquals("Via Roma 1 - 24h/7 - 1,50", pins(activity).getItemAtPosition(0));
    }

    @Test
    public void startAsksForTheLocationPermissionAndReadsTheLocationOnceGranted() {
        // With no permission, readLastLocation requests it and returns before touching the
        // LocationManager.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();

        assertNull(activity.mLastLocation);
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        // The shadow grant must come first: onRequestPermissionsResult only calls
        // readLastLocation, which checks the permission again and would otherwise request it once
        // more and leave mLastLocation null.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        activity.onRequestPermissionsResult(0, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(9.19, activity.mLastLocation.getLongitude(), 0);
    }

    @Test
    public void downloadCachesTheServersPlacesAndRedrawsThePins() throws Exception {
        // nanoTime keeps the address unique, so places the server already holds from earlier runs
        // cannot match.
        String address = "Via Scaricata " + System.nanoTime();
        HttpURLConnection connection = (HttpURLConnection) new URL(
                System.getProperty("app.server") + "/submit/new_bangla.php").openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            // Form-encoded by hand: spaces become '+' and "24h%2F7" decodes to "24h/7", the text
            // the pin is expected to show.
            out.write(("address=" + address.replace(' ', '+') + "&closing_time=24h%2F7&price=2,00")
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, connection.getResponseCode());

        // setup runs the full lifecycle; onCreate starts the download, whose answer arrives
        // through the main looper.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Polls for up to 15 s, idling the looper between checks, until updatePins has drawn a row
        // for the posted place.
        assertTrue(ServerAnswers.idleUntil(() -> {
            for (int i = 0; i < pins(activity).getCount(); i++) {
                if (pins(activity).getItemAtPosition(i).equals(address + " - 24h/7 - 2,00")) {
                    return true;
                }
            }
            return false;
        }, 15000));
        // The downloaded place must also be in the cache, read without the open-now filter.
        assertNotNull(ServerAnswers.cached(activity, address));
    }
}

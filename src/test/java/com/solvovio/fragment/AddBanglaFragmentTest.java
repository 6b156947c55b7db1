/*
 * Tests the dialog that MainActivity's add button opens, from its prefilled fields to the place
 * the server lists after Invia. Robolectric's Geocoder is replaced by DeviceGeocoder, whose one
 * static list answers both the reverse lookup used to prefill from the last location and the name
 * lookups behind the autocomplete field. Each test starts with the permission granted, a last
 * location in Rome and one matching place at a unique address. Tests that send read the result
 * back through ConnectionManager.downloadBangla and the cache, found by address.
 */
package com.solvovio.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.seatgeek.placesautocomplete.PlacesAutocompleteTextView;
import com.solvovio.R;
import com.solvovio.ServerAnswers;
import com.solvovio.activity.MainActivity;
import com.solvovio.model.LocationPoint;
import com.solvovio.utility.ConnectionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AddBanglaFragmentTest.DeviceGeocoder.class)
public class AddBanglaFragmentTest {

    /**
     * The device's geocoder: Robolectric's own keeps its answers per Geocoder, and the dialog
     * makes its own, so here every Geocoder answers with the same places.
     */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static, so every Geocoder the dialog or the field creates sees the same list. The
         * before-method resets it, and tests reassign it midway to change only the lookups that
         * follow.
         */
        static List<Address> places = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            // Coordinates and maxResults are ignored, so the reverse lookup always gets the whole
            // list.
            return places;
        }

        @Implementation
        protected void getFromLocationName(String name, int maxResults, Geocoder.GeocodeListener listener) {
            // Answers at once on the calling thread; the field posts the result, so it only takes
            // effect after the main looper idles.
            listener.onGeocode(places);
        }
    }

    private static Address place(String line, String cap, String city, double lat, double lon) {
        Address address = new Address(Locale.ITALY);
        if (line != null) {
            address.setAddressLine(0, line);
        }
        address.setPostalCode(cap);
        address.setLocality(city);
        address.setLatitude(lat);
        address.setLongitude(lon);
        return address;
    }

    /**
     * Unique per test, so listed finds this test's entry even though the server keeps places from
     * earlier tests.
     */
    private final String prefilled = "Via Roma " + System.nanoTime();
    private MainActivity activity;

    /**
     * Passing null clears the GPS last-known location.
     */
    private static void lastKnownLocation(Location location) {
        Context context = RuntimeEnvironment.getApplication();
        shadowOf((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /**
     * Granted first, so MainActivity reads the Rome location in onCreate and the dialog can
     * prefill from it.
     */
    @Before
    public void deviceIsInRome() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(41.9);
        location.setLongitude(12.5);
        lastKnownLocation(location);
        DeviceGeocoder.places = List.of(place(prefilled, "00100", "Roma", 41.9, 12.5));
    }

    /**
     * Builds a new activity on every call and replaces the field. The idle lets the fragment's
     * dialog show before getLatestDialog is read.
     */
    private Dialog openDialog() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        activity.findViewById(R.id.aggiungi).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** Presses Invia and waits for the server's answer to close the dialog. */
    private static boolean send(Dialog dialog, long millis) throws InterruptedException {
        dialog.findViewById(R.id.invia).performClick();
        // False when the dialog is still showing after millis, which is how a send that fails is
        // detected.
        return ServerAnswers.idleUntil(() -> !dialog.isShowing(), millis);
    }

    /** Lists the server's places through the app, and returns the one at this address. */
    private LocationPoint listed(String address) throws InterruptedException {
        // A fresh download started from this activity, polled for up to 15 s until the address
        // reaches the cache.
        ConnectionManager.downloadBangla(activity);
        assertTrue(ServerAnswers.idleUntil(() -> ServerAnswers.cached(activity, address) != null, 15000));
        return ServerAnswers.cached(activity, address);
    }

    private static String where(LocationPoint place) {
        // For example, postal code "00100", city "Roma" and coordinates 41.9, 12.5 give "00100
        // Roma 41.9 12.5".
        return place.cap + " " + place.city + " " + place.lat + " " + place.lon;
    }

    /** Types a name and waits for the geocoder's suggestions. */
    private static PlacesAutocompleteTextView type(Dialog dialog, String typed) {
        PlacesAutocompleteTextView places = dialog.findViewById(R.id.places_autocomplete);
        // setText fires the field's text watcher, which asks the geocoder; the idle runs the
        // posted result, and the popup shows only if it held places.
        places.setText(typed);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(places.isPopupShowing());
        return places;
    }

    private static void pickFirstSuggestion(PlacesAutocompleteTextView places) {
        places.setListSelection(0);
        // With a selection set, performCompletion puts the item's text in the field and fires the
        // item listener; the idle then runs the posted details callback.
        places.performCompletion();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void addButtonOpensTheDialogPrefilledFromTheLastLocation() {
        Dialog dialog = openDialog();

        assertTrue(dialog.isShowing());
        // The prefill is a hint joined as "line, postal code, city", not the field's text.
        assertEquals(prefilled + ", 00100, Roma",
                ((TextView) dialog.findViewById(R.id.places_autocomplete)).getHint().toString());
        // The default closing time and price when the user changes neither.
        assertEquals("00:00", text(dialog, R.id.orario_chiusura_text));
        assertEquals("1,20 €", text(dialog, R.id.prezzo_birra_text));
    }

    @Test
    public void theDialogOpensWithNoAddressOrNoLastLocationToPrefill() {
        // First no address for the last location, then no last location at all (on a new
        // activity); the dialog must open in both cases.
        DeviceGeocoder.places = List.of();
        assertTrue(openDialog().isShowing());

        lastKnownLocation(null);
        assertTrue(openDialog().isShowing());
    }

    @Test
    public void closingTimeTakesAPickedTimeOrTheRoundTheClockToggle() {
        Dialog dialog = openDialog();
        EditText closing = dialog.findViewById(R.id.orario_chiusura_text);

        closing.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 9 and 5 are shown zero-padded as "09:05".
        picker.updateTime(9, 5);
        picker.getButton(TimePickerDialog.BUTTON_POSITIVE).performClick();
        assertEquals("09:05", closing.getText().toString());

        // Toggling round-the-clock on shows "24h" and locks the field. Toggling it off restores
        // "00:00", not the time picked earlier.
        dialog.findViewById(R.id.ventiquattro_ore).performClick();
        assertEquals("24h", closing.getText().toString());
        assertFalse(closing.isEnabled());
        dialog.findViewById(R.id.ventiquattro_ore).performClick();
        assertEquals("00:00", closing.getText().toString());
        assertTrue(closing.isEnabled());
    }

    @Test
    public void sendPostsThePlaceThenThanksAndCloses() throws Exception {
        Dialog dialog = openDialog();
        dialog.findViewById(R.id.ventiquattro_ore).performClick();
        ((EditText) dialog.findViewById(R.id.commentiText)).setText("birra fresca");

        assertTrue(send(dialog, 15000));
        assertEquals("bella ;)", ShadowToast.getTextOfLatestToast());

        // The dialog shows "24h", but the server is expected to hold "24h/7"; the price is the
        // untouched default "1,20".
        LocationPoint sent = listed(prefilled);
        assertEquals("00100 Roma 41.9 12.5", where(sent));
        assertEquals("24h/7 1,20", sent.closing_time + " " + sent.price);
    }

    @Test
    public void sendWithoutAnAddressLeavesTheDialogOpen() throws Exception {
        // Same place as the before-method but without an address line.
        DeviceGeocoder.places = List.of(place(null, "00100", "Roma", 41.9, 12.5));
        Dialog dialog = openDialog();

        // Only a short wait is needed, because the test checks that the dialog does not close.
        assertFalse(send(dialog, 2000));
    }

    @Test
    public void pickingAPlaceOverwritesThePrefilledOne() throws Exception {
        Dialog dialog = openDialog();
        String picked = "Via Verdi " + System.nanoTime();
        // Set after opening, so the prefill still came from Rome and only the typed search sees
        // Milan.
        DeviceGeocoder.places = List.of(place(picked, "20121", "Milano", 45.47, 9.18));

        pickFirstSuggestion(type(dialog, "Via Verdi"));
        assertEquals(picked, text(dialog, R.id.places_autocomplete));
        assertTrue(send(dialog, 15000));

        // The postal code, city and coordinates come from the picked place's details, not from the
        // prefill.
        assertEquals("20121 Milano 45.47 9.18", where(listed(picked)));
    }

    @Test
    public void aPickedPlaceTheGeocoderCannotFindLeavesThePrefilledOne() throws Exception {
        Dialog dialog = openDialog();
        DeviceGeocoder.places = List.of(place("Via Sparita 1", "20121", "Milano", 45.47, 9.18));

        PlacesAutocompleteTextView places = type(dialog, "Via Sparita");
        // The details lookup now gets an empty list and fails, so the dialog keeps the prefilled
        // data.
        DeviceGeocoder.places = List.of(); // gone by the time the picked place is looked up
        pickFirstSuggestion(places);
        assertTrue(send(dialog, 15000));

        // Listed under the prefilled address, not under "Via Sparita 1".
        assertEquals("00100 Roma 41.9 12.5", where(listed(prefilled)));
    }
}

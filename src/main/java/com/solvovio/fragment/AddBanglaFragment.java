/*
 * A dialog for submitting a new place: it collects an address with coordinates, a closing time, a
 * price and free-text notes, then posts them as form parameters to a server script. The address
 * fields start from a reverse-geocoded lookup of the host's last known location, and are
 * overwritten when the user picks a suggestion from the places autocomplete. The closing time
 * comes from a time picker or a 24-hour toggle, and the price from a number-picker dialog. These
 * listeners all write to shared fields that invia reads only when the send button is pressed. The
 * host must be MainActivity, because onCreateView and the dialogs use the activity that onAttach
 * stores.
 */
package com.solvovio.fragment;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.NumberPicker;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.solvovio.R;
import com.solvovio.activity.MainActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.seatgeek.placesautocomplete.DetailsCallback;
import com.seatgeek.placesautocomplete.OnPlaceSelectedListener;
import com.seatgeek.placesautocomplete.PlacesAutocompleteTextView;
import com.seatgeek.placesautocomplete.model.AddressComponent;
import com.seatgeek.placesautocomplete.model.AddressComponentType;
import com.seatgeek.placesautocomplete.model.Place;
import com.seatgeek.placesautocomplete.model.PlaceDetails;

import cz.msebera.android.httpclient.Header;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class AddBanglaFragment extends DialogFragment {

    /**
     * Set in onAttach and used for the system services, the location, the geocoder and the dialog
     * contexts, so it must be set before onCreateView runs.
     */
    private MainActivity mActivity;
    /**
     * When true, the closing time field shows "24h" and is disabled, and invia sends "24h/7".
     */
    private Boolean ventiquattro_ore = false;
    /**
     * Holds "HH:mm" from the time picker, or one of the 24-hour markers.
     */
    private String closing_time = "00:00";
    /**
     * Display form with a " €" suffix, which invia strips. The default equals picker index 12.
     */
    private String price = "1,20 €";
    private PlacesAutocompleteTextView placesAutocomplete;
    /**
     * lat and lon stay 0 until the geocoder lookup or the place details fill them.
     */
    private double lat;
    private double lon;
    private String address;
    private String cap;
    private String city;
    private EditText notes;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mActivity = (MainActivity) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement onViewSelected");
        }
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_addbangla, container, false);

        final InputMethodManager imm = (InputMethodManager) mActivity.getSystemService(Context.INPUT_METHOD_SERVICE);

        notes = view.findViewById(R.id.commentiText);
        placesAutocomplete = view.findViewById(R.id.places_autocomplete);
        placesAutocomplete.setHistoryManager(null);

        placesAutocomplete.setOnPlaceSelectedListener(
                new OnPlaceSelectedListener() {
                    @Override
                    public void onPlaceSelected(final Place place) {

                    }
                });
        placesAutocomplete.setOnPlaceSelectedListener(new OnPlaceSelectedListener() {
            @Override
            public void onPlaceSelected(final Place place) {
                // Details are fetched asynchronously. On success, address takes the place's name,
                // and lat and lon its coordinates, replacing any geocoded values.
                placesAutocomplete.getDetailsFor(place, new DetailsCallback() {
                    @Override
                    public void onSuccess(final PlaceDetails details) {
                        address = details.name;
                        lat = details.geometry.location.lat;
                        lon = details.geometry.location.lng;
                        // Every type of every component is checked, so a later matching component
                        // overwrites an earlier one. If no component matches, cap or city keeps
                        // its previous value.
                        for (AddressComponent comp : details.address_components) {
                            for (AddressComponentType type : comp.types) {
                                switch (type) {
                                    case POSTAL_CODE:
                                        cap = comp.long_name;
                                        break;
                                    case LOCALITY:
                                        city = comp.long_name;
                                        break;
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(final Throwable failure) {
                        // On failure, the fields keep whatever values they already had.
                        Log.d("test", "failure " + failure);
                    }
                });
            }
        });

        Geocoder gcd = new Geocoder(mActivity, Locale.getDefault());
        List<Address> addresses;
        // With no last location, or if geocoding throws IOException or finds no address, the
        // fields stay unset: the strings stay null and lat and lon stay 0.
        if (mActivity.mLastLocation != null) {
            try {
                // Only one result is requested. Its address line, postal code and locality fill
                // the fields and are joined into the hint, so the box itself stays empty.
                addresses = gcd.getFromLocation(mActivity.mLastLocation.getLatitude(),
                        mActivity.mLastLocation.getLongitude(), 1);
                address = addresses.get(0).getAddressLine(0);
                cap = addresses.get(0).getPostalCode();
                city = addresses.get(0).getLocality();
                lat = mActivity.mLastLocation.getLatitude();
                lon = mActivity.mLastLocation.getLongitude();
                String indirizzo = addresses.get(0).getAddressLine(0) + ", " + addresses.get(0).getPostalCode() + ", " + addresses.get(0).getLocality();
                placesAutocomplete.setHint(indirizzo);
            } catch (IOException | IndexOutOfBoundsException e) {
            }
        }
        final EditText orario_chiusura_text = view.findViewById(R.id.orario_chiusura_text);
        orario_chiusura_text.setText(closing_time);
        // These text fields are edited through dialogs opened on click, so the soft keyboard is
        // hidden for them.
        imm.hideSoftInputFromWindow(orario_chiusura_text.getWindowToken(), 0);
        orario_chiusura_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // The picker starts at 00:00 in 12-hour mode (the last argument is false),
                // whatever time was chosen before.
                new TimePickerDialog(mActivity, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        // Both parts are zero-padded to two digits, so hour 9 and minute 5 give
                        // "09:05".
                        closing_time = String.format("%02d", hourOfDay) + ":" + String.format("%02d", minute);
                        orario_chiusura_text.setText(closing_time);
                    }

                }, 0, 0, false).show();
            }
        });
        final EditText prezzo_birra_text = view.findViewById(R.id.prezzo_birra_text);
        prezzo_birra_text.setText(price);
        imm.hideSoftInputFromWindow(prezzo_birra_text.getWindowToken(), 0);
        prezzo_birra_text.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDialog(prezzo_birra_text);
            }
        });

        final AppCompatButton ventiquattro_ore_button = view.findViewById(R.id.ventiquattro_ore);
        ventiquattro_ore_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Turning the toggle off resets the time to "00:00" and re-enables the field.
                // Turning it on disables the field, and a disabled view does not fire its click
                // listener, so the time picker cannot open.
                if (ventiquattro_ore){
                    ventiquattro_ore = false;
                    closing_time = "00:00";
                    orario_chiusura_text.setText(closing_time);
                    orario_chiusura_text.setEnabled(true);
                    ventiquattro_ore_button.setBackgroundResource(android.R.drawable.btn_default);
                }
                else {
                    ventiquattro_ore = true;
                    closing_time = "24h";
                    orario_chiusura_text.setText(closing_time);
                    orario_chiusura_text.setEnabled(false);
                    ventiquattro_ore_button.setBackgroundColor(getResources().getColor(R.color.colorBangladino));
                }
            }
        });

        final AppCompatButton btnAnnulla = view.findViewById(R.id.annulla);
        btnAnnulla.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Cancel only closes the dialog, and nothing is sent.
                dismiss();
            }
        });

        final AppCompatButton btnInvia = view.findViewById(R.id.invia);
        btnInvia.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                invia();
            }
        });

        return view;
    }

    /**
     * Sends the values currently held in the fields, including null strings and 0 coordinates when
     * no location or place was found. The dialog closes only after the server replies with status
     * 1.
     */
    public void invia(){
        if (ventiquattro_ore){
            // This overwrites the field itself, so "24h/7" remains until the toggle is turned off,
            // which resets it to "00:00".
            closing_time = "24h/7";
        }
        RequestParams params = new RequestParams();
        params.put("address",address);
        params.put("cap", cap);
        params.put("city", city);
        params.put("closing_time", closing_time);
        params.put("lat", lat);
        params.put("lon", lon);
        // Only the suffix is removed, keeping the comma decimal: "1,20 €" is sent as "1,20".
        params.put("price", price.replace(" €", ""));
        // Notes are read from the text box at send time, not tracked as they are typed.
        params.put("notes", notes.getText().toString());

        AsyncHttpClient client = new AsyncHttpClient();
        // The base URL comes from the system property "app.server" if it is set, otherwise from
        // the built-in default, and the script path is appended to it.
        client.post(System.getProperty("app.server", "https://www.app-server.example") + "/submit/new_bangla.php", params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject jsonObject) {
                try {
                    // A status other than 1 leaves the dialog open with no message. A reply
                    // without a status field throws JSONException, which is only printed.
                    if (jsonObject.getInt("status") == 1) {
                        Toast.makeText(mActivity, "bella ;)", Toast.LENGTH_SHORT).show();
                        dismiss();
                    }
                } catch (JSONException e){
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject jsonObject) {
            }
        });
    }

    /**
     * Opens a dialog with a wheel of prices in 0,10 € steps. Each scroll updates price and the
     * text field straight away.
     */
    public void showDialog(final EditText prezzo_birra_text) {

        // Holds 101 labels, so index i shows i × 0,10 €: index 0 is "0,00 €" and index 100 is
        // "10,00 €". This matches the picker range of 0 to 100.
        final String[] values = {"0,00 €", "0,10 €", "0,20 €", "0,30 €", "0,40 €", "0,50 €", "0,60 €", "0,70 €", "0,80 €", "0,90 €", "1,00 €", "1,10 €", "1,20 €", "1,30 €", "1,40 €", "1,50 €", "1,60 €", "1,70 €" , "1,80 €", "1,90 €",
        "2,00 €", "2,10 €", "2,20 €", "2,30 €", "2,40 €", "2,50 €", "2,60 €", "2,70 €", "2,80 €", "2,90 €",
        "3,00 €", "3,10 €", "3,20 €", "3,30 €", "3,40 €", "3,50 €", "3,60 €", "3,70 €", "3,80 €", "3,90 €",
        "4,00 €", "4,10 €", "4,20 €", "4,30 €", "4,40 €", "4,50 €", "4,60 €", "4,70 €", "4,80 €", "4,90 €",
        "5,00 €", "5,10 €", "5,20 €", "5,30 €", "5,40 €", "5,50 €", "5,60 €", "5,70 €", "5,80 €", "5,90 €",
        "6,00 €", "6,10 €", "6,20 €", "6,30 €", "6,40 €", "6,50 €", "6,60 €", "6,70 €", "6,80 €", "6,90 €",
        "7,00 €", "7,10 €", "7,20 €", "7,30 €", "7,40 €", "7,50 €", "7,60 €", "7,70 €", "7,80 €", "7,90 €",
        "8,00 €", "8,10 €", "8,20 €", "8,30 €", "8,40 €", "8,50 €", "8,60 €", "8,70 €", "8,80 €", "8,90 €",
        "9,00 €", "9,10 €", "9,20 €", "9,30 €", "9,40 €", "9,50 €", "9,60 €", "9,70 €", "9,80 €", "9,90 €",
        "10,00 €"};

        final NumberPicker picker = new NumberPicker(mActivity);
        picker.setMinValue(0);
        picker.setMaxValue(100);
        // Wrapping lets the user scroll past "10,00 €" to reach "0,00 €".
        picker.setWrapSelectorWheel(true);
        // Index 12 shows "1,20 €". The wheel starts there on every opening, even if a different
        // price was picked earlier.
        picker.setValue(12);
        picker.setDisplayedValues(values);
        picker.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {

            public void onValueChange(NumberPicker numberPicker, int oldVal, int newVal) {
                // newVal is the index into values, so scrolling to 25 sets price to "2,50 €".
                price = values[newVal];
                prezzo_birra_text.setText(price);
            }
        });

        final FrameLayout layout = new FrameLayout(mActivity);
        layout.addView(picker, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,
                Gravity.CENTER));

        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setView(layout)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .setNegativeButton(android.R.string.cancel, null);
        builder.show();
    }

}

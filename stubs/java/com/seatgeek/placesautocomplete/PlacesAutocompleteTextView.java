// Stand-in for the place-search library, which no registry here serves: a text field that offers the
// platform Geocoder's matches for what is typed, and looks a picked place up again for its details.
package com.seatgeek.placesautocomplete;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import com.seatgeek.placesautocomplete.model.AddressComponent;
import com.seatgeek.placesautocomplete.model.AddressComponentType;
import com.seatgeek.placesautocomplete.model.Place;
import com.seatgeek.placesautocomplete.model.PlaceDetails;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class PlacesAutocompleteTextView extends AutoCompleteTextView {

    private static final int MAX_RESULTS = 5;
    private OnPlaceSelectedListener listener;

    public PlacesAutocompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The suggestions come from the geocoder, so the field's own filtering never runs.
        setThreshold(Integer.MAX_VALUE);
        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!isPerformingCompletion() && s.length() > 0) {
                    suggest(s.toString());
                }
            }
        });
        setOnItemClickListener((parent, view, position, id) -> {
            if (listener != null) {
                listener.onPlaceSelected((Place) parent.getItemAtPosition(position));
            }
        });
    }

    /** No history of picked places is kept, so any manager, null included, is accepted. */
    public void setHistoryManager(Object historyManager) {
    }

    public void setOnPlaceSelectedListener(OnPlaceSelectedListener listener) {
        this.listener = listener;
    }

    private void suggest(String text) {
        new Geocoder(getContext()).getFromLocationName(text, MAX_RESULTS, addresses -> post(() -> {
            List<Place> places = new ArrayList<>();
            for (Address address : addresses) {
                places.add(new Place(address.getAddressLine(0)));
            }
            setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_dropdown_item_1line, places));
            if (!places.isEmpty()) {
                showDropDown();
            }
        }));
    }

    /** Geocodes the place again; the geocoder may answer on another thread, the callback runs on this view's. */
    public void getDetailsFor(Place place, DetailsCallback callback) {
        new Geocoder(getContext()).getFromLocationName(place.description, 1, new Geocoder.GeocodeListener() {
            @Override
            public void onGeocode(List<Address> addresses) {
                post(() -> {
                    if (addresses.isEmpty()) {
                        callback.onFailure(new IOException("not found: " + place.description));
                        return;
                    }
                    Address address = addresses.get(0);
                    PlaceDetails details = new PlaceDetails();
                    details.name = address.getAddressLine(0);
                    details.geometry.location.lat = address.getLatitude();
                    details.geometry.location.lng = address.getLongitude();
                    // Only the postal code and locality are filled in this stub, and each only
                    // when the geocoder gives it, while the library's place details carry every
                    // address component its lookup returns; code that reads any other component
                    // type finds none here.
                    if (address.getPostalCode() != null) {
                        details.address_components.add(new AddressComponent(address.getPostalCode(), AddressComponentType.POSTAL_CODE));
                    }
                    if (address.getLocality() != null) {
                        details.address_components.add(new AddressComponent(address.getLocality(), AddressComponentType.LOCALITY));
                    }
                    callback.onSuccess(details);
                });
            }

            @Override
            public void onError(String message) {
                post(() -> callback.onFailure(new IOException(message)));
            }
        });
    }
}

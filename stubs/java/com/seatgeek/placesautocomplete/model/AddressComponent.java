// Stand-in for the place-search library, which no registry here serves: one part of an address.
package com.seatgeek.placesautocomplete.model;

import java.util.Collections;
import java.util.List;

public class AddressComponent {
    public final String long_name;
    public final List<AddressComponentType> types;

    public AddressComponent(String long_name, AddressComponentType type) {
        this.long_name = long_name;
        this.types = Collections.singletonList(type);
    }
}

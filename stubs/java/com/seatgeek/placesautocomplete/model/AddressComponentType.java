// Stand-in for the place-search library, which no registry here serves: the address parts it fills.
package com.seatgeek.placesautocomplete.model;

public enum AddressComponentType {
    POSTAL_CODE,
    LOCALITY
}

// Stand-in for the place-search library, which no registry here serves: a looked-up place.
package com.seatgeek.placesautocomplete.model;

import java.util.ArrayList;
import java.util.List;

public class PlaceDetails {
    public String name;
    public Geometry geometry = new Geometry();
    public List<AddressComponent> address_components = new ArrayList<>();

    public static class Geometry {
        public Coordinates location = new Coordinates();
    }

    public static class Coordinates {
        public double lat;
        public double lng;
    }
}

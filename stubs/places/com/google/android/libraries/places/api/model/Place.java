// Stand-in for the Places SDK 2.x Place (only the incompatible 6.x is served); written from the app's calls.
// Fields that were not requested are null.
package com.google.android.libraries.places.api.model;

import com.google.android.gms.maps.model.LatLng;

public class Place {
    public enum Field { ID, ADDRESS, ADDRESS_COMPONENTS, LAT_LNG }

    private final String id;
    private final LatLng latLng;
    private final AddressComponents addressComponents;

    public Place(String id, LatLng latLng, AddressComponents addressComponents) {
        this.id = id;
        this.latLng = latLng;
        this.addressComponents = addressComponents;
    }

    public String getId() {
        return id;
    }

    public LatLng getLatLng() {
        return latLng;
    }

    public AddressComponents getAddressComponents() {
        return addressComponents;
    }
}

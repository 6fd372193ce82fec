// Stand-in for the Places SDK 2.x AddressComponent (only the incompatible 6.x is served); written from the app's calls.
package com.google.android.libraries.places.api.model;

import java.util.Arrays;
import java.util.List;

public class AddressComponent {
    private final String name;
    private final String shortName;
    private final List<String> types;

    public AddressComponent(String name, String shortName, String... types) {
        this.name = name;
        this.shortName = shortName;
        this.types = Arrays.asList(types);
    }

    public String getName() {
        return name;
    }

    public String getShortName() {
        return shortName;
    }

    public List<String> getTypes() {
        return types;
    }
}

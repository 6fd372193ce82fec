// Stand-in for the Places SDK 2.x PlacesClient (only the incompatible 6.x is served, and the service can't be reached);
// written from the app's calls. Autocomplete runs over a small built-in list of street addresses: a place matches when
// it lies in the requested country and its address holds every word of the query (case and accents ignored).
package com.google.android.libraries.places.api.net;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.libraries.places.api.model.AddressComponent;
import com.google.android.libraries.places.api.model.AddressComponents;
import com.google.android.libraries.places.api.model.AutocompletePrediction;
import com.google.android.libraries.places.api.model.Place;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Unlike the SDK, where PlacesClient is an interface got from Places.createClient, this is a plain
 * class with a public constructor that never contacts the Places service.
 */
public class PlacesClient {
    private static final int MAX_PREDICTIONS = 5;
    // country code|country|region|province|city|postal code|street|number|latitude|longitude
    private static final String[] ADDRESSES = {
            "ES|España|Comunidad de Madrid|Madrid|Madrid|28013|Gran Vía|1|40.4197|-3.7013",
            "ES|España|Cataluña|Barcelona|Barcelona|08007|Passeig de Gràcia|43|41.3917|2.1649",
            "ES|España|Andalucía|Sevilla|Sevilla|41004|Calle Sierpes|1|37.3925|-5.9945",
            "PT|Portugal|Lisboa||Lisboa|1250-140|Avenida da Liberdade|1|38.7165|-9.1437",
            "PT|Portugal|Porto||Porto|4000-447|Rua de Santa Catarina|1|41.1469|-8.6060",
            "FR|France|Île-de-France|Paris|Paris|75008|Avenue des Champs-Élysées|1|48.8662|2.3226",
            "FR|France|Auvergne-Rhône-Alpes|Rhône|Lyon|69002|Rue de la République|1|45.7640|4.8357",
    };

    public PlacesClient() {
    }

    public Task<FindAutocompletePredictionsResponse> findAutocompletePredictions(FindAutocompletePredictionsRequest request) {
        String[] words = fold(request.query == null ? "" : request.query).split("[\\s,]+");
        List<AutocompletePrediction> predictions = new ArrayList<>();
        for (int i = 0; i < ADDRESSES.length && predictions.size() < MAX_PREDICTIONS; i++) {
            String[] a = ADDRESSES[i].split("\\|", -1);
            if (request.country != null && !request.country.equalsIgnoreCase(a[0])) continue;
            String primary = a[6] + " " + a[7];
            String secondary = a[5] + " " + a[4] + ", " + a[1];
            String text = fold(primary + " " + secondary + " " + a[3] + " " + a[2]);
            boolean matches = words.length > 0 && !words[0].isEmpty();
            for (String word : words) matches &= text.contains(word);
            if (matches) predictions.add(new AutocompletePrediction(a[0] + i, primary, secondary));
        }
        // The task is already complete here, while the SDK's task completes only when the service
        // answers.
        return Tasks.forResult(new FindAutocompletePredictionsResponse(predictions));
    }

    public Task<FetchPlaceResponse> fetchPlace(FetchPlaceRequest request) {
        for (int i = 0; i < ADDRESSES.length; i++) {
            String[] a = ADDRESSES[i].split("\\|", -1);
            // Place ids here are the country code plus the list index, such as ES0, which this
            // loop matches back; the SDK's ids come from the service.
            if (!(a[0] + i).equals(request.placeId)) continue;
            List<AddressComponent> parts = new ArrayList<>();
            parts.add(new AddressComponent(a[7], a[7], "street_number"));
            parts.add(new AddressComponent(a[6], a[6], "route"));
            parts.add(new AddressComponent(a[4], a[4], "locality", "political"));
            if (!a[3].isEmpty()) parts.add(new AddressComponent(a[3], a[3], "administrative_area_level_2", "political"));
            parts.add(new AddressComponent(a[2], a[2], "administrative_area_level_1", "political"));
            parts.add(new AddressComponent(a[1], a[0], "country", "political"));
            parts.add(new AddressComponent(a[5], a[5], "postal_code"));
            List<Place.Field> f = request.fields;
            return Tasks.forResult(new FetchPlaceResponse(new Place(
                    f.contains(Place.Field.ID) ? request.placeId : null,
                    f.contains(Place.Field.LAT_LNG) ? new LatLng(Double.parseDouble(a[8]), Double.parseDouble(a[9])) : null,
                    f.contains(Place.Field.ADDRESS_COMPONENTS) ? new AddressComponents(parts) : null)));
        }
        return Tasks.forException(new IllegalArgumentException("Unknown place id: " + request.placeId));
    }

    private static String fold(String text) {
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase(Locale.ROOT).trim();
    }
}

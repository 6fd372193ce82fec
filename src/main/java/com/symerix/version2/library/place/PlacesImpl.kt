package com.symerix.version2.library.place

import android.content.Context
import com.google.android.libraries.places.api.model.AutocompletePrediction
import com.google.android.libraries.places.api.model.AutocompleteSessionToken
import com.google.android.libraries.places.api.model.TypeFilter
import com.google.android.libraries.places.api.net.FetchPlaceRequest
import com.google.android.libraries.places.api.net.FindAutocompletePredictionsRequest
import com.google.android.libraries.places.api.net.PlacesClient
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine
import com.google.android.libraries.places.api.Places as GooglePlaces
import com.google.android.libraries.places.api.model.Place as GooglePlace

internal class PlacesImpl(
    apiKey: String,
    context: Context,
) : Places {

    /**
     * One session token is created per instance and reused for every autocomplete request it
     * sends.
     */
    private val token = AutocompleteSessionToken.newInstance()

    // fields to be returned in place search results
    private val fields = listOf(GooglePlace.Field.ID, GooglePlace.Field.ADDRESS, GooglePlace.Field.ADDRESS_COMPONENTS, GooglePlace.Field.LAT_LNG)

    private var placesClient: PlacesClient

    // cached places obtained when searching addresses
    private val cached = mutableMapOf<String, List<ResultSearchPlace>>()

    init {
        GooglePlaces.initialize(context, apiKey)
        // The SDK is initialized with the key before a client is created from it.
        placesClient = GooglePlaces.createClient(context)
    }

    override suspend fun get(search: String, isoCountry: String): List<ResultSearchPlace> {
        // Keyed on the search text alone, so the same text with another isoCountry returns the
        // earlier results.
        val cachedResults = cached[search]

        // if address is already cached, return the cached places
        if (cachedResults != null) {
            return cachedResults
        }

        // not cached? find predictions for that address
        val request = FindAutocompletePredictionsRequest.builder()
            .setTypeFilter(TypeFilter.ADDRESS)
            .setSessionToken(token)
            .setCountry(isoCountry)
            .setQuery(search)
            .build()

        val predictions = findPredictionsAwait(request, placesClient)

        // for each predicted place, either use cached place or fetch and map place
        val results = mutableListOf<ResultSearchPlace>()

        // all places cached by previous searches
        val previousCached = cached.values.fold(listOf<ResultSearchPlace>(), { acc, current -> acc + current })

        // Uncached places are fetched one after another; with five predictions, two already
        // cached, three fetches run.
        for (prediction in predictions) {
            // was the place already cached?
            var previouslyCached = previousCached.firstOrNull { it.id == prediction.placeId }

            // A place returned by any earlier search is reused instead of being fetched again.
            if (previouslyCached != null) {
                results.add(previouslyCached)
            } else {
                // we need to build a place from prediction
                val placeRequest = FetchPlaceRequest.newInstance(prediction.placeId, fields)
                val place = fetchPlaceAwait(placeRequest, placesClient)

                // map place and prediction, and add to results
                results.add(prediction.map(place.map()))
            }
        }

        // Stored even when empty, so repeating a search without predictions makes no request.
        cached[search] = results

        return results
    }


    // ==============================================================================================
    // Async API
    // ==============================================================================================

    internal suspend fun fetchPlaceAwait(request: FetchPlaceRequest, client: PlacesClient): GooglePlace {
        // Suspends until the success listener delivers the fetched place or the failure listener
        // delivers the error.
        return suspendCancellableCoroutine { continuation ->
            client.fetchPlace(request)
                .addOnSuccessListener { response ->
                    continuation.resume(response.place)
                }
                .addOnFailureListener { exception ->
                    continuation.resumeWithException(exception)
                }
        }
    }

    internal suspend fun findPredictionsAwait(
        request: FindAutocompletePredictionsRequest,
        client: PlacesClient,
    ): List<AutocompletePrediction> {
        // Suspends until the success listener delivers the predictions or the failure listener
        // delivers the error.
        return suspendCancellableCoroutine { continuation ->
            client.findAutocompletePredictions(request)
                .addOnSuccessListener { response ->
                    continuation.resume(response.autocompletePredictions)
                }
                .addOnFailureListener { exception ->
                    continuation.resumeWithException(exception)
                }
        }
    }
}

/*
 * Runs two network steps in sequence. loadData fetches the section list, and its listener parses
 * the array into Section objects shown through SectionsAdapter. A tap saves the chosen id and name
 * in preferences, then loadMainData requests that section's main screen data and, on success,
 * starts MainBottomNavigation as a fresh task. All four listeners are fields that write to
 * pbLoading and llEmpty, so onCreateView must have bound those views before any request runs. A
 * failure in the first step shows the empty view with a reload button; a failure in the second
 * shows a dialog that finishes the activity.
 */
package com.symerix.sections;

import com.symerix.config.ApiConfig;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.MainData;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.analytics.FacebookAnalyticsSingleton;
import com.symerix.version2.MainBottomNavigation;
import com.symerix.version2.fragments.BaseFragment;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists catalog sections, and tapping one opens the main shell for that section. The list lives
 * as long as this instance, so a recreated view reuses it.
 */
public class SectionsFragment extends BaseFragment {

    /**
     * Set from getActivity() in onCreateView; showSections does nothing while it is still null.
     */
    private Context context;
    private ProgressBar pbLoading;
    /**
     * Null until the first parsed response. onCreateView uses null to choose between fetching the
     * list and rebinding the list it already holds.
     */
    private ArrayList<Section> sections;
    private ListView lvSections;
    private LinearLayout llEmpty;
    private PreferencesHelper preferences;

    /**
     * Example: {"result":{"error":false},"response":[...]} hides the empty view and parses the
     * array. A missing result object or response array raises a NullPointerException inside the
     * try, and the catch shows the empty view.
     */
    private final Response.Listener<JSONObject> loadSuccessListener =
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse( JSONObject response ) {

                    pbLoading.setVisibility(View.GONE);

                    try {

                        JSONObject result = response.optJSONObject( "result" );
                        boolean isError = result.optBoolean( "error" );
                        if( isError ) {

                            llEmpty.setVisibility( View.VISIBLE );

                        } else {

                            llEmpty.setVisibility( View.GONE );
                            JSONArray data = response.optJSONArray("response");
                            parseSections( data );

                        }

                    } catch( Exception e ) {
                        llEmpty.setVisibility( View.VISIBLE );
                    }

                }
            };

    /**
     * Any network or HTTP failure hides the spinner and shows the empty view, whose button retries
     * loadData.
     */
    private final Response.ErrorListener loadErrorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse( VolleyError error ) {
                    pbLoading.setVisibility(View.GONE);
                    llEmpty.setVisibility( View.VISIBLE );
                }
            };

    /**
     * Unlike the list call, response here is an object, which MainData.generateMainData turns into
     * the extra passed to the shell. A missing result object throws inside the try and ends in the
     * error dialog.
     */
    private final Response.Listener<JSONObject> loadMainSuccessListener =
            new Response.Listener<JSONObject>() {
                @Override
                public void onResponse( JSONObject response ) {

                    try {

                        JSONObject result = response.optJSONObject( "result" );
                        boolean isError = result.optBoolean( "error" );

                        if( isError ) {

                            AlertDialog errorDialog = createErrorDialog();
                            errorDialog.show();

                        } else {

                            JSONObject data = response.optJSONObject( "response" );
                            MainData mainData = MainData.generateMainData( data );

                            Intent intent = new Intent()
                                    .setClass(getActivity(), MainBottomNavigation.class);
                            // Together these flags clear the current task before the shell starts,
                            // so back from the shell does not return to the section list.
                            intent.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK );
                            intent.putExtra( "main_data", mainData );
                            startActivity( intent );
                            getActivity().finish();

                        }

                    } catch( Exception e ) {

                        AlertDialog errorDialog = createErrorDialog();
                        errorDialog.show();

                    }

                }
            };

    private final Response.ErrorListener loadMainErrorListener =
            new Response.ErrorListener() {
                @Override
                public void onErrorResponse( VolleyError error ) {

                    AlertDialog errorDialog = createErrorDialog();
                    errorDialog.show();

                }
            };

    /**
     * Stores the picked section, then loads its main screen data and opens the shell.
     */
    private void goSection( String id, String title ) {
        // The id must be saved before loadMainData runs, because loadMainData reads the section id
        // back from preferences instead of taking it as an argument.
        preferences.saveSectionId( id );
        preferences.saveSectionName( title );
        loadMainData();
    }

    private void loadMainData() {

        pbLoading.setVisibility(View.VISIBLE);

        // Example: section id 12 and geozone id 3 give API_URL +
        // "wsmainscreen/mainscreen?s=12&g=3". Both values are in the query string, and the params
        // map passed is empty.
        String url = ApiConfig.API_URL + "wsmainscreen/mainscreen?s=" + preferences.getSectionId();
        String urlWithGeo = url + "&g=" + preferences.getGeozoneId();

        Map<String, String> params = new HashMap<>();
        JsonObjectRequest request =
                new JsonObjectRequest(
                        context,
                        Request.Method.GET,
                        urlWithGeo,
                        params,
                        null,
                        loadMainSuccessListener,
                        loadMainErrorListener
                );

        VolleySingleton.getInstance( context ).getRequestQueue().add( request );

    }

    public static SectionsFragment newInstance() {
        return new SectionsFragment();
    }

    /**
     * Replaces any earlier list. An element that is not a JSON object is logged and skipped, so
     * the list can be shorter than the array. A null array throws in length(), and the calling
     * listener catches it.
     */
    private void parseSections( JSONArray jsonArray ) {

        sections = new ArrayList<>();

        int size = jsonArray.length();
        for( int i = 0; i < size; i++ ) {

            try {
                JSONObject item = jsonArray.getJSONObject( i );
                Section section = Section.generateSection( item );
                sections.add(section);
            } catch( JSONException e ) {
                e.printStackTrace();
            }

        }
        showSections();

    }

    private void showSections() {

        if( context == null ) {
            return;
        }

        // A new adapter is built on each call over the current sections list. The click handler
        // indexes that same list, so positions match the rows.
        SectionsAdapter sectionsAdapter = new SectionsAdapter(context, 0, sections);
        lvSections.setAdapter( sectionsAdapter );
        lvSections.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick( AdapterView<?> parent, View view, int position, long id ) {

                        // Analytics failures are swallowed, so they never block navigation.
                        try {
                            FacebookAnalyticsSingleton.getInstance(getActivity())
                                    .eventSectionNavigation(sections.get(position) );
                        } catch( Exception ignored ) {}

                        goSection(sections.get(position).getId(), sections.get(position).getName());
                    }
                }
        );
        // Also hides the spinner on the path where onCreateView rebinds an already loaded list;
        // onCreateView had just made it visible and no request runs on that path.
        pbLoading.setVisibility( View.GONE );

    }

    /**
     * Runs the base toolbar setup first, then replaces the title with the sections title.
     */
    @Override
    public void configureToolbar(ActionBar actionBar) {
        super.configureToolbar(actionBar);

        String title = getString( R.string.sections_title );
        actionBar.setTitle( title );

    }

    /**
     * Hides the spinner, since every caller handles a failed main-data load. Pressing OK finishes
     * the activity, so the user leaves the screen rather than retrying.
     */
    AlertDialog createErrorDialog() {
        pbLoading.setVisibility( View.GONE );
        return new AlertDialog.Builder( getActivity() )
                .setTitle( getString( R.string.splash_initial_error_title ) )
                .setMessage( getString( R.string.splash_initial_error_title ) )
                .setPositiveButton(
                        "OK",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                                getActivity().finish();
                            }
                        }
                )
                .create();
    }


    public void loadData() {

        // The language is sent both in the query string and in the params map. getActivity()
        // supplies the context, so this must run while the fragment is attached.
        String getDataUrl = ApiConfig.API_URL + "wscatalog/sections?lang=" + preferences.getUserLang();

        Map<String, String> params = new HashMap<>();
        params.put( "lang", preferences.getUserLang() );

        JsonObjectRequest request =
                new JsonObjectRequest(
                        getActivity(),
                        Request.Method.GET,
                        getDataUrl,
                        params,
                        null,
                        loadSuccessListener,
                        loadErrorListener
                        );

        VolleySingleton.getInstance( getActivity() ).getRequestQueue().add( request );

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every view field is rebound on each view creation, because the old views belong to the
        // previous view hierarchy.
        View view = inflater.inflate( R.layout.fragment_sections_list, container, false );

        context = getActivity();
        preferences = new PreferencesHelper( context );
        pbLoading = (ProgressBar) view.findViewById( com.symerix.app.R.id.pb_sections_loading );
        pbLoading.setVisibility( View.VISIBLE );
        llEmpty = (LinearLayout) view.findViewById( com.symerix.app.R.id.ll_sections_empty );
        llEmpty.setVisibility( View.GONE );
        Button btReload = (Button) view.findViewById( com.symerix.app.R.id.bt_sections_empty_reload );
        // Reload reruns the list request, and its listeners set the empty view's visibility again
        // when it completes.
        btReload.setOnClickListener( v -> loadData() );

        lvSections = (ListView) view.findViewById( com.symerix.app.R.id.lv_sections );
        lvSections.setFastScrollEnabled( true );

        // Only a null list triggers a fetch. An array that parses to an empty list shows an empty
        // ListView with the empty view hidden.
        if( sections == null ) {
            loadData();
        } else {
            showSections();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

}

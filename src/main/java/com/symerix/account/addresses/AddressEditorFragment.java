/*
 * Edits one Address object in place through a form whose country list, chained option fields,
 * street suggestions and postcode all come from a remote address service over Volley. onCreateView
 * wires the text fields and checkbox to write straight into the shared address, recovers the
 * address and invoice flag from the arguments, and starts by loading the country list. Choosing a
 * country fetches that country's field definitions, which become one spinner per field. Picking a
 * value in a field clears every later field, the postcode and the street, then requests options
 * for the next field, or the postcode once the last field is set. After each edit the finish
 * controls follow address.isCompleted(invoice), and the host activity receives either the address
 * or a cancel through OnFinishAddressEditionListener.
 */
package com.symerix.account.addresses;

import com.symerix.config.ApiConfig;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.symerix.R;
import com.symerix.preferences.PreferencesHelper;
import com.symerix.utils.words.Capitalize;
import com.symerix.volley.JsonObjectRequest;
import com.symerix.volley.VolleySingleton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddressEditorFragment extends Fragment {

    /**
     * Argument key for the Serializable Address read back in onCreateView.
     */
    public static final String ADDRESS = "address";
    /**
     * Argument key for the invoice flag; only the two-argument newInstance sets it.
     */
    public static final String INVOICE = "invoice";
    /**
     * Used without a country id by loadCountries and with one by loadAddressFieldsForCountry; the
     * same string serves both requests.
     */
    private static final String ADD_ADD_URL = ApiConfig.API_URL + "wsaddress/addressfields/country_id/";
    /**
     * Option and postcode requests append the country id, a slash and a path of field keys and
     * selected ids to this base.
     */
    private static final String ADD_LOAD_FIELDS_URL = ApiConfig.API_URL + "wsaddress/addressfields/country_id/";
    /**
     * Street suggestion requests append the country id, the field path and a street segment to
     * this base.
     */
    private static final String ADD_AUTOCOMPLETE_URL = ApiConfig.API_URL + "wsaddress/typeahead/country_id/";

    private View fragmentView;

    private Context context;

    private Address address;

    private EditText etName;
    private EditText etLastName;
    private EditText etZipCode;
    private AutoCompleteTextView autotvStreet;
    private Spinner spinnerCountry;
    /**
     * Set from the country spinner or populateCountrySpinner; every request except the country
     * list puts it into its URL, so it must be set before any field, postcode or street request.
     */
    private String selectedCountryId;
    private CheckBox cbDefault;

    /**
     * When true, the name and last-name inputs hold the company name and VAT number instead, and
     * the default-address checkbox is hidden.
     */
    private boolean invoice = false;

    /**
     * Maps each field key to its spinner so that option responses, which carry only a key, find
     * their target. Its size equals the field count, and loadFieldsForIndex uses that to tell when
     * the last field is done.
     */
    private Map<String, Spinner> fieldOptions;

    /**
     * Set in onAttach only when the activity implements the interface.
     */
    private OnFinishAddressEditionListener editionListener;

    /**
     * Holds the most recent progress dialog; each showProgressDialog call replaces it, and the
     * response and error listeners dismiss it.
     */
    private ProgressDialog mDialog;

    private ImageView imgCancel;
    private ImageView imgFinish;

    /**
     * True until the first non-empty country selection after the view is created; it decides
     * whether stored fields are reused or definitions are fetched again.
     */
    private boolean firstLoad = true;
    LinearLayout saveLayout;
    TextView saveButton;
    /**
     * Mirrors the enabled state of imgFinish, because saveButton stays clickable and has to check
     * this flag itself.
     */
    boolean finishEnabled = false;

    /**
     * Called after every edit with address.isCompleted(invoice), so the check icon and the save
     * button always reflect the current address.
     */
    private void enableFinish (boolean enable) {
        imgFinish.setEnabled(enable);
        if (enable) {
            imgFinish.setImageResource(R.drawable.ic_check_a);
            finishEnabled = true;
        }
        else {
            imgFinish.setImageResource(R.drawable.ic_check_b);
            finishEnabled = false;
        }
    }

    public interface OnFinishAddressEditionListener {
        void onFinishAddress(Address address);
        void onCancelAddress();
    }

    /**
     * Scans the option array for an entry whose value equals id and returns its text, or "...."
     * when none matches. String.matches needs the whole value to match, so id "1" does not match
     * "12". An entry that throws JSONException is printed and skipped.
     */
    private String getNamefromId (JSONArray list, String id) {
        for (int i = 0; i < list.length(); i++) {
            try {
                if (list.getJSONObject(i).getString("value").matches(id)) {
                    return list.getJSONObject(i).getString("text");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "....";
    }

    /**
     * imgFinish only gets clicks while enabled, whereas saveButton always gets them and shows a
     * toast instead of finishing when the address is incomplete. Both finish paths hand over the
     * same address instance that the inputs have been editing.
     */
    private void initActionButtons() {

        imgFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editionListener.onFinishAddress(address);
            }
        });

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (finishEnabled)
                    editionListener.onFinishAddress(address);
                else
                    Toast.makeText(context, getString(R.string.address_not_completed), Toast.LENGTH_SHORT).show();
            }
        });

        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editionListener.onCancelAddress();
            }
        });
    }

    /**
     * Replaces the address's field list with one AddressField per definition in the response. The
     * fields must be stored before buildFieldSpinners, which iterates them, and the spinners must
     * exist before loadFieldsForIndex(0) asks for the first field's options. A null array makes
     * array.length() throw, which the calling listener catches.
     */
    private void initAddressFields(JSONArray array) throws Exception {
       ArrayList<AddressField> fields = new ArrayList<>();
        for (int i = 0; i < array.length(); i++)
        {
            AddressField addressField = AddressField.generateAddressField(array.optJSONObject(i));
            fields.add(addressField);
        }
        address.setAddressFields(fields);

        enableFinish(address.isCompleted(invoice));

        buildFieldSpinners();
        loadFieldsForIndex(0);
    }

    /**
     * Leaves the INVOICE key out, so the form opens in personal-address mode.
     */
    public static AddressEditorFragment newInstance(Address address) {
        final AddressEditorFragment fragment = new AddressEditorFragment();
        final Bundle args = new Bundle();

        args.putSerializable(ADDRESS, address);
        fragment.setArguments(args);

        return fragment;
    }


    private void showError (String descripcion) {
        Toast.makeText(context, descripcion, Toast.LENGTH_LONG).show();
    }


    /**
     * If the activity does not implement the interface, the ClassCastException is swallowed and
     * editionListener keeps its previous value.
     */
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            editionListener = (OnFinishAddressEditionListener) activity;
        } catch (ClassCastException e) {
        }
    }

    PreferencesHelper preferences;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The activity serves as the Context for toasts, dialogs, adapters and the Volley queue
        // until the view is destroyed.
        fragmentView = inflater.inflate(R.layout.fragment_address_editor, container, false);
        context = getActivity();

        preferences = new PreferencesHelper(context);

        etName = (EditText) fragmentView.findViewById(R.id.et_edit_address_name);
        etName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The same input feeds the company name in invoice mode and the first name
                // otherwise, so the completeness check has to receive the invoice flag.
                if (invoice)
                    address.setCompanyName(s.toString());
                else
                    address.setFirstName(s.toString());
                enableFinish(address.isCompleted(invoice));
            }
        });

        etLastName = (EditText) fragmentView.findViewById(R.id.et_edit_address_lastname);
        etLastName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // In invoice mode the second input carries the VAT number.
                if (invoice)
                    address.setVatNumber(s.toString());
                else
                address.setLastName(s.toString());

                enableFinish(address.isCompleted(invoice));
            }
        });

        etZipCode = (EditText) fragmentView.findViewById(R.id.et_edit_address_zipcode);
        etZipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // The postcode is also written by street suggestions and by the postcode lookup;
                // each of those also calls setText here, so this watcher runs for them too.
                address.setPostCode(s.toString());
                enableFinish(address.isCompleted(invoice));
            }
        });

        imgFinish = (ImageView) fragmentView.findViewById(R.id.img_edit_address_ready);
        imgCancel = (ImageView) fragmentView.findViewById(R.id.img_edit_address_cancel);

        saveLayout = (LinearLayout) fragmentView.findViewById(R.id.layout_address_editor_save);
        saveButton = (TextView) fragmentView.findViewById(R.id.tv_address_editor_save);

        // Must run after imgFinish, imgCancel and saveButton have been found above.
        initActionButtons();

        autotvStreet = (AutoCompleteTextView) fragmentView.findViewById(R.id.auto_tv_edit_address_street);
        setupStreetAutocomplete();

       cbDefault = (CheckBox) fragmentView.findViewById(R.id.cb_edit_address_to_main);

        cbDefault.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                address.setDefaultAddressBook(isChecked);
            }
        });


        // The address is read from the arguments only while the field is null, so when the view is
        // recreated the fragment keeps the instance already being edited.
        if (address == null) {
            Bundle arguments = getArguments();
            if (arguments != null) {
                if (arguments.containsKey(INVOICE)) {
                    invoice = arguments.getBoolean(INVOICE);

                }
                if (arguments.containsKey(ADDRESS)) {
                    if (arguments.getSerializable(ADDRESS) != null)
                        address = (Address) arguments.getSerializable(ADDRESS);

                }
            }
            // With no usable argument, editing starts from an empty Address.
            if (address == null)
                address = new Address();
        }

        if (invoice) {
            etName.setHint(getString(R.string.address_company));
            etLastName.setHint(getString(R.string.address_vat));
            cbDefault.setVisibility(View.GONE);
        }

        // Reset on every view creation so the first country selection in the new view can reuse
        // fields the address already holds.
        firstLoad = true;
        spinnerCountry = (Spinner) fragmentView.findViewById(R.id.spinner_address_country);
        spinnerCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Each item is a map built in populateCountrySpinner, with "text" for the country
                // name and "value" for its id.
                HashMap<String, String> selected = (HashMap<String, String>) parent.getItemAtPosition(position);
                // An entry with an empty value changes nothing.
                if (selected.get("value").equalsIgnoreCase("")) {

                }
                else {
                    selectedCountryId = selected.get("value");

                    // This branch runs only on the first real country selection of each view.
                    // If the address already has fields, spinners are rebuilt from them
                    // and their options are reloaded, so no selection is lost. Otherwise the field
                    // definitions for the country are fetched.
                    if (address != null && firstLoad) {
                        // Stored fields are rebuilt as placeholder spinners, the inputs are
                        // refilled from the address, and options are requested again for every
                        // field up to the first one without a selection.
                        if (address.getAddressFields() != null && address.getAddressFields().size() > 0) {
                            try {
                                buildFieldSpinners();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            fillFormFromAddress();
                            reloadFieldOptions();
                        } else {
                            // The address has no fields yet, so the inputs are filled first and
                            // the definitions for the chosen country are fetched, which calls
                            // initAddressFields when they arrive.
                            fillFormFromAddress();

                            loadAddressFieldsForCountry();
                        }

                    } else {
                        // Aqui cargar...
                        if (address== null)
                            address = new Address();
                        // A later country change fetches definitions again, and their arrival
                        // replaces all fields and their selections.
                        loadAddressFieldsForCountry();
                    }
                    // The new country id is stored even before the field definitions have arrived.
                    address.setCountryId(selectedCountryId);

                    // onCreateView sets this back to true when the view is recreated.
                    firstLoad = false;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        loadCountries();

        return fragmentView;
    }



    /**
     * Empties the container and the key map, then inflates one spinner per field in list order.
     * Each spinner starts with a single placeholder entry showing the field's text and an empty
     * value. fieldIndex captures the loop index so that each listener knows its position in the
     * field list.
     */
    void buildFieldSpinners () throws Exception {
        fieldOptions = new HashMap<>();
        LinearLayout container = (LinearLayout) fragmentView.findViewById(R.id.layout_edit_address_field_container);
        container.removeAllViews();

       for (int i = 0; i < address.getAddressFields().size(); i++) {

            final int fieldIndex = i;
            LinearLayout fieldHolder = (LinearLayout) getActivity().getLayoutInflater().inflate(R.layout.address_field_component, container, false);
            final Spinner fieldSpinner = (Spinner) fieldHolder.findViewById(R.id.spinner_address_field);
            fieldSpinner.setBackgroundResource(R.drawable.background_line_bottom_a);
            fieldSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                    // Items are maps from populateSpinner; position 0 is always the placeholder
                    // with an empty value.
                    HashMap<String, String> selected = (HashMap<String, String>) parent.getItemAtPosition(position);

                    // Choosing the placeholder, including the spinner's own initial selection,
                    // leaves the address alone and only greys the shown text while the field has
                    // no value.
                    if (selected.get("value").equalsIgnoreCase("")) {

                        if (address.getAddressFields().get(fieldIndex).getSelectedId().matches("")) {
                            TextView t = (TextView) parent.getChildAt(0);
                            t.setTextColor(Color.GRAY);
                        }
                    }
                    else {
                        // Both the id, used in request paths, and the display text are stored on
                        // the field.
                        address.getAddressFields().get(fieldIndex).setSelectedId(selected.get("value"));
                        address.getAddressFields().get(fieldIndex).setSelectedText(selected.get("text"));

                        // Later fields depend on this choice, so each gets an empty id, its own
                        // label back as the selected text, and a spinner with only the
                        // placeholder. With three fields, choosing in field 0 resets fields 1 and
                        // 2.
                        for (int i = fieldIndex + 1; i < address.getAddressFields().size(); i++) {
                            address.getAddressFields().get(i).setSelectedId("");
                            address.getAddressFields().get(i).setSelectedText(address.getAddressFields().get(i).getText());

                            try {
                                populateFieldSpinner(null, address.getAddressFields().get(i).getKey());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }

                        // Postcode and street belong to the old selection chain, so both are
                        // cleared. setText also fires their watchers, and finish is then forced
                        // off.
                        etZipCode.setText("");
                        address.setPostCode("");

                        autotvStreet.setText("");
                        address.setStreet("");

                        enableFinish(false);
                        // For the last field, index + 1 equals the spinner count, so this requests
                        // the postcode instead of more options.
                        loadFieldsForIndex(fieldIndex + 1);
                    }

                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
            // The map key is the same key that option responses return.
            fieldOptions.put(address.getAddressFields().get(i).getKey(), fieldSpinner);

            container.addView(fieldHolder);
            // No option list is passed, so only the placeholder entry exists until the options for
            // this field arrive.
            populateSpinner(address.getAddressFields().get(i).getText(), null, null, fieldSpinner);
        }
    }


    /**
     * Typing asks for street suggestions only while the text is non-empty, no postcode is known
     * yet and the address has a complete path. Once a postcode is set, by the lookup or by a
     * picked suggestion, typing stops querying. Every change is still written to the address and
     * re-checks completeness.
     */
    void setupStreetAutocomplete () {
        autotvStreet.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (!s.toString().equalsIgnoreCase("")) {
                    if (address.getPostCode() == null || address.getPostCode().matches("")) {
                        if (address.getCompletePath() != null) {
                            requestStreetSuggestions(address.getCompletePath(), s.toString());
                        }
                    }
                }

                address.setStreet(s.toString());
                enableFinish(address.isCompleted(invoice));
            }
        });

        autotvStreet.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Suggestion items are the maps built in showStreetSuggestions, with "text" and
                // "zip".
                HashMap<String, String> selected = (HashMap<String, String>) parent.getItemAtPosition(position);

                String text = selected.get("text");
                autotvStreet.setText(text);
                address.setStreet(text);

                // Moves the cursor to the end of the chosen street; a 7-character street puts it
                // at 7.
                int p = text.length();
                autotvStreet.setSelection(p,p);

                // A picked suggestion sets the postcode as well.
                String zip = selected.get("zip");
                etZipCode.setText(zip);
                address.setPostCode(zip);

                enableFinish(address.isCompleted(invoice));

            }
        });
        // Suggestions show after one typed character.
        autotvStreet.setThreshold(1);
    }

    /**
     * Each setText fires the matching watcher, which writes the same value back into the address
     * and recomputes the finish state. The default checkbox is disabled when the address is
     * already the default one, so it cannot be unchecked here.
     */
    void fillFormFromAddress () {
        if (invoice){
            etName.setText(address.getCompanyName());
            etLastName.setText(address.getVatNumber());
        }
        else {
            etName.setText(address.getFirstName());
            etLastName.setText(address.getLastName());
        }

        etZipCode.setText(address.getPostCode());
        autotvStreet.setText(address.getStreet());
        cbDefault.setChecked(address.isDefaultAddressBook());
        cbDefault.setEnabled(!address.isDefaultAddressBook());
    }

    /**
     * Shows the loading dialog; successInitListener dismisses it and builds the fields, and
     * errorListener handles failures.
     */
    void loadAddressFieldsForCountry () {
        showProgressDialog(getString(R.string.loading));
        String url = ADD_ADD_URL + selectedCountryId;
        Log.d("INIT LOAD", url);
        JsonObjectRequest request = new JsonObjectRequest(context, Request.Method.GET, url, null, null, successInitListener, errorListener);
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * No dialog is shown for option requests. With country id 7 and path "k1/3/k2", the URL ends
     * in "country_id/7/k1/3/k2", and the response's key tells which spinner to fill.
     */
    void requestFieldOptions (String paramsPath) {
        String url = ADD_LOAD_FIELDS_URL + selectedCountryId + "/";

        url = url + paramsPath;
        Log.d("FIELD LOAD", url);
        JsonObjectRequest request = new JsonObjectRequest(context, Request.Method.GET, url, null, null, successLoadFieldsListener, errorLoadFieldsListener);
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * With path "k1/3/k2/5/" and typed "a b", the URL ends in "k1/3/k2/5/street/a%20b".
     */
    void requestStreetSuggestions (String paramsPath, String street) {
        String url = ADD_AUTOCOMPLETE_URL + selectedCountryId + "/";
        // The typed street goes into the URL path, so it is encoded
        url = url + paramsPath + "street/" + Uri.encode(street);
        Log.d("STREET LOAD", url);
        JsonObjectRequest request = new JsonObjectRequest(context, Request.Method.GET, url, null, null, successLoadStreetListener, errorLoadStreetListener);
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Same URL shape as an option request, but the path ends after the last selected id and the
     * response goes to successLoadZipListener.
     */
    void requestZipCode (String paramspath) {
        String url = ADD_LOAD_FIELDS_URL + selectedCountryId + "/";
        url = url + paramspath;
        Log.d("ZIP LOAD", url);
        JsonObjectRequest request = new JsonObjectRequest(context, Request.Method.GET, url, null, null, successLoadZipListener, errorLoadZipListener);
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }

    /**
     * Each response replaces the whole suggestion adapter; a candidate missing "text" or "zip" is
     * skipped.
     */
    void showStreetSuggestions (JSONArray candidates) {
        ArrayList<HashMap<String, String>> values = new ArrayList<>();

        for (int i = 0; i < candidates.length(); i++)
        {
            HashMap<String, String> option = new HashMap<>();
            try {
                option.put("text", candidates.getJSONObject(i).getString("text"));
                option.put("zip", candidates.getJSONObject(i).getString("zip"));
                values.add(option);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        SimpleAdapter adapter = new SimpleAdapter(context, values,
                android.R.layout.simple_spinner_dropdown_item,
                new String[] {"text"},
                new int[] {android.R.id.text1});
        autotvStreet.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * While index is below the spinner count, the path lists each earlier key with its selected id
     * and ends with the key at index. With keys A, B, C and ids 1, 2, index 1 gives "A/1/B". When
     * index equals the count, the path covers every field and is used for the postcode: with ids
     * 1, 2, 3 it gives "A/1/B/2/C/3/", sent only when the last field has a non-empty id.
     */
    void loadFieldsForIndex (final int index) {
        String fieldPath = "";
        if (fieldOptions.size() != index) {
            for (int i = 0; i <= index; i++) {
                fieldPath = fieldPath + address.getAddressFields().get(i).getKey();
                if (i == index)
                    continue;
                fieldPath = fieldPath + "/" + address.getAddressFields().get(i).getSelectedId() + '/';
            }
            requestFieldOptions(fieldPath);
        }
        else {
            if ((address.getAddressFields().get(index - 1).getSelectedId() != null && !address.getAddressFields().get(index - 1).getSelectedId().matches(""))) {

                for (int i = 0; i < index; i++) {
                    fieldPath = fieldPath + address.getAddressFields().get(i).getKey();
                    fieldPath = fieldPath + "/" + address.getAddressFields().get(i).getSelectedId() + '/';
                }
                requestZipCode(fieldPath);
            }
        }
    }

    /**
     * Dismisses the loading dialog before parsing. A result whose error flag is true shows the
     * server description. A missing result or response object, or a null fields array, throws and
     * ends in the generic unexpected-error toast.
     */
    private final Response.Listener<JSONObject> successInitListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject responseObject) {

            if ((mDialog != null) && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            try {

                // optBoolean yields false when the flag is absent, so a response without it counts
                // as a success.
                int resultError = responseObject.optJSONObject("result").optBoolean("error") ? 1 : 0;

                if (resultError == 1) {
                    showError(responseObject.optJSONObject("result").optString("description"));
                }
                else {
                   JSONArray array = responseObject.optJSONObject("response").optJSONArray("fields");
                    initAddressFields(array);
                }
            }
            catch (Exception ex) {
                if ((mDialog != null) && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };

    /**
     * Handles the country list the same way and fills the country spinner. The selection made
     * there starts the field-definition request.
     */
    private final Response.Listener<JSONObject> successCountryListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject responseObject) {

            if ((mDialog != null) && mDialog.isShowing()) {
                mDialog.dismiss();
            }

            try {

                int resultError = responseObject.optJSONObject("result").optBoolean("error") ? 1 : 0;

                if (resultError == 1) {
                    showError(responseObject.optJSONObject("result").optString("description"));
                }
                else {
                    JSONArray array = responseObject.optJSONObject("response").optJSONArray("countries");
                    populateCountrySpinner(array);
                }
            }
            catch (Exception ex) {
                if ((mDialog != null) && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };

    /**
     * Shared by the country list and field definition loads. It acts only while the fragment is
     * still attached, so a late failure does not use a missing activity.
     */
    private final Response.ErrorListener errorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if ((getActivity() != null) && isAdded()) {
                if ((mDialog != null) && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                Log.d("INIT LOAD ERROR", String.valueOf(volleyError.getMessage()));
                showError(getString(R.string.comm_generic_error));
            }
        }
    };

    /**
     * No dialog is involved. Several option requests can be in flight at once (see
     * reloadFieldOptions), and the returned key lets each response fill its own spinner in
     * whatever order they arrive.
     */
    private final Response.Listener<JSONObject> successLoadFieldsListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject responseObject) {
            try {

                int resultError = responseObject.optJSONObject("result").optBoolean("error") ? 1 : 0;

                if (resultError == 1) {
                    showError(responseObject.optJSONObject("result").optString("description"));
                }
                else {
                    JSONObject response = responseObject.optJSONObject("response");
                    JSONArray fieldsArray = response.optJSONArray("values");
                    populateFieldSpinner(fieldsArray, response.optString("key"));
                }
            }
            catch (Exception ex) {

                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };

    private final Response.ErrorListener errorLoadFieldsListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if ((getActivity() != null) && isAdded()) {
                showError(getString(R.string.comm_generic_error));
            }
        }
    };

    /**
     * When the response has a zip object, its "zip" string, empty if missing since optString
     * defaults to "", becomes the postcode, and completeness is checked again.
     */
    private final Response.Listener<JSONObject> successLoadZipListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject responseObject) {
            try {

                int resultError = responseObject.optJSONObject("result").optBoolean("error") ? 1 : 0;

                if (resultError == 1) {
                    showError(responseObject.optJSONObject("result").optString("description"));
                }
                else {
                    JSONObject response = responseObject.optJSONObject("response");
                    JSONObject zipObject = response.optJSONObject("zip");
                    if (zipObject != null && zipObject.optString("zip") != null) {
                        etZipCode.setText(zipObject.optString("zip"));
                        address.setPostCode (zipObject.optString("zip"));
                        enableFinish(address.isCompleted(invoice));
                    }

                }
            }
            catch (Exception ex) {

                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };

    private final Response.ErrorListener errorLoadZipListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            if ((getActivity() != null) && isAdded()) {
                showError(getString(R.string.comm_generic_error));
            }
        }
    };

    /**
     * A response without a candidates array leaves the current suggestions unchanged.
     */
    private final Response.Listener<JSONObject> successLoadStreetListener = new Response.Listener<JSONObject>() {
        @Override
        public void onResponse(JSONObject responseObject) {
            try {

                int resultError = responseObject.optJSONObject("result").optBoolean("error") ? 1 : 0;

                if (resultError == 1) {
                    showError(responseObject.optJSONObject("result").optString("description"));
                }
                else {
                    JSONObject response = responseObject.optJSONObject("response");
                    JSONArray candidates = response.optJSONArray("candidates");
                    if (candidates != null) {
                        showStreetSuggestions(candidates);

                    }

                }
            }
            catch (Exception ex) {

                showError(getString(R.string.comm_unexpected_error));
            }
        }
    };

    /**
     * Logs the failure before the attachment check, so it is logged even after the fragment is
     * detached.
     */
    private final Response.ErrorListener errorLoadStreetListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError volleyError) {
            Log.d("STREET LOAD ERROR", String.valueOf(volleyError.getMessage()));
            if ((getActivity() != null) && isAdded()) {
                showError(getString(R.string.comm_generic_error));
            }
        }
    };

    /**
     * The dialog can be cancelled, but the cancel listener does nothing, so cancelling only hides
     * it and the request still completes.
     */
    void showProgressDialog(String descripcion) {
        mDialog = new ProgressDialog(context);
        mDialog.setMessage(descripcion);
        mDialog.setCancelable(true);
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });

        mDialog.show();
    }

    /**
     * Requests the country list from the base address-fields URL with no country id appended; the
     * countries are read from the response's "countries" array.
     */
    void loadCountries () {
        showProgressDialog(getString(R.string.loading));
        String url =
                ADD_ADD_URL;
        Log.d("INIT LOAD", url);
        JsonObjectRequest request = new JsonObjectRequest(context, Request.Method.GET, url, null, null, successCountryListener, errorListener);
        VolleySingleton.getInstance(context).getRequestQueue().add(request);
    }



    /**
     * Builds text/value maps from "country" and "country_id", then picks the address's stored
     * country by case-insensitive id match, or else the first entry. With values "1" and "7" and
     * stored id "7", position 1 is selected. Setting the selection fires the country listener in
     * onCreateView, which continues the loading.
     */
    void populateCountrySpinner (JSONArray list) throws Exception {

        ArrayList<HashMap<String, String>> values = new ArrayList<>();

        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                HashMap<String, String> option = new HashMap<>();
                try {
                    option.put("text", list.getJSONObject(i).getString("country"));
                    option.put("value", list.getJSONObject(i).getString("country_id"));
                    values.add(option);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        SimpleAdapter adapter = new SimpleAdapter(context, values,
                android.R.layout.simple_spinner_item,
                new String[] {"text"},
                new int[] {android.R.id.text1});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerCountry.setAdapter(adapter);


        if (address != null && address.getCountryId() != null) {
            boolean found = false;
            for (int i = 0; i < adapter.getCount(); i++) {
                HashMap<String, String> data = (HashMap<String, String>) adapter.getItem(i);
                if (data.get("value").equalsIgnoreCase(address.getCountryId()))
                {
                    found = true;
                    spinnerCountry.setSelection(i);
                    selectedCountryId = data.get("value");
                    break;
                }
            }

            if (!found) {
                HashMap<String, String> data = (HashMap<String, String>) adapter.getItem(0);
                selectedCountryId = data.get("value");
                spinnerCountry.setSelection(0);
            }
        }
        else {
            HashMap<String, String> data = (HashMap<String, String>) adapter.getItem(0);
            selectedCountryId = data.get("value");
            spinnerCountry.setSelection(0);
        }

    }

    /**
     * When the address already has an id for this key, the placeholder shows that id's name from
     * the new list. Otherwise it shows the field's stored text, or "-" when there is no address.
     */
    void populateFieldSpinner (JSONArray list, String key) throws Exception {

        Spinner spinner = fieldOptions.get(key);

        String idtoSearch = null;
        String textToSet = "-";

        if (address != null) {
            String idAtAddress = address.findSelectedAddressFieldId(key);
            if (idAtAddress != null && !idAtAddress.matches(""))
                idtoSearch = idAtAddress;
            else
                textToSet = address.findAddressFieldText(key);
        }

        populateSpinner(textToSet, idtoSearch, list, spinner);

    }

    /**
     * Position 0 is always a placeholder with an empty value, showing either the name found for
     * selectedId or defText, and the list entries follow in order. Every shown text goes through
     * Capitalize.capitalize. A value already chosen therefore shows both at position 0 and at its
     * own entry.
     */
    void populateSpinner (String defText, String selectedId, JSONArray list, Spinner spinner) throws Exception {

        ArrayList<HashMap<String, String>> values = new ArrayList<>();

        HashMap<String, String> option = new HashMap<>();
        if (selectedId != null){
            option.put("text", Capitalize.capitalize(getNamefromId(list, selectedId)));
            option.put("value", "");
        }
        else {
            option.put("text", Capitalize.capitalize(defText));
            option.put("value", "");
        }

        values.add(option);

        if (list != null) {
            for (int i = 0; i < list.length(); i++) {
                option = new HashMap<>();
                try {
                    option.put("text", Capitalize.capitalize(list.getJSONObject(i).getString("text")));
                    option.put("value", list.getJSONObject(i).getString("value"));
                    values.add(option);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        SimpleAdapter adapter = new SimpleAdapter(context, values,
                android.R.layout.simple_spinner_item,
                new String[] {"text"},
                new int[] {android.R.id.text1});
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

    }

    /**
     * Requests options for each field from the first one, including the first field without a
     * selection, and then stops. With keys A, B, C and ids 1 and empty, it sends "A" and "A/1/B".
     * The requests are queued together, without waiting for replies.
     */
    void reloadFieldOptions () {

        if (address.getAddressFields() == null)
            return;

        String fieldPath = "";
        for (int i = 0; i < address.getAddressFields().size(); i++) {
            fieldPath = fieldPath + address.getAddressFields().get(i).getKey();
            requestFieldOptions(fieldPath);

            if (address.getAddressFields().get(i).getSelectedId() == null  ||
                    address.getAddressFields().get(i).getSelectedId().matches(""))
                return;

            fieldPath = fieldPath + "/" + address.getAddressFields().get(i).getSelectedId() + '/';

        }
    }

    /**
     * Same as the one-argument factory, and also stores the invoice flag that onCreateView reads.
     */
    public static AddressEditorFragment newInstance(Address address, boolean invoice) {
        final AddressEditorFragment fragment = new AddressEditorFragment();
        final Bundle args = new Bundle();
        args.putSerializable(ADDRESS, address);
        args.putBoolean(INVOICE, invoice);
        fragment.setArguments(args);

        return fragment;
    }

}

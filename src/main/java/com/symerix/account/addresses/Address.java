/*
 * Holds one address-book entry that is built from server JSON and turned back into a request body.
 * generateAddress reads a full entry, including names, the nested "Address" object and its list of
 * AddressField items, while generateDisplayAddress reads only the display parts of an address
 * object. toJSONObject writes the entry back as nested objects, mapping each AddressField's key to
 * its selected id. The find methods and getCompletePath search or join the addressFields list,
 * whose order comes from the JSON array and is reversed in one case.
 */
package com.symerix.account.addresses;

import android.content.Context;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Address implements Serializable {

    /**
     * Kept fixed so that serialized instances stay readable after compatible changes to the class.
     */
    private static final long serialVersionUID = 2510454117262616274L;

    private String AddressBookId;

    private boolean isDefaultAddressBook;
    private String firstName;
    private String lastName;
    private String postCode;
    private String street;
    private String countryId;
    /**
     * Null unless set; the parsers set it only when the JSON contains "AddressData", and every
     * method here that reads it checks for null first.
     */
    private ArrayList<AddressField> addressFields;
    private String vatNumber;
    private String companyName;
    private String displayCountry;
    private String displayRegion;
    private String displayCity;
    private String latitude;
    private String longitude;
    private String complement;
    /**
     * A Boolean that stays null unless set; generateAddress sets it to false when "is_manual" is
     * absent.
     */
    private Boolean isManual;

    public boolean isCompleted(boolean ignoreClickAndCollect) {

        return true;
    }

    /**
     * Top-level values are read with optString, so a missing key gives an empty string rather than
     * null. If "Address" is missing, the first call on it throws, the catch prints the stack
     * trace, and the entry is returned with only the top-level values set.
     */
    public static Address generateAddress(JSONObject jsonObject) {

        Address address = new Address();

        address.setAddressBookId(jsonObject.optString("AddressBookId"));

        address.setDefaultAddressBook(jsonObject.optBoolean("isDefaultAddressBook"));
        address.setFirstName(jsonObject.optString("FirstName"));
        address.setLastName(jsonObject.optString("LastName"));
        address.setVatNumber(jsonObject.optString("VatNumber"));
        address.setCompanyName(jsonObject.optString("CompanyName"));

        try {

            JSONObject jsonObjectAddress = jsonObject.optJSONObject("Address");

            address.setPostCode(jsonObjectAddress.optString("AddressPostCode"));
            address.setStreet(jsonObjectAddress.optString("AddressStreet"));
            address.setDisplayCountry(jsonObjectAddress.optString("AddressCountry"));
            address.setDisplayRegion(jsonObjectAddress.optString("AddressRegion"));
            address.setDisplayCity(jsonObjectAddress.optString("AddressCity"));
            address.setLatitude(jsonObjectAddress.optString("AddressLatitude"));
            address.setLongitude(jsonObjectAddress.optString("AddressLongitude"));
            address.setComplement(jsonObjectAddress.optString("AddressComplement"));
            address.setManual(jsonObjectAddress.optBoolean("is_manual", false));

            if (jsonObjectAddress.optJSONObject("AddressData") != null) {

                address.setCountryId(jsonObjectAddress.optJSONObject("AddressData").optString("country_id"));

                // When "CountryData" is absent this is null and the loop below throws into the
                // catch, leaving countryId set but addressFields null.
                JSONArray addressData = jsonObjectAddress.optJSONObject("AddressData").optJSONArray("CountryData");
                ArrayList<AddressField> mAddressFields = new ArrayList<>();

                for (int i = 0; i < addressData.length(); i++) {
                    mAddressFields.add(AddressField.generateAddressField(addressData.optJSONObject(i)));
                }

                //The array to be order downward instead upward when there is town_id
                if (addressData != null && addressData.length() > 0 && addressData.optJSONObject(0).optString("rel").equalsIgnoreCase("town_id")) {
                    Collections.reverse(mAddressFields);
                }

                address.setAddressFields(mAddressFields);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return address;
    }

    /**
     * Reads postcode, street, and display country, region and city straight from an address
     * object. It sets no names, ids, country id, coordinates or manual flag, and it never reverses
     * the field list.
     */
    public static Address generateDisplayAddress(JSONObject jsonObject) {

        Address address = new Address();

        try {

            address.setPostCode(jsonObject.optString("AddressPostCode"));
            address.setStreet(jsonObject.optString("AddressStreet"));
            address.setDisplayCountry(jsonObject.optString("AddressCountry"));
            address.setDisplayRegion(jsonObject.optString("AddressRegion"));
            address.setDisplayCity(jsonObject.optString("AddressCity"));

            if (jsonObject.optJSONObject("AddressData") != null) {

                JSONArray addressData = jsonObject.optJSONObject("AddressData").optJSONArray("CountryData");
                ArrayList<AddressField> mAddressFields = new ArrayList<>();

                for (int i = 0; i < addressData.length(); i++) {
                    mAddressFields.add(AddressField.generateAddressField(addressData.optJSONObject(i)));
                }

                address.setAddressFields(mAddressFields);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return address;
    }

    /**
     * Transform this object into a {@link JSONObject} object
     *
     * @return {@link JSONObject}
     */
    public JSONObject toJSONObject(Context context) {

        // Builds three levels: default_address and address_data at the top; names, company, VAT
        // number and address_book_id inside address_data; and country, field ids, postcode and
        // street inside its "address" object. Null strings are sent as empty strings, and a null
        // AddressBookId as the number 0.
        JSONObject jsonObject = new JSONObject();
        JSONObject jsonObjectAddress = new JSONObject();
        JSONObject jsonObjectAddressData = new JSONObject();

        try {

            jsonObject.put("default_address", isDefaultAddressBook);

            if (AddressBookId != null) {
                jsonObjectAddress.put("address_book_id", AddressBookId);
            } else {
                jsonObjectAddress.put("address_book_id", 0);
            }

            if (firstName != null) {
                jsonObjectAddress.put("firstname", firstName);
            } else {
                jsonObjectAddress.put("firstname", "");
            }

            if (lastName != null) {
                jsonObjectAddress.put("lastname", lastName);
            } else {
                jsonObjectAddress.put("lastname", "");
            }
            if (companyName != null) {
                jsonObjectAddress.put("company_name", companyName);
            } else {
                jsonObjectAddress.put("company_name", "");
            }

            if (vatNumber != null) {
                jsonObjectAddress.put("vat_number", vatNumber);
            } else {
                jsonObjectAddress.put("vat_number", "");
            }

            // org.json's put removes the key when the value is null, so a null countryId leaves
            // country_id out of the body. The same holds for postcode and street below.
            jsonObjectAddressData.put("country_id", countryId);

            if (addressFields != null) {
                for (int i = 0; i < addressFields.size(); i++) {
                    // Each field adds one pair, from its key to its selected id, and a field with
                    // a null id is left out. A later put with the same key overwrites an earlier
                    // one, and this includes the postcode and street puts that follow.
                    jsonObjectAddressData.put(addressFields.get(i).getKey(), addressFields.get(i).getSelectedId());
                }
            }

            jsonObjectAddressData.put("postcode", postCode);
            jsonObjectAddressData.put("address_street", street);
            jsonObjectAddressData.put("address_city", "");

            jsonObjectAddress.put("address", jsonObjectAddressData);
            jsonObject.put("address_data", jsonObjectAddress);

            return jsonObject;

        } catch (JSONException e) {
            // Any JSONException makes the whole method return null, so callers never get a partial
            // body.
            return null;
        }
    }

    public boolean isDefaultAddressBook() {
        return isDefaultAddressBook;
    }

    public void setDefaultAddressBook(boolean isDefaultAddressBook) {
        this.isDefaultAddressBook = isDefaultAddressBook;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPostCode() {
        return postCode;
    }

    public void setPostCode(String postCode) {
        this.postCode = postCode;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCountryId() {
        return countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public ArrayList<AddressField> getAddressFields() {
        return addressFields;
    }

    public void setAddressFields(ArrayList<AddressField> addressFields) {
        this.addressFields = addressFields;
    }

    /**
     * Gets a the text to show of a field from addressFields using its key
     *
     * @param key Key of the field to find
     * @return Text to show of the address field. If not found, return null
     */
    public String findAddressFieldText(String key) {

        // The key is passed to String.matches, so it acts as a regular expression that must match
        // the whole field key; the first match in list order wins.
        if (addressFields != null) {

            for (int i = 0; i < addressFields.size(); i++) {

                if (addressFields.get(i).getKey().matches(key)) {
                    return addressFields.get(i).getText();
                }
            }
        }

        return null;
    }

    /**
     * Gets a the selected ID of a field from addressFields using its key
     *
     * @param key Key of the field to find
     * @return The selected ID of the address field. If not found, return null
     */
    public String findSelectedAddressFieldId(String key) {

        // Uses the same regular-expression search as findAddressFieldText, but returns the
        // selected id of the first field whose key matches.
        if (addressFields != null) {

            for (int i = 0; i < addressFields.size(); i++) {

                if (addressFields.get(i).getKey().matches(key)) {
                    return addressFields.get(i).getSelectedId();
                }
            }
        }

        return null;
    }

    public String getVatNumber() {
        return vatNumber;
    }

    public void setVatNumber(String vatNumber) {
        this.vatNumber = vatNumber;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getDisplayCountry() {
        return displayCountry;
    }

    /**
     * Package-private, like the other display and id setters, so only classes in this package can
     * set them.
     */
    void setDisplayCountry(String displayCountry) {
        this.displayCountry = displayCountry;
    }

    public String getDisplayRegion() {
        return displayRegion;
    }

    void setDisplayRegion(String displayRegion) {
        this.displayRegion = displayRegion;
    }

    public String getDisplayCity() {
        return displayCity;
    }

    void setDisplayCity(String displayCity) {
        this.displayCity = displayCity;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getComplement() {
        return complement;
    }

    public void setComplement(String complement) {
        this.complement = complement;
    }

    public String getCompletePath() {

        // Joins every field as key/selectedId/, so fields "a" with id "5" and "b" with id "12"
        // give "a/5/b/12/". A field with a null or empty id makes the result null, and a null or
        // empty field list gives "".
        String path = "";

        if (addressFields != null) {
            for (int i = 0; i < addressFields.size(); i++) {
                if (getAddressFields().get(i).getSelectedId() != null && !getAddressFields().get(i).getSelectedId().matches("")) {
                    path = path + getAddressFields().get(i).getKey();
                    path = path + "/" + getAddressFields().get(i).getSelectedId() + "/";
                } else {
                    return null;
                }
            }
        }

        return path;
    }

    public Boolean getManual() {
        // May return null for an object built by the constructor or by generateDisplayAddress.
        return isManual;
    }

    public void setManual(Boolean manual) {
        isManual = manual;
    }

    public String getAddressBookId() {
        return AddressBookId;
    }

    void setAddressBookId(String addressBookId) {
        AddressBookId = addressBookId;
    }
}

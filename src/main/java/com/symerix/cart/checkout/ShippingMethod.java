/*
 * Holds one delivery option parsed from a JSON object, together with optional pickup-point
 * details. The package-private constructor reads every key with the opt methods, so missing
 * strings become empty strings and missing flags become false. The nested Field is built only when
 * an "extra_fields" object is present. Getters expose the parsed values.
 */
package com.symerix.cart.checkout;

import org.json.JSONObject;

public class ShippingMethod {
    private String id;
    private boolean selected;
    private String image;
    private String extra;
    private String name;
    private String msg;
    private Field extraFields;
    /**
     * The type is boxed, but the constructor always sets it from optBoolean with a false default.
     * It is therefore non-null after construction unless setPup(null) is called later.
     */
    private Boolean pup;

    ShippingMethod(JSONObject jsonShippingMethod) {
        setId(jsonShippingMethod.optString("shipping_method_id"));
        setName(jsonShippingMethod.optString("shipping_method_name"));
        setSelected(jsonShippingMethod.optBoolean("selected"));
        setImage(jsonShippingMethod.optString("img"));
        setMsg(jsonShippingMethod.optString("msg"));
        setExtra(jsonShippingMethod.optString("extra"));
        setPup(jsonShippingMethod.optBoolean("pup", false));

        // If "extra_fields" is absent or is not an object, extraFields stays null, so callers of
        // getExtraFields must check for null.
        JSONObject jsonExtraFields = jsonShippingMethod
                .optJSONObject("extra_fields");
        if(jsonExtraFields != null)
            setExtraFields(new Field(jsonExtraFields));
    }

    public String getExtra() {
        return extra;
    }

    public Field getExtraFields() {
        return extraFields;
    }

    public String getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getMsg() {
        return msg;
    }

    public String getName() {
        return name;
    }

    public Boolean getPup() {
        return pup;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setExtra(String extra) {
        this.extra = extra;
    }

    public void setExtraFields(Field extraFields) {
        this.extraFields = extraFields;
    }

    void setId(String id) {
        this.id = id;
    }

    void setImage(String image) {
        this.image = image;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    void setName(String name) {
        this.name = name;
    }

    public void setPup(Boolean pup) {
        this.pup = pup;
    }

    void setSelected(boolean selected) {
        this.selected = selected;
    }

    /**
     * An inner, non-static class, so each Field is tied to the ShippingMethod that created it. It
     * carries a pickup point's name, its address and an HTML fragment.
     */
    public class Field {
        private String name;
        private String address;
        private String html;

        /**
         * Each key falls back to an empty string, so none of the three values is null right after
         * construction.
         */
        Field(JSONObject jsonMndlRly) {
            address = jsonMndlRly.optString(
                    "MondialRelay_PP_Info_Address", "");
            name = jsonMndlRly.optString("MondialRelay_PP_Info_Name", "");
            html = jsonMndlRly.optString("html", "");
        }

        public String getAddress() {
            return address;
        }

        public String getHtml() {
            return html;
        }

        public String getName() {
            return name;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public void setHtml(String html) {
            this.html = html;
        }

        public void setName(String name) {
            this.name = name;
        }
    }


}

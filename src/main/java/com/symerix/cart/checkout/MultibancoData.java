/*
 * Builds a title and an ordered list of label/value fields from a pending-payment JSON object.
 * Missing keys do not throw, because every read uses the opt methods. Both this class and Field
 * are Serializable, so the whole object can be written into an intent extra.
 */
package com.symerix.cart.checkout;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Pending Multibanco payment details (title and label/value fields such as entity, reference and
 * amount). Serializable, so it can travel to the success screen in the intent extras.
 */
public class MultibancoData implements Serializable {

    private static final long serialVersionUID = 1L;

    private final String title;
    private final List<Field> fields = new ArrayList<>();

    public MultibancoData(JSONObject pendingPaymentDetails) {
        title = pendingPaymentDetails.optString("title");
        JSONArray jFields = pendingPaymentDetails.optJSONArray("fields");
        // If "fields" is absent, the list stays empty. Entries that are not JSON objects are
        // skipped, so the list keeps JSON order minus those entries.
        if (jFields != null) {
            for (int i = 0; i < jFields.length(); i++) {
                JSONObject jField = jFields.optJSONObject(i);
                if (jField != null)
                    fields.add(new Field(jField.optString("label"), jField.optString("value")));
            }
        }
    }

    public String getTitle() {
        return title;
    }

    public List<Field> getFields() {
        return fields;
    }

    /**
     * Serializable on its own because instances sit in the serialized fields list of the outer
     * object.
     */
    public static class Field implements Serializable {

        private static final long serialVersionUID = 1L;

        private final String label;
        private final String value;

        Field(String label, String value) {
            this.label = label;
            this.value = value;
        }

        public String getLabel() {
            return label;
        }

        public String getValue() {
            return value;
        }
    }
}

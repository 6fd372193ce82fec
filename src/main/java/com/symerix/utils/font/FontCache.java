package com.symerix.utils.font;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads fonts from assets/fonts once and keeps them, so each file is read only the first time.
 */
public class FontCache {

    private static final HashMap<String, Typeface> fonts = new HashMap<>();

    /**
     * Returns null when the asset cannot be loaded; setTypeface(null, style) then keeps the
     * default family.
     */
    public static synchronized Typeface get(String name, Context context) {
        Typeface typeface = fonts.get(name);
        if (typeface == null) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name);
            } catch (Exception e) {
                return null;
            }
            fonts.put(name, typeface);
        }
        return typeface;
    }
}

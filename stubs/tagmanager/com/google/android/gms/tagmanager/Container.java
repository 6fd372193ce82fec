// Stand-in for Google Tag Manager v4's Container (play-services-tagmanager is not served); written from the app's
// calls. Keeps the function-call tag callbacks registered by name.
package com.google.android.gms.tagmanager;

import java.util.HashMap;
import java.util.Map;

public class Container {
    private final Map<String, FunctionCallTagCallback> tagCallbacks = new HashMap<>();

    public void registerFunctionCallTagCallback(String customTagName, FunctionCallTagCallback callback) {
        tagCallbacks.put(customTagName, callback);
    }

    public interface FunctionCallTagCallback {
        void execute(String tagName, Map<String, Object> parameters);
    }

    public interface FunctionCallMacroCallback {
        Object getValue(String functionName, Map<String, Object> parameters);
    }
}

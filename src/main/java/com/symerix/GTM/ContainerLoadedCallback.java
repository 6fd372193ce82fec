package com.symerix.GTM;

import android.util.Log;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

import java.util.Map;

/**
 * Registers the custom function call tag callbacks on a container once it becomes available.
 */
public class ContainerLoadedCallback implements ContainerHolder.ContainerAvailableListener {

    /**
     * Called once the holder has a container. The version string is not used here.
     */
    @Override
    public void onContainerAvailable(ContainerHolder containerHolder, String containerVersion) {
        // Register the callbacks on each container when it becomes available.
        Container container = containerHolder.getContainer();
        registerCallbacksForContainer(container);
    }


    /**
     * Static so it can be applied to any container without a listener instance. Only the
     * "Checkout" tag name gets a callback. Tags with other names reach no code here.
     */
    public static void registerCallbacksForContainer(Container container) {

        // A "function-call tag" is an empty tag that is used to call custom code.
        container.registerFunctionCallTagCallback("Checkout", new CustomTagCallback());
    }

    /**
     * Only logs the fired tag's name. The parameters map is ignored.
     */
    private static class CustomTagCallback implements Container.FunctionCallTagCallback {
        @Override
        public void execute(String tagName, Map<String, Object> parameters) {
            Log.i("GTM", "Custom function call tag :" + tagName +
                    " is fired.");
        }
    }

    /**
     * State is per instance: "increment" returns 1 on the first call, then 2, and so on. "mod"
     * needs key1 as a Long and key2 as a numeric String, e.g. 10L and "3" give 1. A missing or
     * differently typed value throws, as does any other macro name.
     */
    private static class CustomMacroCallback implements Container.FunctionCallMacroCallback {
        private int numCalls;

        @Override
        public Object getValue(String name, Map<String, Object> parameters) {
            if ("increment".equals(name)) {
                return ++numCalls;
            } else if ("mod".equals(name)) {
                return (Long) parameters.get("key1") % Integer.valueOf((String) parameters.get("key2"));
            } else {
                throw new IllegalArgumentException("Custom macro name: " + name +
                        " is not supported.");
            }
        }
    }
}

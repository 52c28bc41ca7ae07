// Stand-in for the EvriRia ad SDK's registry of provider listeners, kept by controller id.
package com.evriria.sdk.controller.listener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ProviderListenerLocator {
    private static final Map<String, ProviderListener> listeners = new ConcurrentHashMap<>();

    public static void register(String controllerId, ProviderListener listener) {
        listeners.put(controllerId, listener);
    }

    public static ProviderListener get(String controllerId) {
        return listeners.get(controllerId);
    }
}

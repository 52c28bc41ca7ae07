// Stand-in for the EvriRia ad SDK's adapter providers (AdColony, Vungle, AppLovin, Chartboost):
// no ad network here. Each adapter keeps one instance, with the properties it was first given,
// which a run reads through get().
package com.evriria.sdk.adapter;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class InterstitialProvider {
    private static final Map<Class<?>, InterstitialProvider> instances = new HashMap<>();
    private Properties properties;

    protected static synchronized InterstitialProvider getInstance(Class<? extends InterstitialProvider> type,
            Properties properties) throws Exception {
        InterstitialProvider provider = instances.get(type);
        if (provider == null) {
            provider = type.getDeclaredConstructor().newInstance();
            provider.properties = properties;
            instances.put(type, provider);
        }
        return provider;
    }

    public static synchronized InterstitialProvider get(Class<? extends InterstitialProvider> type) {
        return instances.get(type);
    }

    public Properties getProperties() {
        return properties;
    }
}

// Stand-in for the EvriRia ad SDK's AdColony adapter (see InterstitialProvider).
package com.evriria.sdk.adapter.asadcolony;

import com.evriria.sdk.adapter.InterstitialProvider;

import java.util.Properties;

public class ASAdColonyInterstitialProvider extends InterstitialProvider {
    public static ASAdColonyInterstitialProvider getInstance(Properties properties) throws Exception {
        return (ASAdColonyInterstitialProvider) getInstance(ASAdColonyInterstitialProvider.class, properties);
    }
}

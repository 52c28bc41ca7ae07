// Stand-in for the EvriRia ad SDK's Vungle adapter (see InterstitialProvider).
package com.evriria.sdk.adapter.asvungle;

import com.evriria.sdk.adapter.InterstitialProvider;

import java.util.Properties;

public class ASVungleInterstitialProvider extends InterstitialProvider {
    public static ASVungleInterstitialProvider getInstance(Properties properties) throws Exception {
        return (ASVungleInterstitialProvider) getInstance(ASVungleInterstitialProvider.class, properties);
    }
}

// Stand-in for the EvriRia ad SDK's AppLovin adapter (see InterstitialProvider).
package com.evriria.sdk.adapter.asapplovin;

import com.evriria.sdk.adapter.InterstitialProvider;

import java.util.Properties;

public class ASAppLovinInterstitialProvider extends InterstitialProvider {
    public static ASAppLovinInterstitialProvider getInstance(Properties properties) throws Exception {
        return (ASAppLovinInterstitialProvider) getInstance(ASAppLovinInterstitialProvider.class, properties);
    }
}

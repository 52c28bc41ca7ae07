// Stand-in for the EvriRia ad SDK's Chartboost adapter (see InterstitialProvider).
package com.evriria.sdk.adapter.aschartboost;

import com.evriria.sdk.adapter.InterstitialProvider;

import java.util.Properties;

public class ASChartboostInterstitialProvider extends InterstitialProvider {
    public static ASChartboostInterstitialProvider getInstance(Properties properties) throws Exception {
        return (ASChartboostInterstitialProvider) getInstance(ASChartboostInterstitialProvider.class, properties);
    }
}

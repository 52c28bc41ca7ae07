// Stand-in for the EvriRia ad SDK's listener of an ad provider's events.
package com.evriria.sdk.controller.listener;

import java.util.Properties;

public interface ProviderListener {
    void onExpand(Properties properties, String url);

    void onProviderFinished();

    void onProviderFailure();

    void onProviderImpression();

    void onProviderAttempt();

    void onPlayPauseListenerCreated(PlayPauseListener playPauseListener);

    void removeOnPlayPauseListener();
}

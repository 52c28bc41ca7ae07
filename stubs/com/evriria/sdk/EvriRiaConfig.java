// Stand-in for the EvriRia ad SDK's banner configuration (the SDK itself is not here): it only
// holds the activity and the placement id that a banner is configured with.
package com.evriria.sdk;

import android.app.Activity;

public class EvriRiaConfig {
    final Activity activity;
    final String placementId;

    public EvriRiaConfig(Activity activity, String placementId) {
        this.activity = activity;
        this.placementId = placementId;
    }
}

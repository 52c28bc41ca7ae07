// Stand-in for the EvriRia ad SDK's ad of a third-party provider: holds its placement.
package com.evriria.sdk.model.ad;

import com.evriria.sdk.model.Placement;

public class ThirdPartyProviderAd {
    private final Placement placement;

    public ThirdPartyProviderAd(Placement placement) {
        this.placement = placement;
    }

    public Placement getPlacement() {
        return placement;
    }
}

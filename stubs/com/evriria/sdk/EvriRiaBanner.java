// Stand-in for the EvriRia ad SDK's banner view. No ad network here: the banner stays empty,
// hidden until show() is called on what configure() returns.
package com.evriria.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class EvriRiaBanner extends View {
    private EvriRiaConfig config;

    public EvriRiaBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVisibility(GONE);
    }

    public EvriRiaBanner configure(EvriRiaConfig config) {
        this.config = config;
        return this;
    }

    public EvriRiaConfig getConfig() {
        return config;
    }

    public void show() {
        setVisibility(VISIBLE);
    }
}

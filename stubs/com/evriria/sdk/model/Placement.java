// Stand-in for the EvriRia ad SDK's placement: keeps the placement JSON it was made from.
package com.evriria.sdk.model;

public class Placement {
    private final String json;

    public Placement(String json) {
        this.json = json;
    }

    public String getJson() {
        return json;
    }
}

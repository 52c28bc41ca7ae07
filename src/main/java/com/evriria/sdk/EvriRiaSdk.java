/*
 * Sets up third-party ad adapters ahead of use. It reads a site's config on a background thread
 * and walks its adapterConfigurations array. For each entry it builds a placement JSON from the
 * entry's fields, wraps it in a ThirdPartyProviderAd, and passes preinit properties to the
 * matching provider's getInstance. Each entry gets its own Properties holding the activity, a
 * random controller ID registered with a listener that ignores every event, the provider ad, and
 * preinit set to "true". The ASAdColony adapter is created on the UI thread, and each of the other
 * three on a new thread of its own. A failure is logged and only affects that one adapter.
 */
package com.evriria.sdk;

import android.app.Activity;

import com.evriria.sdk.adapter.asadcolony.ASAdColonyInterstitialProvider;
import com.evriria.sdk.adapter.asapplovin.ASAppLovinInterstitialProvider;
import com.evriria.sdk.adapter.aschartboost.ASChartboostInterstitialProvider;
import com.evriria.sdk.adapter.asvungle.ASVungleInterstitialProvider;
import com.evriria.sdk.controller.listener.PlayPauseListener;
import com.evriria.sdk.controller.listener.ProviderListener;
import com.evriria.sdk.controller.listener.ProviderListenerLocator;
import com.evriria.sdk.model.Placement;
import com.evriria.sdk.model.ad.ThirdPartyProviderAd;
import com.evriria.sdk.utils.EvriRiaLog;
import com.evriria.sdk.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class EvriRiaSdk {
    private static final String LOG_TAG = EvriRiaSdk.class.getName();

    /**
     * Pre-initializes EvriRia adapters listed in the site's config, on a background thread.
     * @param activity Used to obtain current context for Adapter initialization
     */
    public static void init(Activity activity, final String siteId) {
        // init returns at once. An exception from reading the config or walking the adapters is
        // caught here and logged, so it never reaches the caller. A null config does nothing.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    JSONObject configJson = EvriRiaSettings.readConfig(siteId);
                    if (configJson != null) {
                        initAdapters(activity, configJson);
                    }
                } catch (Exception e) {
                    EvriRiaLog.e(LOG_TAG, "Unable to pre-initialize adapters", e);
                }
            }
        }).start();
    }

    /**
     * Runs on the background thread started by init; all branches below read the same configJson.
     */
    private static void initAdapters(Activity activity, JSONObject configJson) {
        JSONArray adaptersJsonArray = configJson.optJSONArray("adapterConfigurations");
        // Without the array no adapter is set up, and only a warning is logged.
        if (adaptersJsonArray == null) {
            EvriRiaLog.w(LOG_TAG, "Cannot pre-initialize adapters because adapterConfigurations " +
                    "is missing in config response");
        }
        else {
            for (int i = 0; i < adaptersJsonArray.length(); i++) {
                JSONObject adapterJson = adaptersJsonArray.optJSONObject(i);
                // optString returns "" for a missing key, so null entries and entries without an
                // adapterName are skipped.
                if (adapterJson == null || "".equals(adapterJson.optString("adapterName"))) {
                    continue;
                }

                // Adds the "AS" prefix to the config name, so "AdColony" becomes "ASAdColony". A
                // name that matches none of the four branches below still gets a listener
                // registered, and nothing else happens for it.
                final String adapterName = "AS" + adapterJson.optString("adapterName");
                // A new Properties for each entry keeps one adapter's providerAd and controllerId
                // away from the next.
                final Properties properties = new Properties();
                // put is used rather than setProperty because the value is an Activity, not a
                // String.
                properties.put("context", activity);

                // Register a no-op listener for the provider's controller ID
                String controllerId = UUID.randomUUID().toString();
                properties.setProperty("controllerId", controllerId);
                // Registration happens before getInstance, so the provider can find a listener
                // under the controllerId it is given. All callbacks are empty, so provider events
                // during pre-initialization have no effect.
                ProviderListenerLocator.register(controllerId, new ProviderListener() {
                    @Override
                    public void onExpand(Properties properties, String url) {
                    }

                    @Override
                    public void onProviderFinished() {
                    }

                    @Override
                    public void onProviderFailure() {
                    }

                    @Override
                    public void onProviderImpression() {
                    }

                    @Override
                    public void onProviderAttempt() {
                    }

                    @Override
                    public void onPlayPauseListenerCreated(PlayPauseListener playPauseListener) {
                    }

                    @Override
                    public void removeOnPlayPauseListener() {
                    }
                });

                if ("ASAdColony".equals(adapterName)) {
                    String appId = adapterJson.optString("appId");
                    final JSONArray jsonZoneIds = adapterJson.optJSONArray("zoneIds");
                    // optJSONArray returns null when zoneIds is missing or not an array; that
                    // entry is then skipped.
                    if (jsonZoneIds == null) {
                        EvriRiaLog.d(LOG_TAG, "Cannot instantiate " + adapterName + " because " +
                                "zone ID list is empty");
                        continue;
                    }

                    try {
                        // Builds
                        // {"adMarkup":{"ASAdColony":{"AdColonyAppID":appId,"AdColonyZoneIDs":[...]}}}
                        // through JSONObject, which escapes the values. The zone IDs are passed
                        // through unchanged as an array.
                        JSONObject asAdColonyJson = new JSONObject();
                        asAdColonyJson.put("AdColonyAppID", appId);
                        asAdColonyJson.put("AdColonyZoneIDs", jsonZoneIds);

                        JSONObject adMarkupJson = new JSONObject();
                        adMarkupJson.put(adapterName, asAdColonyJson);

                        JSONObject placementJson = new JSONObject();
                        placementJson.put("adMarkup", adMarkupJson);

                        EvriRiaLog.v(LOG_TAG, "Placement JSON is: " + placementJson);
                        Placement placement = new Placement(placementJson.toString());

                        ThirdPartyProviderAd thirdPartyProviderAd = new ThirdPartyProviderAd(placement);
                        properties.put("providerAd", thirdPartyProviderAd);
                        properties.setProperty("preinit", "true");

                        // Hack to get an effectively immutable copy to access from inner class
                        final Properties finalProperties = (Properties) properties.clone();

                        // This adapter is created on the UI thread, unlike the other three, which
                        // each start a thread of their own.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    ASAdColonyInterstitialProvider.getInstance(finalProperties);
                                } catch (Exception e) {
                                    EvriRiaLog.d(LOG_TAG, "Error pre-initializing adapter " + adapterName + ": " + e.getMessage());
                                }
                            }
                        });
                    } catch (Exception e) {
                        EvriRiaLog.d(LOG_TAG, "Error pre-initializing adapter " + adapterName + ": " + e.getMessage());
                    }
                }
                else if ("ASVungle".equals(adapterName)) {
                    String appId = adapterJson.optString("appId");
                    // The appId is inserted into a JSON template, so an appId of 123 gives
                    // {"adMarkup":{"ASVungle":{"appId":"123"}}}.
                    String placementJson = String.format("{\n" +
                            "    \"adMarkup\":{\n" +
                            "        \"ASVungle\":{\n" +
                            "            \"appId\":\"%s\"\n" +
                            "        }\n" +
                            "    }\n" +
                            "}", appId);

                    EvriRiaLog.v(LOG_TAG, "Placement JSON is: " + placementJson);
                    Placement placement = new Placement(placementJson);

                    ThirdPartyProviderAd thirdPartyProviderAd = new ThirdPartyProviderAd(placement);
                    properties.put("providerAd", thirdPartyProviderAd);
                    properties.setProperty("preinit", "true");

                    // Hack to get an effectively immutable copy to access from inner class
                    final Properties finalProperties = (Properties) properties.clone();

                    // Each adapter starts its own thread, so the loop moves on without waiting for
                    // the provider to finish.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ASVungleInterstitialProvider.getInstance(finalProperties);
                            } catch (Exception e) {
                                EvriRiaLog.d(LOG_TAG, "Error pre-initializing adapter " + adapterName + ": " + e.getMessage());
                            }
                        }
                    }).start();
                }
                else if ("ASAppLovin".equals(adapterName)) {
                    // The SDK key is read from the config field "key" and sent as AppLovinSdkKey.
                    String sdkKey = adapterJson.optString("key");

                    String preloadSizes;
                    JSONArray preloadSizesJsonArray = adapterJson.optJSONArray("preloadSizes");
                    // Each entry is trimmed before the list is joined by StringUtils.makeString
                    // with a comma separator; a missing array gives an empty list.
                    List<String> preloadSizeList = new ArrayList<String>();
                    if (preloadSizesJsonArray != null) {
                        for (int i2 = 0; i2 < preloadSizesJsonArray.length(); i2++) {
                            preloadSizeList.add(preloadSizesJsonArray.optString(i2).trim());
                        }
                    }
                    preloadSizes = StringUtils.makeString(preloadSizeList, ",");

                    String preloadTypes;
                    JSONArray preloadTypesJsonArray = adapterJson.optJSONArray("preloadTypes");
                    List<String> preloadTypeList = new ArrayList<String>();
                    if (preloadTypesJsonArray != null) {
                        for (int i2 = 0; i2 < preloadTypesJsonArray.length(); i2++) {
                            preloadTypeList.add(preloadTypesJsonArray.optString(i2).trim());
                        }
                    }
                    preloadTypes = StringUtils.makeString(preloadTypeList, ",");

                    // Defaults to false. The %s for this value is not quoted in the template, so
                    // the JSON gets a boolean literal rather than a string.
                    boolean verboseLogging = adapterJson.optBoolean("verboseLogging", false);

                    String placementJson = String.format("{\n" +
                            "    \"adMarkup\":{\n" +
                            "        \"ASAppLovin\":{\n" +
                            "            \"AppLovinSdkKey\":\"%s\",\n" +
                            "            \"AppLovinPreloadSizes\":\"%s\",\n" +
                            "            \"AppLovinPreloadTypes\":\"%s\",\n" +
                            "            \"AppLovinVerboseLogging\":%s\n" +
                            "        }\n" +
                            "    }\n" +
                            "}", sdkKey, preloadSizes, preloadTypes, verboseLogging);

                    EvriRiaLog.v(LOG_TAG, "Placement JSON is: " + placementJson);
                    Placement placement = new Placement(placementJson);

                    ThirdPartyProviderAd thirdPartyProviderAd = new ThirdPartyProviderAd(placement);
                    properties.put("providerAd", thirdPartyProviderAd);
                    properties.setProperty("preinit", "true");

                    // Hack to get an effectively immutable copy to access from inner class
                    final Properties finalProperties = (Properties) properties.clone();

                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ASAppLovinInterstitialProvider.getInstance(finalProperties);
                            } catch (Exception e) {
                                EvriRiaLog.d(LOG_TAG, "Error pre-initializing adapter " + adapterName + ": " + e.getMessage());
                            }
                        }
                    }).start();
                }
                else if ("ASChartboost".equals(adapterName)) {
                    String appId = adapterJson.optString("appId");
                    // The config field "signature" becomes ChartboostAppSignature next to the
                    // appId.
                    String appSignature = adapterJson.optString("signature");

                    String placementJson = String.format("{\n" +
                            "    \"adMarkup\":{\n" +
                            "        \"ASChartboost\":{\n" +
                            "            \"ChartboostAppId\":\"%s\",\n" +
                            "            \"ChartboostAppSignature\":\"%s\"\n" +
                            "        }\n" +
                            "    }\n" +
                            "}", appId, appSignature);

                    EvriRiaLog.v(LOG_TAG, "Placement JSON is: " + placementJson);
                    Placement placement = new Placement(placementJson);

                    ThirdPartyProviderAd thirdPartyProviderAd = new ThirdPartyProviderAd(placement);
                    properties.put("providerAd", thirdPartyProviderAd);
                    properties.setProperty("preinit", "true");

                    // Hack to get an effectively immutable copy to access from inner class
                    final Properties finalProperties = (Properties) properties.clone();

                    // Uses the same pattern as the other branches: a cloned Properties passed to
                    // getInstance on a new thread, with errors logged at debug level.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ASChartboostInterstitialProvider.getInstance(finalProperties);
                            } catch (Exception e) {
                                EvriRiaLog.d(LOG_TAG, "Error pre-initializing adapter " + adapterName + ": " + e.getMessage());
                            }
                        }
                    }).start();
                }
            }
        }
    }

}

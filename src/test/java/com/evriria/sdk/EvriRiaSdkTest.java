/*
 * Checks that initializing the SDK for a site gives each configured ad adapter its placement, and
 * that a site config without adapterConfigurations only logs a warning. The test writes site
 * configs as JSON files into a temporary folder, which EvriRiaSettings reads through the
 * evriria.config.dir property, and then calls init for three sites. Providers appear
 * asynchronously, so provider() idles the main looper until each one exists, and the log check
 * polls the same way.
 */
package com.evriria.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.util.Log;

import com.evriria.sdk.adapter.InterstitialProvider;
import com.evriria.sdk.adapter.asadcolony.ASAdColonyInterstitialProvider;
import com.evriria.sdk.adapter.asapplovin.ASAppLovinInterstitialProvider;
import com.evriria.sdk.adapter.aschartboost.ASChartboostInterstitialProvider;
import com.evriria.sdk.adapter.asvungle.ASVungleInterstitialProvider;
import com.evriria.sdk.controller.listener.ProviderListenerLocator;
import com.evriria.sdk.model.ad.ThirdPartyProviderAd;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

@RunWith(RobolectricTestRunner.class)
public class EvriRiaSdkTest {

	@Test
	public void initHandsEachListedAdapterItsPlacement() throws Exception {
		Path dir = Files.createTempDirectory("evriria");
		// InterstitialProvider keeps the first properties each adapter gets, and the no-zones
		// AdColony entry comes before the ac-app one, so the ac-app markup expected below holds
		// only if entries lacking an adapterName or zoneIds are skipped.
		Files.write(dir.resolve("site1.json"), ("{'adapterConfigurations': ["
				+ "{'appId': 'nameless'},"
				+ "{'adapterName': 'AdColony', 'appId': 'no-zones'},"
				+ "{'adapterName': 'AdColony', 'appId': 'ac-app', 'zoneIds': ['z1', 'z2']},"
				+ "{'adapterName': 'Vungle', 'appId': 'vg-app'},"
				+ "{'adapterName': 'AppLovin', 'key': 'al-key', 'preloadSizes': [' INTER ', 'BANNER'], 'preloadTypes': ['REGULAR'], 'verboseLogging': true},"
				+ "{'adapterName': 'Chartboost', 'appId': 'cb-app', 'signature': 'cb-sig'}]}").getBytes());
		// An empty object has no adapterConfigurations, which init should report as a warning
		// rather than fail on.
		Files.write(dir.resolve("site2.json"), "{}".getBytes());
		System.setProperty("evriria.config.dir", dir.toString());
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

		EvriRiaSdk.init(activity, "site1");
		EvriRiaSdk.init(activity, "site2");
		// No file exists for this site, so readConfig returns null, and the call must still return
		// without throwing.
		EvriRiaSdk.init(activity, "no-such-site");
		Class<?>[] adapters = { ASAdColonyInterstitialProvider.class, ASVungleInterstitialProvider.class,
				ASAppLovinInterstitialProvider.class, ASChartboostInterstitialProvider.class };
		// Expected adMarkup for each adapter, in the order of adapters; the AppLovin sizes ' INTER
		// ' and 'BANNER' should be trimmed and joined as "INTER,BANNER".
		String[] markups = {
				"{\"AdColonyAppID\":\"ac-app\",\"AdColonyZoneIDs\":[\"z1\",\"z2\"]}",
				"{\"appId\":\"vg-app\"}",
				"{\"AppLovinSdkKey\":\"al-key\",\"AppLovinPreloadSizes\":\"INTER,BANNER\",\"AppLovinPreloadTypes\":\"REGULAR\",\"AppLovinVerboseLogging\":true}",
				"{\"ChartboostAppId\":\"cb-app\",\"ChartboostAppSignature\":\"cb-sig\"}" };
		for (int i = 0; i < adapters.length; i++) {
			InterstitialProvider provider = provider(adapters[i]);
			Properties properties = provider.getProperties();
			// Removing the class suffix gives the markup key, such as "ASAdColony".
			String name = adapters[i].getSimpleName().replace("InterstitialProvider", "");
			JSONObject placement = new JSONObject(((ThirdPartyProviderAd) properties.get("providerAd")).getPlacement().getJson());
			assertEquals(markups[i], placement.getJSONObject("adMarkup").getJSONObject(name).toString());
			assertEquals("true", properties.getProperty("preinit"));
			assertEquals(activity, properties.get("context"));
			assertNotNull(ProviderListenerLocator.get(properties.getProperty("controllerId")));
		}
		String warning = "Cannot pre-initialize adapters because adapterConfigurations is missing in config response";
		// The warning may be logged after init returns, so this waits up to 100 × 20 ms, about 2
		// s, for it.
		for (int i = 0; i < 100 && !ShadowLog.getLogsForTag(EvriRiaSdk.class.getName()).stream().anyMatch(l -> l.msg.equals(warning)); i++)
			Thread.sleep(20);
		assertTrue(ShadowLog.getLogsForTag(EvriRiaSdk.class.getName()).stream().anyMatch(l -> l.msg.equals(warning) && l.type == Log.WARN));
		System.clearProperty("evriria.config.dir");
	}

	@SuppressWarnings("unchecked")
	private static InterstitialProvider provider(Class<?> type) throws InterruptedException {
		// Each of up to 250 rounds idles the main looper so posted work runs, then sleeps 20 ms,
		// about 5 s in all; a provider that never appears yields null and fails the caller.
		for (int i = 0; i < 250 && InterstitialProvider.get((Class<? extends InterstitialProvider>) type) == null; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return InterstitialProvider.get((Class<? extends InterstitialProvider>) type);
	}
}

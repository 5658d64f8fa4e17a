/*
 * Starts the host with a config lacking videoId and checks that init logs an error and that a
 * reward show logs a missing rewardId and sends the game nothing. It then re-inits with the full
 * config: a first interstitial show loads and shows once, and a banner show, with phone-state
 * permission granted, requests install-packages permission and opens one window that pausing and
 * stopping close.
 */
package com.pelsania;

import static com.pelsania.AdnetExample.CONFIG;
import static com.pelsania.AdnetExample.adWindows;
import static com.pelsania.AdnetExample.lastJavascript;
import static com.pelsania.AdnetExample.run;
import static com.pelsania.AdnetExample.startHost;
import static com.pelsania.AdnetTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Cases that need Adnet's statics untouched, in a JVM of their own: the first init and the first shows. */
@RunWith(RobolectricTestRunner.class)
public class AdnetFirstCallsTest {

    @Test
    public void initPluginThenFirstShows() {
        ActivityController<AdnetExample.HostActivity> host =
                startHost(CONFIG.replace(",\"videoId\":\"5040942242835423\"", ""));
        assertTrue(logs("Adnet", "initPlugin error") > 0);
        Adnet.showAds(2);
        run(0);
        assertTrue(logs("Adnet", "rewardId is null.") > 0);
        assertNull(lastJavascript());

        Adnet.initPlugin(CONFIG);
        Adnet.showAds(1);
        run(0);
        // No preloadAds came first, so this single show both loads and shows once.
        assertEquals(1, logs("GDTAdSdk", "UnifiedInterstitialAD loadAD"));
        assertEquals(1, logs("GDTAdSdk", "UnifiedInterstitialAD show"));

        // With READ_PHONE_STATE granted, the last permission requested is
        // REQUEST_INSTALL_PACKAGES, where AdnetTest.bannerAd without the grant sees
        // READ_PHONE_STATE.
        shadowOf(OpenSDK.s_activity.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        Adnet.showAds(0);
        run(0);
        assertEquals(Manifest.permission.REQUEST_INSTALL_PACKAGES,
                shadowOf(OpenSDK.s_activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(1, adWindows().size());
        // Pause and stop reach the plug-in only through OpenSDK's forwarders, so the banner window
        // closing here depends on HostActivity calling them.
        host.pause().stop();
        assertTrue(adWindows().isEmpty());
    }
}

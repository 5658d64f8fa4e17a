/*
 * Checks each game-facing Adnet call against a host started fresh before every test: the
 * JavaScript sent to the game, the windows opened and how many loads, shows and destroys the stub
 * SDK logged. Tests reach the failure paths by re-initing with NO_APP_ID, which makes every stub
 * load fail, and recover by re-initing with CONFIG on the same host.
 */
package com.pelsania;

import static com.pelsania.AdnetExample.CONFIG;
import static com.pelsania.AdnetExample.adWindows;
import static com.pelsania.AdnetExample.lastJavascript;
import static com.pelsania.AdnetExample.run;
import static com.pelsania.AdnetExample.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.qq.e.ads.banner2.UnifiedBannerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

/** Payment and each ad type as the game's script calls them. Adnet keeps its state in statics: each test's cases run in order. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.pelsania")
public class AdnetTest {
    /**
     * With appId blank, the stub's noAdError returns an error for every load.
     */
    static final String NO_APP_ID = CONFIG.replace("1101152570", "");

    @Before
    public void setUp() {
        run(30); // Adnet's clock is Robolectric's here, which starts near 0: past the 30-second limits first
        startHost(CONFIG);
    }

    /**
     * Counts the tag's log lines whose message starts with msg; matching on the prefix ignores the
     * position id the stubs append to each line.
     */
    static long logs(String tag, String msg) {
        return ShadowLog.getLogsForTag(tag).stream().filter(log -> log.msg.startsWith(msg)).count();
    }

    @Test
    public void payForProduct() {
        Adnet.payForProduct("gold");
        run(0);
        assertEquals("AdnetApp.notifyPayEvent(-1, 'payment cancelled')", lastJavascript());
    }

    @Test
    public void splashAd() {
        Adnet.showAds(-1);
        run(0);
        // The window's single child is the view the splash stub adds in showAd; run(5) lets the
        // stub's 5-second onADDismissed fire, which closes it.
        assertEquals(1, ((ViewGroup) adWindows().get(0)).getChildCount());
        run(5);
        assertTrue(adWindows().isEmpty());

        Adnet.initPlugin(NO_APP_ID);
        Adnet.showAds(-1);
        // Without an app id the window is already open before the looper runs and closes at
        // run(0), once the stub's onNoAD arrives.
        assertEquals(1, adWindows().size());
        run(0);
        assertTrue(adWindows().isEmpty());
    }

    @Test
    public void bannerAd() {
        Adnet.showAds(0);
        run(0);
        View window = adWindows().get(0);
        assertEquals(Gravity.BOTTOM, ((WindowManager.LayoutParams) window.getLayoutParams()).gravity);
        assertTrue(((ViewGroup) window).getChildAt(0) instanceof UnifiedBannerView);
        // Showing a banner without READ_PHONE_STATE asks for it and still opens the banner window.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(OpenSDK.s_activity).getLastRequestedPermission().requestedPermissions[0]);

        Adnet.showAds(0);
        run(0);
        // A second show reuses the open window instead of adding another.
        assertSame(window, adWindows().get(0));

        Adnet.hideAds(0);
        // No run is needed: hideAds removes the window at once.
        assertTrue(adWindows().isEmpty());
    }

    @Test
    public void interstitialAd() {
        Adnet.preloadAds(1);
        run(0);
        Adnet.showAds(1);
        run(0);
        assertEquals(1, logs("GDTAdSdk", "UnifiedInterstitialAD loadAD"));
        assertEquals(1, logs("GDTAdSdk", "UnifiedInterstitialAD show"));

        // Showing again at once shows nothing new: the show count stays 1.
        Adnet.showAds(1);
        run(0);
        assertEquals(1, logs("GDTAdSdk", "UnifiedInterstitialAD show"));

        // After 31 seconds, past a 30-second limit, the next show loads and shows again, so both
        // counts reach 2.
        run(31);
        Adnet.showAds(1);
        run(0);
        assertEquals(2, logs("GDTAdSdk", "UnifiedInterstitialAD loadAD"));
        assertEquals(2, logs("GDTAdSdk", "UnifiedInterstitialAD show"));
        run(31);
        Adnet.showAds(1);
        run(0);
        // Another 31 seconds later the third show loads a third time.
        assertEquals(3, logs("GDTAdSdk", "UnifiedInterstitialAD loadAD"));

        Adnet.hideAds(1);
        // hideAds brings the destroy count to 3, equal to the number of loads.
        assertEquals(3, logs("GDTAdSdk", "UnifiedInterstitialAD destroy"));
    }

    @Test
    public void rewardVideo() {
        Adnet.preloadAds(2);
        run(0);
        Adnet.showAds(2);
        run(0);
        assertEquals(1, logs("GDTAdSdk", "RewardVideoAD loadAD"));
        // The reward stub completes at once, so the game gets 1 with the reward name coin.
        assertEquals("AdnetApp.notifyRewardEvent(1, 'coin')", lastJavascript());

        Adnet.initPlugin(NO_APP_ID);
        Adnet.showAds(2);
        run(0);
        // With no app id the video load fails and the game gets -1 instead.
        assertEquals("AdnetApp.notifyRewardEvent(-1, 'coin')", lastJavascript());

        Adnet.initPlugin(CONFIG);
        Adnet.showAds(2);
        run(0);
        // Re-initing with CONFIG restores success without restarting the host.
        assertEquals("AdnetApp.notifyRewardEvent(1, 'coin')", lastJavascript());
    }
}

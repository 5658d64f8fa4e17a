/*
 * Runs a scripted session of the plug-in under Robolectric, printing after each game call the
 * JavaScript that reached the WebView and how many ad windows are open; the other test classes
 * reuse its helpers. HostActivity is the wiring a real host needs: onCreate stores itself and its
 * WebView in OpenSDK's statics, and every lifecycle override calls super, then the matching
 * OpenSDK forwarder. startHost builds that activity before it calls Adnet.initPlugin. Posted work,
 * including each stub SDK answer, waits on the main looper until run idles it.
 */
package com.pelsania;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** The host app's part: an Activity that hands itself and its WebView to OpenSDK, then the game's calls. */
@RunWith(RobolectricTestRunner.class)
public class AdnetExample {
    /**
     * One app id and one position id per ad type; tests derive variants by string replacement,
     * such as AdnetTest's NO_APP_ID, which blanks appId, and AdnetFirstCallsTest's config without
     * videoId.
     */
    public static final String CONFIG = "{\"appId\":\"1101152570\",\"bannerId\":\"4080052898050840\","
            + "\"fullId\":\"1050691202717808\",\"splashId\":\"9040714184494018\",\"videoId\":\"5040942242835423\"}";

    public static class HostActivity extends Activity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            WebView webView = new WebView(this);
            setContentView(webView);
            // Adnet calls and every helper below read these statics, so they must be set before
            // any of them; startHost ensures this by building the activity first.
            OpenSDK.s_activity = this;
            OpenSDK.s_webView = webView;
        }

        @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
            // OpenSDK's callbacks see the key first, and the activity's default handling runs only
            // when none of them returns true.
            return OpenSDK.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        }

        @Override
        protected void onStart() {
            super.onStart();
            OpenSDK.onStart();
        }

        @Override
        protected void onResume() {
            super.onResume();
            OpenSDK.onResume();
        }

        @Override
        protected void onPause() {
            super.onPause();
            OpenSDK.onPause();
        }

        @Override
        protected void onStop() {
            super.onStop();
            OpenSDK.onStop();
        }

        @Override
        protected void onRestart() {
            super.onRestart();
            OpenSDK.onRestart();
        }

        @Override
        protected void onDestroy() {
            super.onDestroy();
            OpenSDK.onDestroy();
        }

        @Override
        protected void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            OpenSDK.onActivityResult(requestCode, resultCode, data);
        }

        @Override
        protected void onNewIntent(Intent intent) {
            super.onNewIntent(intent);
            OpenSDK.onNewIntent(intent);
        }
    }

    /** Runs what the game's calls posted to the UI thread, and the ad SDK's answers, for the given time. */
    public static void run(long seconds) {
        // Robolectric's main looper runs nothing until idled; idleFor advances its clock by the
        // given time and runs every task due by then, so run(0) runs only what is already due,
        // while run(5) also fires the splash stub's 5-second onADDismissed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Starts the host activity, then the game's script inits the plug-in. */
    public static ActivityController<HostActivity> startHost(String config) {
        // setup() takes the activity through create, start and resume and makes it visible, so the
        // statics are set and OpenSDK.onStart and onResume have already been forwarded.
        ActivityController<HostActivity> host = Robolectric.buildActivity(HostActivity.class).setup();
        Adnet.initPlugin(config);
        // Runs whatever initPlugin posted to the main looper before the caller inspects anything.
        run(0);
        return host;
    }

    /** The windows the plug-in has opened over the host activity. */
    public static List<View> adWindows() {
        // getViews lists every view added through the activity's window manager, the activity's
        // own decor view included; removing that decor view from a copy leaves only the windows
        // opened on top, so an empty list means no ad is on screen.
        ShadowWindowManagerImpl wm = Shadow.extract(OpenSDK.s_activity.getWindowManager());
        List<View> windows = new ArrayList<>(wm.getViews());
        windows.remove(OpenSDK.s_activity.getWindow().getDecorView());
        return windows;
    }

    /** The JavaScript that last reached the game. */
    public static String lastJavascript() {
        // Null until something has been evaluated in the WebView, which AdnetFirstCallsTest relies
        // on.
        return shadowOf(OpenSDK.s_webView).getLastEvaluatedJavascript();
    }

    private static void print(String call, long seconds) {
        // The looper runs before printing, so the printed script and window count include the work
        // the call posted.
        run(seconds);
        System.out.println(call + " -> JavaScript: " + lastJavascript()
                + "; ad windows open: " + adWindows().size());
    }

    @Test
    public void hostApp() {
        // Sends Android log lines, the stub SDK's included, to standard output among the printed
        // results.
        ShadowLog.stream = System.out;
        ActivityController<HostActivity> host = startHost(CONFIG);
        print("initPlugin", 0);
        Adnet.payForProduct("gold");
        print("payForProduct(\"gold\")", 0);
        Adnet.showAds(-1);
        print("showAds(-1)", 0);
        // Five seconds after showAds(-1) the splash stub dismisses itself, so the window count
        // drops.
        print("5 seconds later", 5);
        Adnet.showAds(0);
        print("showAds(0)", 0);
        Adnet.preloadAds(1);
        print("preloadAds(1)", 0);
        Adnet.showAds(1);
        print("showAds(1)", 0);
        Adnet.hideAds(1);
        print("hideAds(1)", 0);
        Adnet.preloadAds(2);
        print("preloadAds(2)", 0);
        Adnet.showAds(2);
        print("showAds(2)", 0);
        Adnet.hideAds(0);
        print("hideAds(0)", 0);
        // Each controller step also reaches OpenSDK's forwarders, so registered callbacks see the
        // shutdown.
        host.pause().stop().destroy();
    }
}

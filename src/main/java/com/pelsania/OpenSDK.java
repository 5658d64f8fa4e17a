/*
 * Holds the host activity and its WebView in public statics and forwards each key, lifecycle,
 * result and intent event to every registered iActivityCallback, in the order the callbacks were
 * added. The host must set s_activity and s_webView before checkPermission or invokeCallback runs,
 * since both use them directly. invokeCallback is the path back to the game: it posts the script
 * to the UI thread and evaluates it in the WebView. onUserAgreed only sets s_userAgreed, which
 * nothing in this class reads.
 */
package com.pelsania;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.WebView;

import java.util.ArrayList;
import java.util.List;

public class OpenSDK {
    private static final String TAG = "OpenSDK";
    private static final int PERMISSION_REQUEST_CODE = 1;
    public static Activity s_activity;
    public static WebView s_webView;
    public static String appName;
    public static boolean s_userAgreed;
    /**
     * Registration order is dispatch order, and there is no removal, so a callback added twice
     * gets every event twice.
     */
    private static final List<iActivityCallback> s_activityCallbacks = new ArrayList<>();

    public interface iActivityCallback {
        boolean onKeyDown(int keyCode, KeyEvent event);

        void onStart();

        void onResume();

        void onPause();

        void onStop();

        void onRestart();

        void onDestroy();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void onNewIntent(Intent intent);
    }

    public static void addActivityCallback(final iActivityCallback callback) {
        s_activityCallbacks.add(callback);
    }

    public static void onUserAgreed() {
        s_userAgreed = true;
    }

    /**
     * Returns true only when the permission is already granted; otherwise it starts the system
     * request and returns false at once, and the user's answer arrives in the activity's
     * permission-result callback, which iActivityCallback does not include.
     */
    public static boolean checkPermission(final String permission) {
        if (s_activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        Log.d(TAG, "requestPermissions " + permission);
        // Every request uses code 1, so only the permission array in the result tells requests
        // apart.
        s_activity.requestPermissions(new String[]{permission}, PERMISSION_REQUEST_CODE);
        return false;
    }

    /**
     * evaluateJavascript has to run on the UI thread, hence the post; the null callback drops the
     * script's return value, so calls such as AdnetApp.notifyPayEvent(-1, 'payment cancelled') are
     * one-way.
     */
    public static void invokeCallback(final String js) {
        s_activity.runOnUiThread(() -> s_webView.evaluateJavascript(js, null));
    }

    /**
     * The non-short-circuit |= lets every callback see the key even after one has handled it; the
     * result is true when any callback returned true.
     */
    public static boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        for (iActivityCallback callback : s_activityCallbacks) {
            handled |= callback.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * Each forwarder below reaches all callbacks in registration order; the host activity has to
     * call them itself, as HostActivity does after each super call.
     */
    public static void onStart() {
        for (iActivityCallback callback : s_activityCallbacks) {
            callback.onStart();
        }
    }

    public static void onResume() {
        for (iActivityCallback callback : s_activityCallbacks) {
            callback.onResume();
        }
    }

    public static void onPause() {
        for (iActivityCallback callback : s_activityCallbacks) {
            callback.onPause();
        }
    }

    public static void onStop() {
        for (iActivityCallback callback : s_activityCallbacks) {
            callback.onStop();
        }
    }

    public static void onRestart() {
        for (iActivityCallback callback : s_activityCallbacks) {
            callback.onRestart();
        }
    }

    public static void onDestroy() {
        for (iActivityCallback callback : s_activityCallbacks) {
            callback.onDestroy();
        }
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        for (iActivityCallback callback : s_activityCallbacks) {
            callback.onActivityResult(requestCode, resultCode, data);
        }
    }

    public static void onNewIntent(Intent intent) {
        for (iActivityCallback callback : s_activityCallbacks) {
            callback.onNewIntent(intent);
        }
    }
}

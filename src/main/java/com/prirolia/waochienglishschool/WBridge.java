/*
 * Static helpers that act on the current activity held by DeviceBridgeActivity. One opens a market
 * detail link on the UI thread, another classifies the screen as tablet-sized from its size in
 * density-independent pixels, and the native appexit is called from MainActivity.appexit. Logging
 * goes through MainActivity.LogD, so it follows the same isDebug switch.
 */
package com.prirolia.waochienglishschool;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;

public class WBridge {
    public static native void appexit();
    
    private static void LogD(String str) {
        MainActivity.LogD(str);
    }
    
    /**
     * The launch is posted to the UI thread and true is returned at once; a missing handler app
     * shows up only as a toast, never in the return value.
     */
    public static boolean openEOMarket(final String pkg, String ref) {
        final Activity currentActivity = DeviceBridgeActivity.getActivity();
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run(){
                try {
                    // pkg is concatenated into the query without encoding.
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("eosmartmenu://detail/?pkg=" + pkg));
                    DeviceBridgeActivity.getActivity().startActivity(intent);
                } catch (ActivityNotFoundException ne) {
                    LogD("eomarket not install!");
                    Toast.makeText(DeviceBridgeActivity.getActivity(),"eoアプリマーケットがインストールされていません。", Toast.LENGTH_SHORT).show();
                }
            }
        });
        return true;
    }
    
    public static void inquiry() {
    }
    
    public static void addFuchiView() {
        Activity currentActivity = DeviceBridgeActivity.getActivity();
        currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
    
    public static boolean isTablet()
    {
        final WindowManager wm = (WindowManager) DeviceBridgeActivity.getActivity().getSystemService(Context.WINDOW_SERVICE);
        final Display disp = wm.getDefaultDisplay();
        final DisplayMetrics metrics = new DisplayMetrics();
        disp.getMetrics(metrics);
        final float density = metrics.density;
        // Raw width and height follow the current orientation; for example, 1200x1920 px at
        // density 2.0 gives 600x960 dp and passes the second test, but the same device in
        // landscape gives 960x600 dp and fails both.
        final float widthDp = disp.getWidth() / density;
        final float heightDp = disp.getHeight() / density;

        return (widthDp >= 800 && heightDp >= 1200) || (widthDp >= 600 && heightDp >= 900);
    }
}

/*
 * Gives the tests one launch path, through the manifest's launcher entry, which run here and
 * MainActivityTest before each test both use. run also prints the started screen: the view tree
 * under the content frame, the system UI flags in hex, the latest dialog, the last permission
 * request and the billing state.
 */
package com.prirolia.waochienglishschool;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as a phone would, through the manifest's launcher intent, lets one second pass
 * and prints what the screen shows. Not named like a test: run it with -Dtest=Launch.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/**
	 * The cast to MainActivity is unchecked, so if the manifest names another launcher, the
	 * failure shows only where a caller uses the activity as MainActivity.
	 */
	@SuppressWarnings("unchecked")
	static ActivityController<MainActivity> start() throws ClassNotFoundException {
		Context context = RuntimeEnvironment.getApplication();
		// Robolectric resolves this from the app's manifest; with no launcher activity the intent
		// is null, and the next line throws.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		// setup runs create, start, postCreate and resume, then makes the activity visible.
		ActivityController<MainActivity> controller = (ActivityController<MainActivity>) Robolectric.buildActivity(launcher, intent).setup();
		// Runs the tasks posted during launch with no delay; delayed ones still wait for the
		// caller's idle.
		shadowOf(Looper.getMainLooper()).idle();
		return controller;
	}

	@Test
	public void run() throws Exception {
		MainActivity activity = start().get();
		// One second of main-looper time, which covers the permission request that
		// MainActivityTest sees at 1000 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		System.out.println("Screen of " + activity.getClass().getName() + " (" + activity.getClientVersion() + ", model " + activity.getModel() + "):");
		print(activity.getWindow().getDecorView().findViewById(android.R.id.content), "  ");
		System.out.println("system UI flags: 0x" + Integer.toHexString(activity.getWindow().getDecorView().getSystemUiVisibility()));
		Dialog dialog = ShadowDialog.getLatestDialog();
		System.out.println("dialog: " + (dialog == null ? "none" : shadowOf(dialog).getTitle()));
		ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
		System.out.println("permission request: " + (request == null ? "none" : Arrays.toString(request.requestedPermissions)));
		System.out.println("billing initialized: " + activity.getPurchaseManager().isInitialized());
	}

	/**
	 * Prints depth-first, adding two spaces of indent per level.
	 */
	private static void print(View view, String indent) {
		System.out.println(indent + view.getClass().getName());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent + "  ");
			}
		}
	}
}

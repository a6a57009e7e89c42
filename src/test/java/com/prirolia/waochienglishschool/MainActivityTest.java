/*
 * Drives the launched MainActivity under Robolectric and checks what the app does around its
 * engine view. The areas covered are the GL view and its EGL config, billing setup, timed
 * permission requests, system bar hiding, the exit dialog, lifecycle calls to the recording,
 * billing and QR code managers, routing of activity results, the loading dialog and the WBridge
 * helpers. Posted tasks run only as far as idle advances the main looper clock. Recorders swapped
 * into the activity's manager fields log their calls into seen.
 */
package com.prirolia.waochienglishschool;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.QueryPurchasesParams;
import com.prirolia.waochi.lib.devicebridge.DeviceBridge;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.devicebridge.qrcode.WQRCodeManagerInterface;
import com.prirolia.waochi.lib.devicebridge.sound.NoiseManager;
import com.prirolia.waochi.lib.purchase.PurchaseManagerInterface;
import com.prirolia.waochi.lib.purchase.google.GooglePlayPurchaseManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	/**
	 * The flags the activity is expected to set on the decor view to hide the status and
	 * navigation bars in sticky immersive mode.
	 */
	private static final int HIDDEN = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
			| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;

	private ActivityController<MainActivity> controller;
	private MainActivity activity;
	private final List<String> seen = new ArrayList<>();

	/**
	 * Launch.start already idles the main looper once, so work the launch posts with no delay has
	 * run; delayed work waits for idle.
	 */
	@Before
	public void launch() throws Exception {
		controller = Launch.start();
		activity = controller.get();
	}

	/**
	 * Advances the main looper clock by millis and runs the tasks due by then; idle(0) runs only
	 * what is already due.
	 */
	private static void idle(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * KeyEvent takes the action first and the key code second; the event goes through
	 * dispatchKeyEvent, as a hardware key would.
	 */
	private void key(int keyCode, int action) {
		activity.dispatchKeyEvent(new KeyEvent(action, keyCode));
	}

	private String[] requested() {
		return shadowOf(activity).getLastRequestedPermission().requestedPermissions;
	}

	/** A purchase manager that records what the activity asks of it. */
	private class RecordingPurchaseManager extends GooglePlayPurchaseManager {
		/**
		 * Does not call super, so a resume records the request instead of running
		 * GooglePlayPurchaseManager's own.
		 */
		@Override
		public void initiateGetUserIdRequest() {
			seen.add("userId");
		}

		@Override
		public boolean handleActivityResult(int reqid, int resultCode, Intent data) {
			seen.add("purchase " + reqid);
			return super.handleActivityResult(reqid, resultCode, data);
		}
	}

	private class RecordingQRCodeManager implements WQRCodeManagerInterface {
		@Override
		public void onResume() {
			seen.add("qr resume");
		}

		@Override
		public void onActivityResult(int reqid, int resultCode, Intent data) {
			seen.add("qr " + reqid);
		}
	}

	@Test
	public void launchShowsTheEngineViewAndSetsUpBilling() {
		ViewGroup content = activity.findViewById(android.R.id.content);
		View view = ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertTrue(view instanceof Cocos2dxGLSurfaceView);
		// The EGL sizes are read from private fields by reflection; the expected values are red 5,
		// green 6, blue 5, alpha 0, depth 16 and stencil 8 bits.
		Object chooser = ReflectionHelpers.getField(view, "mEGLConfigChooser");
		int[] config = new int[6];
		String[] names = {"mRedSize", "mGreenSize", "mBlueSize", "mAlphaSize", "mDepthSize", "mStencilSize"};
		for (int i = 0; i < names.length; i++) {
			config[i] = ReflectionHelpers.<Integer>getField(chooser, names[i]);
		}
		assertArrayEquals(new int[]{5, 6, 5, 0, 16, 8}, config);

		assertSame(activity, DeviceBridgeActivity.getActivity());
		assertSame(content, activity.getLayout());
		// The engine helper's preferences are expected to hold the app-specific external files
		// path under externalDir.
		assertEquals(activity.getExternalFilesDir(null).getPath(),
				activity.getSharedPreferences("Cocos2dxHelper", Context.MODE_PRIVATE).getString("externalDir", null));
		assertEquals(HIDDEN, activity.getWindow().getDecorView().getSystemUiVisibility());
		assertTrue(activity.getPurchaseManager().isInitialized());
	}

	@Test
	public void naturalOrientationFollowsRotation() {
		// Rotation 0 or 180 keeps the current orientation as the natural one, and 90 or 270 flips
		// it: port at 0 gives portrait, port at 90 gives landscape, land at 90 gives portrait and
		// land at 0 gives landscape. The rotation persists across setQualifiers calls, so each
		// step changes one input.
		ShadowDisplay display = shadowOf(activity.getWindowManager().getDefaultDisplay());
		RuntimeEnvironment.setQualifiers("port");
		assertEquals(Configuration.ORIENTATION_PORTRAIT, DeviceBridge.getNaturalOrientation());
		display.setRotation(android.view.Surface.ROTATION_90);
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, DeviceBridge.getNaturalOrientation());
		RuntimeEnvironment.setQualifiers("land");
		assertEquals(Configuration.ORIENTATION_PORTRAIT, DeviceBridge.getNaturalOrientation());
		display.setRotation(android.view.Surface.ROTATION_0);
		assertEquals(Configuration.ORIENTATION_LANDSCAPE, DeviceBridge.getNaturalOrientation());
	}

	@Test
	public void permissionsAskStorageThenMicrophoneAndExplainAfterARefusal() throws Exception {
		// The storage request comes one second after launch: there is none at 900 ms and one at
		// 1000 ms.
		idle(900);
		assertNull(shadowOf(activity).getLastRequestedPermission());
		idle(100);
		assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requested());

		// With storage granted and a rationale due for the microphone, a fresh launch skips the
		// storage request and shows the rationale instead of asking.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECORD_AUDIO, true);
		activity = Launch.start().get();
		idle(1000);
		assertNull(shadowOf(activity).getLastRequestedPermission());
		AlertDialog rationale = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("アプリ内でマイクを利用します。", shadowOf(rationale).getMessage());
		// The request is checked only after idle(0) runs anything the click posted.
		rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertArrayEquals(new String[]{Manifest.permission.RECORD_AUDIO}, requested());
	}

	@Test
	public void barsHideAgainOnFocusAndAfterVolumeKeys() {
		View decor = activity.getWindow().getDecorView();
		decor.setSystemUiVisibility(0);
		activity.onWindowFocusChanged(true);
		assertEquals(HIDDEN, decor.getSystemUiVisibility());

		decor.setSystemUiVisibility(0);
		// After a volume key the flags come back 500 ms later: they are still 0 at 499 ms and
		// hidden at 500 ms.
		key(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_DOWN);
		key(KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.ACTION_UP);
		idle(499);
		assertEquals(0, decor.getSystemUiVisibility());
		idle(1);
		assertEquals(HIDDEN, decor.getSystemUiVisibility());
	}

	@Test
	public void backKeyAsksBeforeExit() {
		// The exit dialog comes on the key's release, not on its press.
		key(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_DOWN);
		assertNull(ShadowDialog.getLatestDialog());
		key(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("アプリ終了", shadowOf(dialog).getTitle());

		// Cancel only dismisses the dialog; OK on a second dialog kills the app's own process,
		// which ShadowProcess records.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle(0);
		assertFalse(dialog.isShowing());
		assertFalse(ShadowProcess.wasKilled(Process.myPid()));

		key(KeyEvent.KEYCODE_BACK, KeyEvent.ACTION_UP);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle(0);
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void pauseResumeAndDestroyReachRecordingAndBilling() {
		PurchaseManagerInterface billing = activity.getPurchaseManager();
		// The live BillingClient is taken before pause so that the end of its connection can be
		// checked after destroy.
		BillingClient client = ReflectionHelpers.getField(billing, "_billingClient");
		controller.pause();
		assertTrue(ReflectionHelpers.<Boolean>getStaticField(NoiseManager.class, "_isRecordPause"));

		// The recorders are swapped in after pause, so the resume is the call they see.
		activity._purchasemanager = new RecordingPurchaseManager();
		activity._qrcodemanager = new RecordingQRCodeManager();
		controller.resume();
		assertFalse(ReflectionHelpers.<Boolean>getStaticField(NoiseManager.class, "_isRecordPause"));
		assertTrue(seen.contains("userId"));
		assertTrue(seen.contains("qr resume"));

		// The real manager goes back before destroy, so its onDestroy is the one that runs.
		activity._purchasemanager = billing;
		controller.pause().stop().destroy();
		// The code stays 99 if the callback never runs; SERVICE_DISCONNECTED shows that destroy
		// ended the client's connection.
		int[] code = {99};
		client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
				(result, purchases) -> code[0] = result.getResponseCode());
		idle(0);
		assertEquals(BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, code[0]);
	}

	@Test
	public void activityResultsGoToTheirCallbackOnceThenToThePurchaseManager() {
		activity._purchasemanager = new RecordingPurchaseManager();
		activity._qrcodemanager = new RecordingQRCodeManager();
		Intent request = new Intent("pick");
		// Request 7 has a callback and 8 has none. The expected order shows the callback handling
		// 7 and the QR manager seeing it too, while the purchase manager is not asked; 8 goes to
		// the purchase manager and then to the QR manager. The -1 in the callback entry is
		// RESULT_OK.
		activity.startIntent((reqid, resultCode, data) -> seen.add("callback " + reqid + " " + resultCode), request, 7);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, null);
		activity.onActivityResult(8, Activity.RESULT_CANCELED, null);
		assertEquals(List.of("callback 7 -1", "qr 7", "purchase 8", "qr 8"), seen);
	}

	@Test
	public void loadingIndicatorShowsOneAtATime() {
		activity.viewIndicator();
		Dialog first = ShadowDialog.getLatestDialog();
		assertEquals("よみこみちゅう", shadowOf(first).getTitle());
		assertEquals("ちょっとまってね", shadowOf((android.app.ProgressDialog) first).getMessage());

		// A second indicator dismisses the first, so at most one shows; hideIndicator dismisses
		// the one left.
		activity.viewIndicator("title", "message");
		Dialog second = ShadowDialog.getLatestDialog();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		assertEquals("title", shadowOf(second).getTitle());

		activity.hideIndicator();
		assertFalse(second.isShowing());
	}

	@Test
	public void openEOMarketStartsTheMarketOrShowsAToast() {
		assertTrue(WBridge.openEOMarket("com.example.game", "ref"));
		Intent started = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, started.getAction());
		assertEquals("eosmartmenu://detail/?pkg=com.example.game", started.getDataString());

		// checkActivities(true) makes startActivity throw when nothing resolves the intent, and
		// that failure is expected to show the not-installed toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		WBridge.openEOMarket("com.example.game", "ref");
		assertEquals("eoアプリマーケットがインストールされていません。", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void isTabletBySizeInDp() throws Exception {
		// The default test qualifiers are phone-sized; after w800dp-h1280dp and a relaunch, the
		// width in dp counts as a tablet.
		assertFalse(WBridge.isTablet());
		RuntimeEnvironment.setQualifiers("w800dp-h1280dp");
		Launch.start();
		assertTrue(WBridge.isTablet());
	}

	@Test
	public void clientInfo() {
		assertEquals("3.118", activity.getClientVersion());
		assertEquals(Build.MODEL, activity.getModel());
	}

	/** MainActivity as a debug build: the string isDebug reads "1". */
	public static class DebugActivity extends MainActivity {
		private Resources resources;

		@Override
		public Resources getResources() {
			// Built on the first call and returned after that, so every caller gets the same
			// wrapped Resources.
			if (resources == null) {
				Resources base = super.getResources();
				resources = new Resources(base.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
					@Override
					public CharSequence getText(int id) {
						// Only isDebug is replaced; every other text comes from the base
						// resources.
						return id == R.string.isDebug ? "1" : super.getText(id);
					}
				};
			}
			return resources;
		}
	}

	@Test
	public void logDLogsOnlyWhenIsDebugIsOne() {
		MainActivity.LogD("release");
		assertTrue(ShadowLog.getLogsForTag("AndroidJavaLog").isEmpty());

		// Once a DebugActivity is set up, the same static call logs.
		Robolectric.buildActivity(DebugActivity.class).setup();
		MainActivity.LogD("debug");
		assertTrue(ShadowLog.getLogsForTag("AndroidJavaLog").stream().anyMatch(log -> log.msg.equals("debug")));
	}
}

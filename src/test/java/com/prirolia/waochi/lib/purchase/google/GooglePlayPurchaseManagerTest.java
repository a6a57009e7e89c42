/*
 * Checks GooglePlayPurchaseManager against BillingClient under Robolectric, where every billing
 * answer waits on the main looper until idle runs it. Purchases are Play-style JSON signed by one
 * of two RSA key pairs: store, whose public key each manager is set up with, and other, whose
 * signatures the tests expect to be refused. Each purchase attempt is first refused by
 * launchBillingFlow. The test then feeds onPurchasesUpdated by hand and checks the listener's
 * codes and the restore list.
 */
package com.prirolia.waochi.lib.purchase.google;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.Purchase.PurchaseState;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.purchase.PurchaseManagerInterface;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GooglePlayPurchaseManagerTest {
	private static KeyPair store;
	private static KeyPair other;

	private final List<Integer> codes = new ArrayList<>();
	private GooglePlayPurchaseManager manager;

	/**
	 * The key pairs are made once for the class, so every test shares them; 1024-bit keys are
	 * quicker to generate than larger ones.
	 */
	@BeforeClass
	public static void keys() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		store = generator.generateKeyPair();
		other = generator.generateKeyPair();
	}

	/**
	 * BillingClient's owned list is static and outlives a test, so each test starts with no owned
	 * purchases.
	 */
	@Before
	public void noneOwned() {
		BillingClient.setOwnedPurchases(List.of());
	}

	/**
	 * BillingClient posts every answer to the main looper; nothing reaches the manager until this
	 * runs the queued tasks.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Signs as Play does, with SHA1withRSA over the exact JSON bytes, Base64-encoded; the token is
	 * token- plus the sku.
	 */
	private static Purchase purchase(String sku, int state, KeyPair signer) throws Exception {
		String json = new JSONObject().put("productIds", new JSONArray().put(sku))
				.put("purchaseToken", "token-" + sku).put("purchaseState", state).toString();
		Signature signature = Signature.getInstance("SHA1withRSA");
		signature.initSign(signer.getPrivate());
		signature.update(json.getBytes(StandardCharsets.UTF_8));
		return new Purchase(json, Base64.getEncoder().encodeToString(signature.sign()));
	}

	/** A manager set up with the key that signs the store's purchases. */
	private void startManager(boolean waitForSetup) {
		manager = new GooglePlayPurchaseManager();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		manager.startSetup(activity, Base64.getEncoder().encodeToString(store.getPublic().getEncoded()), null, null, false);
		// Without idle the setup callback stays queued and isInitialized stays false, which
		// eachOutcomeReportsItsCode relies on.
		if (waitForSetup) idle();
	}

	/** Starts buying sku, which the stand-in does not sell, then lets Play report purchases. */
	private void buy(boolean managed, String sku, int response, Purchase... purchases) {
		// launchBillingFlow answers BILLING_UNAVAILABLE through the listener once idle runs, so
		// each attempt first reports 3.
		if (managed) manager.startKakinKanriYes(sku, codes::add); else manager.startKakinKanriNo(sku, codes::add);
		idle();
		assertEquals("unpaid", List.of(3), codes);
		codes.clear();
		// Calls the manager's PurchasesUpdatedListener method directly, as Play would after its
		// purchase screen, with the chosen response and purchases.
		manager.onPurchasesUpdated(new BillingResult(response), List.of(purchases));
		idle();
	}

	@Test
	public void theLaunchedAppSellsNothingAndRefusesUnverifiedPurchases() throws Exception {
		// This gem is signed with a key made fresh for this run, which cannot be the key the
		// launched app passes to startSetup, so the test expects it to stay unlisted.
		BillingClient.setOwnedPurchases(List.of(purchase("gem", PurchaseState.PURCHASED, store)));
		Robolectric.buildActivity(com.prirolia.waochienglishschool.MainActivity.class).setup();
		idle();
		PurchaseManagerInterface app = DeviceBridgeActivity.getActivity().getPurchaseManager();
		assertTrue(app.isInitialized());
		assertTrue(app.getRestoreSkuList().isEmpty());

		manager = (GooglePlayPurchaseManager) app;
		buy(true, "gem", BillingResponseCode.OK, purchase("gem", PurchaseState.PURCHASED, store));
		assertEquals(List.of(3), codes);
		assertTrue(app.getRestoreSkuList().isEmpty());
	}

	@Test
	public void aVerifiedManagedPurchaseIsAcknowledgedAndListed() throws Exception {
		startManager(true);
		buy(true, "gem", BillingResponseCode.OK, purchase("gem", PurchaseState.PURCHASED, store));
		assertEquals(List.of(0), codes);
		assertEquals(Set.of("gem"), manager.getRestoreSkuList());
		assertTrue(manager.getPurchaseString().contains("gem"));
	}

	@Test
	public void aVerifiedConsumableIsConsumed() throws Exception {
		startManager(true);
		buy(false, "coin", BillingResponseCode.OK, purchase("coin", PurchaseState.PURCHASED, store));
		assertEquals(List.of(0), codes);
		assertTrue(manager.getRestoreSkuList().isEmpty());
	}

	@Test
	public void eachOutcomeReportsItsCode() throws Exception {
		startManager(false);
		// Setup has not finished yet, so the request fails at once with 1, before any idle.
		manager.startKakinKanriYes("gem", codes::add);
		assertEquals("not initialized", List.of(1), codes);
		idle();
		codes.clear();

		buy(true, "gem", BillingResponseCode.OK, purchase("gem", PurchaseState.PURCHASED, other));
		assertEquals("bad signature", List.of(3), codes);
		codes.clear();
		buy(true, "gem", BillingResponseCode.USER_CANCELED);
		assertEquals("cancelled", List.of(5), codes);
		codes.clear();
		buy(true, "gem", BillingResponseCode.OK, purchase("gem", PurchaseState.PENDING, store));
		assertEquals("pending", List.of(6), codes);
		assertTrue(manager.getRestoreSkuList().isEmpty());
		codes.clear();
		// No purchase is passed and none is owned, yet the test expects gem in the list, so the
		// sku being bought is what gets recorded.
		buy(true, "gem", BillingResponseCode.ITEM_ALREADY_OWNED);
		assertEquals("already owned", List.of(4), codes);
		assertEquals(Set.of("gem"), manager.getRestoreSkuList());
	}

	@Test
	public void restoreRebuildsTheListFromVerifiedOwnedPurchases() throws Exception {
		startManager(true);
		// A stale entry must not survive, because restore is expected to rebuild the list rather
		// than add to it.
		manager.getRestoreSkuList().add("stale");
		BillingClient.setOwnedPurchases(List.of(purchase("gem", PurchaseState.PURCHASED, store),
				purchase("forged", PurchaseState.PURCHASED, other), purchase("waiting", PurchaseState.PENDING, store)));
		int[] calls = {0};
		manager.restore(() -> calls[0]++);
		idle();
		// The listener is expected to have run exactly once by the time restoreCallback returns.
		manager.restoreCallback();
		assertEquals(1, calls[0]);
		assertEquals(Set.of("gem"), manager.getRestoreSkuList());
		assertTrue(manager.isInitialized());
	}
}

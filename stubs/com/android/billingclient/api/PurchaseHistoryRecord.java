// Stand-in for Google Play Billing's PurchaseHistoryRecord: a past purchase, by its JSON and signature.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    final String originalJson;
    final String signature;

    PurchaseHistoryRecord(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }
}

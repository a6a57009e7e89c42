// Stand-in for Google Play Billing's AcknowledgePurchaseResponseListener (the library is not in Maven Central).
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}

// Stand-in for Google Play Billing's ConsumeResponseListener (the library is not in Maven Central).
package com.android.billingclient.api;

public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}

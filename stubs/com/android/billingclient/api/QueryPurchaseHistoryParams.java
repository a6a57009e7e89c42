// Stand-in for Google Play Billing's QueryPurchaseHistoryParams (the library is not in Maven Central).
package com.android.billingclient.api;

public class QueryPurchaseHistoryParams {
    String productType;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final QueryPurchaseHistoryParams params = new QueryPurchaseHistoryParams();

        public Builder setProductType(String productType) {
            params.productType = productType;
            return this;
        }

        public QueryPurchaseHistoryParams build() {
            return params;
        }
    }
}

// Stand-in for Play Billing's SkuDetails.
package com.android.billingclient.api;

public class SkuDetails {
    private final String currency;
    private final long priceMicros;

    /**
     * Play Billing's SkuDetails constructor parses JSON text instead.
     */
    SkuDetails(String currency, long priceMicros) {
        this.currency = currency;
        this.priceMicros = priceMicros;
    }

    public String getPriceCurrencyCode() {
        return currency;
    }

    public long getPriceAmountMicros() {
        return priceMicros;
    }
}

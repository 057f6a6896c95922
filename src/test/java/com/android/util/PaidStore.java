package com.android.util;

/**
 * Test-only: sets what the billing stand-in answers, so that a test can show the paid path.
 * Nothing outside the tests can do this; reset() brings back the unpaid store.
 */
public final class PaidStore {

    private PaidStore() {
    }

    /** A completed purchase of sku, with the receipt that the server validates. */
    public static Purchase purchase(String sku) {
        Purchase purchase = new Purchase();
        purchase.orderId = "order-" + sku;
        purchase.originalJson = "{\"productId\":\"" + sku + "\",\"purchaseState\":0,\"purchaseToken\":\"token-" + sku + "\"}";
        return purchase;
    }

    /** The inventory holds sku as bought. */
    public static void own(String sku) {
        IabHelper.inventory.purchases.put(sku, purchase(sku));
    }

    /** The next purchase flow ends in a bought sku, which the inventory holds until it is consumed. */
    public static void willSell(String sku) {
        IabHelper.purchaseResult = new IabResult(0);
        IabHelper.purchase = purchase(sku);
        IabHelper.inventory.purchases.put(sku, IabHelper.purchase);
    }

    /** Whether the inventory holds sku: bought and not consumed. */
    public static boolean holds(String sku) {
        return IabHelper.inventory.getPurchase(sku) != null;
    }

    /** The store gives a price for sku. */
    public static void price(String sku, String price, String priceCode) {
        SkuDetails details = new SkuDetails();
        details.price = price;
        details.priceCode = priceCode;
        IabHelper.inventory.skuDetails.put(sku, details);
    }

    public static void reset() {
        IabHelper.inventory = new Inventory();
        IabHelper.purchaseResult = new IabResult(-1);
        IabHelper.purchase = null;
    }
}

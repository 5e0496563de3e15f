// Stand-in for the Cocos2d-x plugin's Google Play billing inventory (not served by any registry): owned purchases, no SKU details.
package org.cocos2dx.plugin.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class Inventory {
    private final Map<String, Purchase> purchases;

    Inventory(Map<String, Purchase> purchases) { this.purchases = new LinkedHashMap<>(purchases); }

    public Purchase getPurchase(String sku) { return purchases.get(sku); }

    /** Billing is absent, so no SKU details are known. */
    public SkuDetails getSkuDetails(String sku) { return null; }

    @Override
    public String toString() { return "Inventory " + purchases.keySet(); }
}

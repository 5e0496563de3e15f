// Stand-in for the Cocos2d-x plugin's Google Play billing SKU details (not served by any registry): a price text.
package org.cocos2dx.plugin.util;

public class SkuDetails {
    private final String price;

    SkuDetails(String price) { this.price = price; }

    public String getPrice() { return price; }
}

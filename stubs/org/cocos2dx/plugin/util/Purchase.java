// Stand-in for the Cocos2d-x plugin's Google Play purchase record (not served by any registry): fields read from the record's JSON.
package org.cocos2dx.plugin.util;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
    private final String json, signature, sku, orderId, token;
    private final int purchaseState;

    /** Reads a Play purchase record; throws JSONException on bad JSON. */
    public Purchase(String json, String signature) throws JSONException {
        JSONObject o = new JSONObject(json);
        this.json = json;
        this.signature = signature;
        sku = o.optString("productId");
        orderId = o.optString("orderId");
        token = o.optString("purchaseToken");
        purchaseState = o.optInt("purchaseState");
    }

    public static Purchase getObjFromJson(String json) throws JSONException { return new Purchase(json, null); }

    public String getSku() { return sku; }
    public String getOrderId() { return orderId; }
    public String getToken() { return token; }
    public int getPurchaseState() { return purchaseState; }
    public String getOriginalJson() { return json; }
    public String getSignature() { return signature; }

    @Override
    public String toString() { return "Purchase " + json; }
}

// Stand-in for the Cocos2d-x plugin's Google Play billing helper (not served by any registry): billing is absent, nothing is paid.
package org.cocos2dx.plugin.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class IabHelper {
    public interface OnIabSetupFinishedListener { void onIabSetupFinished(IabResult result); }
    public interface QueryInventoryFinishedListener { void onQueryInventoryFinished(IabResult result, Inventory inventory); }
    public interface OnIabPurchaseFinishedListener { void onIabPurchaseFinished(IabResult result, Purchase purchase); }
    public interface OnConsumeFinishedListener { void onConsumeFinished(Purchase purchase, IabResult result); }

    /** Owned purchases by SKU, shared by all helpers as the Play store's record would be. */
    private static final Map<String, Purchase> OWNED = new LinkedHashMap<>();
    private final Handler main = new Handler(Looper.getMainLooper());

    public IabHelper(Context context, String base64PublicKey) {}

    /** For tests: puts a purchase in the owned list, as a purchase made in the Play store would be. */
    public static void addOwnedPurchase(Purchase purchase) {
        synchronized (OWNED) { OWNED.put(purchase.getSku(), purchase); }
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        main.post(() -> listener.onIabSetupFinished(new IabResult(0, "setup successful")));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    /** Answers with the owned purchases; no SKU details are known. */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        main.post(() -> {
            Inventory inventory;
            synchronized (OWNED) { inventory = new Inventory(OWNED); }
            listener.onQueryInventoryFinished(new IabResult(0, "inventory refreshed"), inventory);
        });
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        main.post(() -> {
            boolean owned;
            synchronized (OWNED) {
                Purchase p = purchase == null ? null : OWNED.get(purchase.getSku());
                owned = p != null && Objects.equals(p.getToken(), purchase.getToken());
                if (owned) OWNED.remove(purchase.getSku());
            }
            listener.onConsumeFinished(purchase, owned ? new IabResult(0, "consumed") : new IabResult(8, "item not owned"));
        });
    }
}

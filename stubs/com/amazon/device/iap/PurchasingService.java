// Stand-in for the Amazon in-app purchasing SDK (billing service, not rebuilt): purchases answer unpaid.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;

import java.util.UUID;

/**
 * Every purchase answers the registered listener later, on the main looper, with FAILED and no
 * receipt, unless succeedNextPurchase was called before it.
 */
public class PurchasingService {
    private static final String TAG = "PurchasingService";
    /** No real store is reached. */
    public static final boolean IS_SANDBOX_MODE = true;

    private static PurchasingListener listener;
    private static boolean succeedNext;

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /** For tests only: the next purchase answers SUCCESSFUL with a new receipt for its SKU. */
    public static void succeedNextPurchase() {
        succeedNext = true;
    }

    public static RequestId purchase(String sku) {
        RequestId requestId = new RequestId();
        PurchaseResponse response = succeedNext
                ? new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.SUCCESSFUL,
                        new Receipt(UUID.randomUUID().toString(), sku))
                : new PurchaseResponse(requestId, PurchaseResponse.RequestStatus.FAILED, null);
        succeedNext = false;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener == null)
                Log.w(TAG, "no listener registered for " + response);
            else
                listener.onPurchaseResponse(response);
        });
        return requestId;
    }

    public static void notifyFulfillment(String receiptId, FulfillmentResult fulfillmentResult) {
        Log.d(TAG, "fulfillment of receipt " + receiptId + ": " + fulfillmentResult);
    }
}

// Stand-in for the Amazon in-app purchasing SDK (billing service, not rebuilt): receives purchase answers.
package com.amazon.device.iap;

import com.amazon.device.iap.model.PurchaseResponse;

public interface PurchasingListener {
    void onPurchaseResponse(PurchaseResponse purchaseResponse);
}

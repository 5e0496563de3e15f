// Stand-in for the Amazon in-app purchasing SDK (billing service, not rebuilt): proof of a purchase.
package com.amazon.device.iap.model;

public class Receipt {
    private final String receiptId;
    private final String sku;

    public Receipt(String receiptId, String sku) {
        this.receiptId = receiptId;
        this.sku = sku;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        return "Receipt{" + receiptId + ", " + sku + "}";
    }
}

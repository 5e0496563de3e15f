// Stand-in for the Answers analytics Purchase event (not served by any registry).
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class PurchaseEvent extends AnswersEvent<PurchaseEvent> {
    public PurchaseEvent() { super("Purchase"); }
    /**
     * Keeps the BigDecimal as given, where Answers stores the price in micros.
     */
    public PurchaseEvent putItemPrice(BigDecimal v) { return put("itemPrice", v); }
    public PurchaseEvent putCurrency(Currency v) { return put("currency", v); }
    public PurchaseEvent putItemName(String v) { return put("itemName", v); }
    public PurchaseEvent putItemType(String v) { return put("itemType", v); }
    public PurchaseEvent putItemId(String v) { return put("itemId", v); }
    public PurchaseEvent putSuccess(boolean v) { return put("success", v); }
}

// Stand-in for the Answers analytics StartCheckout event (not served by any registry).
package com.crashlytics.android.answers;

import java.math.BigDecimal;
import java.util.Currency;

public class StartCheckoutEvent extends AnswersEvent<StartCheckoutEvent> {
    public StartCheckoutEvent() { super("StartCheckout"); }
    public StartCheckoutEvent putTotalPrice(BigDecimal v) { return put("totalPrice", v); }
    public StartCheckoutEvent putCurrency(Currency v) { return put("currency", v); }
    public StartCheckoutEvent putItemCount(int v) { return put("itemCount", v); }
}

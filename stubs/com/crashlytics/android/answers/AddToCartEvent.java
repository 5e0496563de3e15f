// Stand-in for the Answers analytics AddToCart event (not served by any registry).
package com.crashlytics.android.answers;

import java.util.Currency;

public class AddToCartEvent extends AnswersEvent<AddToCartEvent> {
    public AddToCartEvent() { super("AddToCart"); }
    public AddToCartEvent putCurrency(Currency v) { return put("currency", v); }
}

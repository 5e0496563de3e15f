// Stand-in for the Answers analytics kit (not served by any registry): writes each event with its attributes to the log.
package com.crashlytics.android.answers;

import android.util.Log;

public class Answers {
    private static final Answers INSTANCE = new Answers();

    public static Answers getInstance() { return INSTANCE; }

    private static void log(AnswersEvent<?> event) { Log.i("Answers", event.toString()); }

    public void logCustom(CustomEvent e) { log(e); }
    public void logContentView(ContentViewEvent e) { log(e); }
    public void logPurchase(PurchaseEvent e) { log(e); }
    public void logAddToCart(AddToCartEvent e) { log(e); }
    public void logStartCheckout(StartCheckoutEvent e) { log(e); }
    public void logShare(ShareEvent e) { log(e); }
    public void logRating(RatingEvent e) { log(e); }
    public void logSignUp(SignUpEvent e) { log(e); }
    public void logLogin(LoginEvent e) { log(e); }
    public void logInvite(InviteEvent e) { log(e); }
    public void logLevelStart(LevelStartEvent e) { log(e); }
    public void logLevelEnd(LevelEndEvent e) { log(e); }
}

package in.mellavo.guessup_emoji_amzn;

import android.util.Log;

import com.tapjoy.TJGetCurrencyBalanceListener;

/**
 * Passes the Tapjoy balance to JS, as SupersonicContent does for the offerwall credits.
 */
public class CustomCurrencyBalanceListener implements TJGetCurrencyBalanceListener {

	@Override
	public void onGetCurrencyBalanceResponse(String currencyName, int balance) {
		Log.d("GuessUp", "Tapjoy balance " + currencyName + ": " + balance);
		Util.sendJSCallBack("adsObj.updateTapjoyCash", "" + balance);
	}

	@Override
	public void onGetCurrencyBalanceResponseFailure(String error) {
		Log.i("GuessUp", "Tapjoy balance failed: " + error);
	}
}

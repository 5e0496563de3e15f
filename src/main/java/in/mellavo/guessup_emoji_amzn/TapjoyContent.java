/*
 * Keeps one Tapjoy placement wrapper per placement name in a static map and keeps content
 * requested for it. get() creates and caches the wrapper on first use. The listener built in the
 * constructor requests content again after each dismissal. It also asks for the currency balance
 * after successful requests, dismissals and reward requests, and CustomCurrencyBalanceListener
 * receives the result.
 */
package in.mellavo.guessup_emoji_amzn;

import android.content.Context;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.Tapjoy;

import java.util.HashMap;

public class TapjoyContent {

	/**
	 * Created lazily by get() and keyed by placement name; entries are never removed.
	 */
	static HashMap<String, TapjoyContent> contentMap;

	TJPlacement placement;
	String key;
	
	private TapjoyContent() {

	}

	public void showContent() {
		Log.d("GuessUp", "showing tapjoy content");
		placement.showContent();
	}

	/**
	 * Repeated calls with the same name return the cached wrapper and make no new request. The
	 * constructor already requests content, so the requestContent call that follows asks again
	 * only if content is not yet available.
	 */
	public static TapjoyContent get(Context context, String name) {
		if (contentMap == null)
			contentMap = new HashMap<String, TapjoyContent>();
		if (!contentMap.containsKey(name)) {
			TapjoyContent content = new TapjoyContent(context, name);
			contentMap.put(name, content);
			content.key = name;

			content.requestContent();

		}

		return contentMap.get(name);

	}

	public void requestContent() {

		if (!placement.isContentAvailable()) {
			placement.requestContent();
		}

	}

	public boolean isContentReady() {
		return placement.isContentReady();
	}

	public static void checkTapjoyCash() {
		Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
	}

	private TapjoyContent(Context context, String key) {

		TJPlacementListener listener = new TJPlacementListener() {

			@Override
			public void onRequestSuccess(TJPlacement placement) {
				Log.d("GuessUp", "content available succesfull");
				checkTapjoyCash();

			}

			@Override
			public void onContentShow(TJPlacement placement) {

			}

			@Override
			public void onContentDismiss(TJPlacement placement) {
				// Requests new content so the next showContent has something to show. Any
				// exception is logged rather than thrown back into the SDK callback.
				try {
					TapjoyContent.this.placement.requestContent();
					Tapjoy.getCurrencyBalance(new CustomCurrencyBalanceListener());
				} catch(Exception e) {
					Crashlytics.logException(e);
				}

			}

			@Override
			public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId) {

			}

			@Override
			public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity) {
				checkTapjoyCash();

			}

			@Override
			public void onContentReady(TJPlacement placement) {

				Log.d("GuessUp", "Tapjoy content ready ");

			}

			@Override
			public void onRequestFailure(TJPlacement placement, TJError error) {
				Log.d("GuessUp", "no content available - failure");
			}

		};

		placement = new TJPlacement(context, key, listener);

		placement.requestContent();

	}
}

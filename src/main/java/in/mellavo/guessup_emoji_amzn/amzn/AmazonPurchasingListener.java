/*
 * Forwards each Amazon purchase response, unchanged, to the IapManager given at construction,
 * which decides whether anything is granted.
 */
package in.mellavo.guessup_emoji_amzn.amzn;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.model.PurchaseResponse;

/**
 * Hands each Amazon purchase answer to its IapManager.
 */
public class AmazonPurchasingListener implements PurchasingListener {

	private final IapManager iapManager;

	public AmazonPurchasingListener(IapManager iapManager) {
		this.iapManager = iapManager;
	}

	@Override
	public void onPurchaseResponse(PurchaseResponse response) {
		iapManager.handlePurchaseResponse(response);
	}
}

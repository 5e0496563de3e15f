package in.mellavo.guessup_emoji_amzn.amzn;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.Receipt;

import in.mellavo.guessup_emoji_amzn.Payments;
import in.mellavo.guessup_emoji_amzn.Track;

/**
 * Grants Amazon purchases to JS. Answers are handled only once activate has been called.
 */
public class IapManager {

	private final Activity activity;
	private boolean active = false;

	public IapManager(Activity activity) {
		this.activity = activity;
	}

	public void activate() {
		active = true;
	}

	/**
	 * A successful answer grants the receipt's SKU and tells Amazon it is fulfilled; any other
	 * status grants nothing.
	 */
	public void handlePurchaseResponse(PurchaseResponse response) {
		Log.i("GuessUp", "Amazon purchase response:" + response.getRequestStatus() + "; active:" + active);
		if (!active) {
			return;
		}
		if (response.getRequestStatus() == PurchaseResponse.RequestStatus.SUCCESSFUL) {
			Receipt receipt = response.getReceipt();
			Payments.grantPurchase(receipt.getSku(), receipt.getReceiptId());
			PurchasingService.notifyFulfillment(receipt.getReceiptId(), FulfillmentResult.FULFILLED);
			Track.trackCounter("store", "store_native", "purchase", "success", "", "", "", "0", "");
		} else {
			Track.trackCounter("store", "store_native", "purchase", "fail", "", "", "", "0", "");
		}
	}
}

package in.mellavo.guessup_emoji_amzn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.amazon.device.iap.PurchasingService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.plugin.util.IabHelper;
import org.cocos2dx.plugin.util.Purchase;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Amazon and Google Play purchases granted to JS through paymentsObj.grantItem. */
@RunWith(RobolectricTestRunner.class)
public class PaymentsTest {

	private static final String SKU = "in.mellavo.guessup_emoji.";

	// startPurchase -> PurchasingService -> listener -> IapManager grants a successful purchase once; a failed one grants nothing and is tracked "fail"
	@Test
	public void amazonPurchaseIsGrantedOnSuccessOnly() {
		TestSupport.startApp();
		Payments.startPurchase(SKU + "coins_200", "store_native", "p1");
		TestSupport.idle();
		assertEquals(List.of(), grants());
		assertTrue(TestSupport.js().contains("trackObj.processNativeTracking(\"store:store_native:purchase:fail::::0:\")"));

		PurchasingService.succeedNextPurchase();
		Payments.startPurchase(SKU + "coins_200", "store_native", "p1");
		TestSupport.idle();
		String receipt = ShadowLog.getLogsForTag("PurchasingService").get(0).msg.replaceAll("fulfillment of receipt (.*): FULFILLED", "$1");
		assertEquals(List.of(grant("coins_200", receipt)), grants());
		assertTrue(TestSupport.js().contains("trackObj.processNativeTracking(\"store:store_native:purchase:success::::0:\")"));
	}

	// The start sets billing up, consumes the owned Play purchase, grants it once and saves its token; getLocaleInfo lists every package
	@Test
	public void playPurchaseIsConsumedGrantedAndSaved() throws Exception {
		IabHelper.addOwnedPurchase(Purchase.getObjFromJson(play("coins_200", "t1")));
		startAppWithJsLoaded();
		assertEquals(List.of(grant("coins_200", "t1")), grants());
		assertEquals("{\"userPurchases\":{\"t1\":true},\"purchasesToGrant\":[]}", Cocos2dxLocalStorage.getItem("guessup_native_payments.json"));
		String[] info = Payments.getLocaleInfo().split(";", -1);
		Arrays.sort(info);
		assertEquals("[, coins_200:1:200:$ 0.99:0.99, coins_2100:1:2100:$ 9.99:9.99, coins_360:1:360:$ 1.99:1.99, "
				+ "coins_4700:1:4700:$ 19.99:19.99, coins_950:1:950:$ 4.99:4.99]", Arrays.toString(info));
	}

	// Stored pending purchases are granted first, an owned purchase whose token was saved is not granted again
	@Test
	public void pendingPurchasesFirstAndEachTokenOnce() throws Exception {
		TestSupport.startApp();
		Cocos2dxLocalStorage.setItem("guessup_native_payments.json", new JSONObject().put("userPurchases", new JSONObject().put("t0", true))
				.put("purchasesToGrant", new JSONArray().put(play("coins_950", "t2"))).toString());
		IabHelper.addOwnedPurchase(Purchase.getObjFromJson(play("coins_200", "t0")));
		IabHelper.addOwnedPurchase(Purchase.getObjFromJson(play("coins_360", "t3")));
		startAppWithJsLoaded(); // the next launch
		assertEquals(List.of(grant("coins_950", "t2"), grant("coins_360", "t3")), grants());
		assertEquals("{\"userPurchases\":{\"t0\":true,\"t2\":true,\"t3\":true},\"purchasesToGrant\":[]}",
				Cocos2dxLocalStorage.getItem("guessup_native_payments.json"));
	}

	/** Starts the app with JS loaded before Play billing answers, which it does here while the start runs. */
	private static void startAppWithJsLoaded() {
		TestSupport.reset();
		Util.initJSComplete();
		Robolectric.buildActivity(AppActivity.class).setup();
	}

	private static String play(String pkg, String token) {
		return "{\"productId\":\"" + SKU + pkg + "\",\"orderId\":\"o" + token + "\",\"purchaseToken\":\"" + token + "\",\"purchaseState\":0}";
	}

	private static String grant(String pkg, String token) {
		return "paymentsObj.grantItem(\"{\\\"name\\\":\\\"" + SKU + pkg + "\\\",\\\"token\\\":\\\"" + token + "\\\"}\")";
	}

	private static List<String> grants() {
		List<String> out = new ArrayList<>();
		for (String s : TestSupport.js()) if (s.startsWith("paymentsObj.grantItem(")) out.add(s);
		return out;
	}
}

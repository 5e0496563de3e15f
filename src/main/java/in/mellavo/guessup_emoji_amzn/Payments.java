/*
 * Sells coin packages for the game and tells the script layer when coins should be granted. The
 * constructor builds the package catalog from pkgInfo and starts the billing helper. Purchases
 * start through the Amazon PurchasingService. A finished purchase, or a pending entry loaded from
 * storage, goes through consumeItem, then the inventory query, consumeAsync, the consume listener
 * and verifyFromServer into consumeFinish. consumeFinish fires the JS callback, records the token,
 * saves and calls consumeItem again until nothing is left. State lives in static fields behind the
 * get() singleton, so setActivity must run before get() and onCreateIap.
 */
package in.mellavo.guessup_emoji_amzn;

import android.app.Activity;
import android.util.Log;

import com.amazon.device.iap.PurchasingService;
import com.crashlytics.android.Crashlytics;

import in.mellavo.guessup_emoji_amzn.amzn.AmazonPurchasingListener;
import in.mellavo.guessup_emoji_amzn.amzn.IapManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.cocos2dx.lib.Cocos2dxLocalStorage;
import org.cocos2dx.plugin.util.IabHelper;
import org.cocos2dx.plugin.util.IabResult;
import org.cocos2dx.plugin.util.Inventory;
import org.cocos2dx.plugin.util.Purchase;
import org.json.JSONArray;
import org.json.JSONObject;

public class Payments {
    private static final int BUY_REQ_CODE = 10001;
    private static final String PACKAGE_PREFIX = "in.mellavo.guessup_emoji.";
    private static final String CALLBACK_FUNCTION = "paymentsObj.grantItem";
    private static final String KEY_PRODUCT = "product";
    private static final String KEY_TOKEN = "token";
    private static final String TOKEN = "token";
    public static final int Coin = 1;
    /**
     * Keys of the per-package JSON objects held in PACKAGES and PACKAGES_LOCALE.
     */
    static final String NAME = "name";
    static final String PRICE = "price";
    static final String PRICE_NUMERIC = "priceNumeric";
    static final String TYPE = "type";
    static final String QTY = "qty";
    private static Activity activity;
    private static Payments payments = null;
    public IabHelper mHelper;
    public static boolean billingSetupOk = false;
    /**
     * purchaseComplete and purchaseGranted together gate retries: attemptConsumeItem only
     * schedules another consume pass while a purchase is complete but not yet granted.
     */
    private static boolean purchaseComplete = false;
    private static boolean purchaseGranted = true;
    private static String curPuzzle = "";
    public static String currency = "USD";
    /**
     * Maps each purchase token already granted to true, so consumeFinish skips a second grant for
     * the same token; saved with purchasesToGrant under one storage key.
     */
    private static JSONObject userPurchases = new JSONObject();
    /**
     * Pending purchases stored as JSON strings that consumeItem parses with
     * Purchase.getObjFromJson, handling the first entry on each pass.
     */
    private static JSONArray purchasesToGrant = new JSONArray();
    /**
     * Keyed by full SKU (prefix plus suffix); PACKAGES keeps the built-in prices while
     * PACKAGES_LOCALE gets store-formatted prices written over them.
     */
    public static final HashMap<String, JSONObject> PACKAGES = new HashMap<>();
    public static final HashMap<String, JSONObject> PACKAGES_LOCALE = new HashMap<>();
    /**
     * Package type label and puzzle id from the last startPurchase call, reused by every later
     * tracking call.
     */
    private static String pkgTypeStr = "";
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener;
    IabHelper.QueryInventoryFinishedListener mReceivedSKUListener;
    IabHelper.QueryInventoryFinishedListener mReceivedInventoryListener;
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener;

    public boolean purchaseSuccess = false;

    /**
     * Index into purchasesToGrant of the entry consumeFinish is handling, or -1 when the purchase
     * came from the purchase flow or an inventory query.
     */
    private int curPurchaseIndex = -1;

    // Fields: sku suffix, (unused), type, qty, price, currency symbol
    static final String[] pkgInfo = {"coins_200:0:1:200:0.99:$", "coins_360:0:1:360:1.99:$", "coins_950:0:1:950:4.99:$", "coins_2100:0:1:2100:9.99:$", "coins_4700:0:1:4700:19.99:$"};

    private Payments() {

        // Handles the result of a billing purchase. Both branches mark the purchase complete but
        // ungranted, so a later consume failure can be retried.
        mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                Log.i("GuessUp", "Purchase result:" + result + ";" + result.isFailure());
                String sku = "";
                if (purchase != null) {
                    sku = purchase.getSku();
                }
                if (result.isFailure()) {
                    //a simple "item already exists" type case
                    if (result.getResponse() == 7) {
                        purchaseComplete = true;
                        purchaseGranted = false;
                        //attempt consuming here
                        consumeItem();
                    }
                    Log.i("GuessUp", "Purchase failed" + purchase);
                    Track.trackCounter("store", pkgTypeStr, "purchase", "fail", "" + result.getResponse(), "", curPuzzle, "1", "");
                    return;
                } else {
                    purchaseComplete = true;
                    purchaseGranted = false;
                    // getQty returns 0 for any SKU missing from PACKAGES, including the empty SKU
                    // left when purchase is null. Such results are tracked as failures and not
                    // consumed.
                    int cash = getQty(sku);
                    if (cash != 0) {
                        Track.trackCounter("store", pkgTypeStr, "purchase", "success", "", "", curPuzzle, "1", "");
                        purchaseSuccess = true;

                        Log.i("GuessUp", "Purchase success callback rcvd.");
                        Analytics.syncFabricEvent("guessup_purchase", "success");
                        consumeItem();
                    } else {
                        Log.i("GuessUp", "Purchase failed");
                        Track.trackCounter("store", pkgTypeStr, "purchase", "fail", "", "", curPuzzle, "1", "");
                    }
                }
            }
        };

        // Replaces each catalog price in PACKAGES_LOCALE with the store's formatted price. "Rs."
        // becomes the rupee sign and non-breaking spaces become plain spaces. A SKU missing from
        // the inventory throws inside the loop and is only logged, so other packages still update.
        mReceivedSKUListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                Log.i("GuessUp", "On query (sku) inventory finished:" + result + ";" + result.isFailure() + ";" + inventory);
                if (inventory != null) {
                    Log.i("GuessUp", "(sku) Inventory purchase is not null");
                }

                if (result.isFailure()) {
                    Track.trackCounter("debug", "inventory", "fail", "query", "", "", curPuzzle, "1", "");
                    Log.i("GuessUp", "Failure in querying (sku) inventory");
                    return;
                } else {
                    Log.i("GuessUp", "(sku)" + inventory.toString());
                    for (String key : Payments.PACKAGES_LOCALE.keySet()) {
                        try {
                            JSONObject pkg = Payments.PACKAGES_LOCALE.get(key);
                            String price = inventory.getSkuDetails(key).getPrice().replace("Rs.", "\u20B9").replace("\u00A0", " ");
                            pkg.put(PRICE, price);
                            Payments.PACKAGES_LOCALE.put(key, pkg);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }
                    }
                }
            }
        };

        // Looks for an owned package with purchase state 0 and consumes it. The break means at
        // most one item is consumed per query; the next one is found because a successful consume
        // ends in consumeFinish, which calls consumeItem and queries again.
        mReceivedInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result,
                                                 Inventory inventory) {
                Log.i("GuessUp", "On query inventory finished:" + result + ";" + result.isFailure() + ";" + inventory);
                if (inventory != null) {
                    Log.i("GuessUp", "Inventory purchase is not null");
                }

                if (result.isFailure()) {
                    Track.trackCounter("debug", "inventory", "fail", "query", "", "", curPuzzle, "1", "");
                    Log.i("GuessUp", "Failure in querying inventory");
                    // Retries only when a purchase is complete but ungranted; otherwise
                    // attemptConsumeItem just logs.
                    attemptConsumeItem();
                    return;
                } else {
                    for (String key : Payments.PACKAGES.keySet()) {
                        final int coinsValue = getQty(key);   //in coins
                        Purchase ownedItem = inventory.getPurchase(key);  //managed product
                        if (ownedItem != null) {
                            Log.i("GuessUp", "Purchase state:" + ownedItem.getPurchaseState());
                            if (ownedItem.getPurchaseState() == 0) {
                                Track.trackCounter("debug", "inventory", "consume", coinsValue + "", "", "", curPuzzle, "1", "");
                                Log.i("GuessUp", "Attempting to consume asynchronously:" + ownedItem.getSku());
                                mHelper.consumeAsync(ownedItem, mConsumeFinishedListener);
                                break;
                            }
                        }
                    }
                }
            }
        };

        // Response 0 counts as success and leads to the grant in consumeFinish; any other response
        // schedules a delayed retry before tracking the failure.
        mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
            public void onConsumeFinished(Purchase purchase,
                                          IabResult result) {
                int response = result.getResponse();
                Log.i("GuessUp", "Purchase consume res:" + response);

                if (response == 0) {
                    verifyFromServer(purchase);
                } else {
                    attemptConsumeItem();
                    Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
                    Log.i("GuessUp", "Failure in consuming product:" + result.getResponse() + "; " + result.getMessage());
                }
            }
        };

        // Each pkgInfo entry is split on ':'. Index 0 is the SKU suffix, 2 the type, 3 the coin
        // count, 4 the numeric price and 5 the currency symbol; index 1 is skipped. For example,
        // "coins_950:0:1:950:4.99:$" gives name in.mellavo.guessup_emoji.coins_950, type 1, qty
        // 950, priceNumeric 4.99 and price "$ 4.99".
        try {
            for (int i = 0; i < pkgInfo.length; i++) {
                String[] data = pkgInfo[i].split(":");
                JSONObject pkg = new JSONObject();
                int pkgId = 0;
                int pkgType = 2;
                int pkgQty = 3;
                String pkgName = PACKAGE_PREFIX + data[pkgId];
                pkg.put(NAME, pkgName);
                pkg.put(TYPE, Integer.parseInt(data[pkgType]));
                pkg.put(QTY, Integer.parseInt(data[pkgQty]));
                pkg.put(PRICE_NUMERIC, Float.parseFloat(data[4]));
                pkg.put(PRICE, data[5] + " " + data[4]);
                PACKAGES.put(pkgName, pkg);
                // The locale map gets a copy rebuilt from the JSON text, so later price edits in
                // PACKAGES_LOCALE leave PACKAGES unchanged.
                PACKAGES_LOCALE.put(pkgName, new JSONObject(pkg.toString()));
            }
        } catch (Exception e) {
            Log.i("GuessUp", "Exception with pkg declaration");
            Crashlytics.logException(e);
        }

        try {
            String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

            // Needs activity already set; get() runs this constructor, so setActivity must come
            // first.
            mHelper = new IabHelper(activity, base64EncodedPublicKey);
            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result) {
                    if (!result.isSuccess()) {
                        Log.d("GuessUp", "In-app Billing setup failed: " + result);
                    } else {
                        // Billing is set up; query SKU details and consume any owned items.
                        Log.d("GuessUp", "In-app Billing is set up OK");
                        ArrayList <String> skuList = new ArrayList<String> ();
                        for(String key: PACKAGES.keySet()){
                            skuList.add(key);
                            Log.i("GuessUp", "Sku list:"+key);
                        }
                        // The flag is set before the first consume pass because consumeItem
                        // returns early while it is false.
                        billingSetupOk = true;
                        mHelper.queryInventoryAsync(true, skuList, mReceivedSKUListener);
                        consumeItem();
                    }
                }
            });
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }

    /**
     * Builds "suffix:type:coins:price:priceNumeric;" for every package in HashMap order, with no
     * fixed ordering. For example, coins_200 with default data yields "coins_200:1:200:$
     * 0.99:0.99;". A parse error stops the loop and returns whatever text was built so far.
     */
    public static String getLocaleInfo() {
        Log.i("GuessUp", "Getting pricing locale info");
        String localeInfo = "";
        try {
            for (String key : PACKAGES_LOCALE.keySet()) {
                JSONObject pkg = PACKAGES_LOCALE.get(key);
                String pkgSKU = key.substring(PACKAGE_PREFIX.length(), key.length());
                int pkgType = pkg.getInt(TYPE);
                int pkgCoins = pkg.getInt(QTY);
                float pkgPriceNumeric = (float) pkg.getDouble(PRICE_NUMERIC);
                String pkgPrice = pkg.getString(PRICE);
                localeInfo += pkgSKU + ":" + pkgType + ":" + pkgCoins + ":" + pkgPrice + ":" + pkgPriceNumeric + ";";
            }
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.i("GuessUp", "Exception while getting locale info");
        }
        return localeInfo;
    }

    /**
     * Creates the single instance on first use and restores saved purchase state into the static
     * fields right after construction.
     */
    public static Payments get() {
        if (payments == null) {
            payments = new Payments();
            payments.load();
        }
        return payments;
    }

    /**
     * Reads the saved JSON from Cocos2dx local storage. On missing or malformed data, the empty
     * defaults stay in place and the method returns false.
     */
    private boolean load() {
        boolean success = false;
        try {
            String saveData = Cocos2dxLocalStorage.getItem("guessup_native_payments.json");
            JSONObject saveJSON = new JSONObject(saveData);
            userPurchases = saveJSON.getJSONObject("userPurchases");
            purchasesToGrant = saveJSON.getJSONArray("purchasesToGrant");
            success = true;
        } catch (Exception e) {
            Log.i("GuessUp", "No data for payments yet.");
        }
        return success;
    }

    /**
     * Writes userPurchases and purchasesToGrant together under the same storage key that load
     * reads; returns false if serialization or storage throws.
     */
    public boolean save() {
        boolean success = false;
        try {
            JSONObject saveJSON = new JSONObject();
            saveJSON.put("userPurchases", userPurchases);
            saveJSON.put("purchasesToGrant", purchasesToGrant);
            Cocos2dxLocalStorage.setItem("guessup_native_payments.json", saveJSON.toString());
            success = true;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return success;
    }

    public static void setActivity(Activity appActivity) {
        activity = appActivity;

    }

    /**
     * Returns 0 when the package is unknown or its type can't be read; getNumericPrice and getQty
     * below follow the same pattern.
     */
    public static int getPkgType(String pkgName) {
        int pkgType = 0;
        JSONObject pkg = PACKAGES.get(pkgName);
        if (pkg != null) {
            try {
                pkgType = pkg.getInt(TYPE);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return pkgType;
    }

    private static float getNumericPrice(String pkgName) {
        float ret = 0;
        JSONObject pkg = PACKAGES.get(pkgName);
        if (pkg != null) {
            try {
                ret = (float) pkg.getDouble(PRICE_NUMERIC);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return ret;
    }

    private static int getQty(String pkgName) {
        int ret = 0;
        JSONObject pkg = PACKAGES.get(pkgName);
        if (pkg != null) {
            try {
                ret = pkg.getInt(QTY);
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        return ret;
    }

    /**
     * The SKU must be a full key in PACKAGES. An unknown SKU makes pkg null, and the exception is
     * caught and logged before any purchase request is sent. The returned request id is only
     * logged.
     */
    public static void startPurchase(String sku, String packageTypeStr, String puzzleId) {
        Log.i("GuessUp", "Attempting to purchase:" + sku);
        pkgTypeStr = packageTypeStr;
        curPuzzle = puzzleId;
        try {
            JSONObject pkg = PACKAGES.get(sku);
            int qty = pkg.getInt(QTY);
            int pkgType = pkg.getInt(TYPE);
            Log.i("GuessUp", "Attempting to purchase:" + qty + "; " + sku);

            Log.i("GuessUp", "Request id for purchase:" );

            Log.i("GuessUp", "Request id for purchase:" + PurchasingService.purchase(sku));
            Track.trackCounter("store", "store_native", "purchase", "start", "", "", "", "0", "");
            Analytics.purchaseBegin(getNumericPrice(sku), currency, sku, ""+pkgType, sku);

        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.d("GuessUp", "Failure in purchase attempt" + e.getMessage());
        }
    }

    /**
     * Synchronized on the instance and reentered on the same thread through consumeFinish. Pending
     * stored purchases are handled one per call, ahead of any inventory query.
     */
    public synchronized void consumeItem() {
        if (!billingSetupOk) {
            Log.i("GuessUp", "Billing setup not ok when attempting to consume item.");
            return;
        }

        Log.i("GuessUp", "Attempting to consume item:" + Util.getCurrentTimestampMs());


        if (purchasesToGrant.length() > 0) {
            Log.i("GuessUp", "Attempting pending verification from server");
            // Always takes the first entry; consumeFinish removes it and calls back here, so
            // entries drain front to back.
            curPurchaseIndex = 0;
            try {
                String currentPurchaseData = purchasesToGrant.getString(curPurchaseIndex);
                Purchase currentPurchase = Purchase.getObjFromJson(currentPurchaseData);

                Log.i("GuessUp", "Purchase data after parsing:" + currentPurchase);
                verifyFromServer(currentPurchase);
                return;
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
        try {
            mHelper.queryInventoryAsync(mReceivedInventoryListener);
        } catch (Exception e) {
            Crashlytics.logException(e);
            Log.d("GuessUp", "Failed to consume item:" + e.getMessage());
        }
        Log.i("GuessUp", "Consume item method done:" + Util.getCurrentTimestampMs());
    }

    /**
     * Each call creates a new Timer that waits 2000 ms. It then posts consumeItem onto the
     * activity's UI thread, rather than running it on the timer thread.
     */
    private void attemptConsumeItem() {
        if (purchaseComplete && !purchaseGranted) {
            Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        Log.i("GuessUp", "attempt consume item");
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                consumeItem();
                            }
                        });
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                    }
                }
            }, 2000);
        } else {
            Log.d("GuessUp", "Unable to schedule " + purchaseComplete + "," + purchaseGranted);
        }
    }

    /**
     * Passes the purchase straight to consumeFinish with its own SKU; nothing else is checked
     * before the grant.
     */
    private void verifyFromServer(Purchase purchasedItem) {
        consumeFinish(purchasedItem.getSku(), purchasedItem);
    }

    /**
     * Grants a purchase once per token. It sends the JS grant callback, drops the handled entry
     * from the pending list, records the token, saves and starts the next consume pass. Grant
     * tracking runs with true even when the callback throws; only purchaseGranted is reset in that
     * case.
     */
    private synchronized void consumeFinish(String sku, Purchase ownedItem) {

        Log.i("GuessUp", "Purchased and consumed sku:" + sku);
        try {

            purchaseGranted = true;
            purchaseComplete = false;
            String token = ownedItem.getToken();
            Log.i("GuessUp", "Token for purchase:" + token);

            // A token already recorded skips the callback, but its pending entry is still removed
            // below.
            if (userPurchases.has(token)) {
                Log.i("GuessUp", "Grant already made for purchase token");
                Track.trackCounter("store", pkgTypeStr, "grant", "" + ownedItem.getOrderId(), "error", "granted", curPuzzle, "1", "");
            } else {
                try {
                    JSONObject purchaseData = new JSONObject();
                    purchaseData.put(NAME, sku);
                    purchaseData.put(KEY_TOKEN, token);
                    Util.sendJSCallBack(CALLBACK_FUNCTION, purchaseData.toString());
                    Analytics.syncFabricEvent("guessup_purchase", "granted");
                    Log.d("GuessUp", "native callback for cash grant:" + sku + ";" + token);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    purchaseGranted = false;
                    Track.trackCounter("store", pkgTypeStr, "grant", "" + ownedItem.getOrderId(), "error", "", curPuzzle, "1", "");
                    Log.i("GuessUp", "Something went wrong with the purchase index");
                }
                consumeFinishTracking(sku, ownedItem, true);
            }
            // Drop the processed purchase from the pending list
            if (curPurchaseIndex == -1) {
                purchasesToGrant = new JSONArray();
            } else {
                JSONArray tempArray = new JSONArray();
                int len = purchasesToGrant.length();
                if (len > 1) {
                    for (int i = 0; i < len; i++) {
                        if (i != curPurchaseIndex) {
                            tempArray.put(purchasesToGrant.get(i));
                        }
                    }
                }
                purchasesToGrant = tempArray;
                curPurchaseIndex = -1;
            }
            // The token is recorded and saved only if the callback did not throw, so a failed
            // grant can be granted again for the same token.
            if (purchaseGranted) {
                userPurchases.put(token, true);
                payments.save();
            }
            // Continues with the next pending entry or an inventory query. The chain stops once
            // both are exhausted.
            consumeItem();
        } catch (Exception e) {
            Track.trackCounter("store", pkgTypeStr, "grant", "" + ownedItem.getOrderId(), "error_save", e.toString(), curPuzzle, "1", "");
            Log.i("GuessUp", "Failure in purchase grant:" + e.toString());
        }
    }

    /**
     * The parameter shadows the static purchaseGranted flag; only the argument decides which
     * tracking branch runs.
     */
    private void consumeFinishTracking(String sku, Purchase ownedItem, boolean purchaseGranted) {
        if (purchaseGranted) {
            int pkgType = getPkgType(sku);
            Analytics.purchase(purchaseGranted, getNumericPrice(sku), currency, sku, "" + pkgType, sku, ownedItem.getOrderId(), ownedItem.getOriginalJson(), ownedItem.getSignature());

            Track.trackCounter("store", pkgTypeStr, "grant", "" + ownedItem.getOrderId(), sku, "", curPuzzle, "1", "");
        } else {
            Track.trackCounter("debug", "inventory", "fail", "consume", "", "", curPuzzle, "1", "");
        }

    }
    /**
     * Builds and activates the IapManager and registers its purchasing listener on the application
     * context. Needs activity set first, and should run before startPurchase so purchase responses
     * have a listener.
     */
    private static void setUpIap(){
        final IapManager iapManager = new IapManager(activity);
        iapManager.activate();

        final AmazonPurchasingListener purchasingListener   = new AmazonPurchasingListener(iapManager);

        Log.d("GuessUp", "onCreate: registering PurchasingListener");
        PurchasingService.registerListener(activity.getApplicationContext(), purchasingListener);
        Log.d("GuessUp", "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE);
    }
    public static void onCreateIap(){
        setUpIap();
    }

    /**
     * Sends the same name and token payload as consumeFinish (TOKEN and KEY_TOKEN are both
     * "token"). It does not check or record userPurchases and does not save.
     */
    public static void grantPurchase(String pkgName, String purchaseToken){
        try {
            JSONObject purchaseData = new JSONObject();
            purchaseData.put(NAME, pkgName);
            purchaseData.put(TOKEN, purchaseToken);
            Util.sendJSCallBack(CALLBACK_FUNCTION, purchaseData.toString());
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
    }
}

// Stand-in for the app-store billing service, which can't be reached here. It answers unpaid:
// nothing is bought and no price is listed until a test's own call (setPurchasedForTest,
// setPriceForTest) says so. It never checks or makes the licence key it is given. Listeners are
// called on the main thread, as the callers expect.
package pelrafen.tool.instasave.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BillingHelper {

    public interface OnBillingSetupListener {
        void onSetupFinished(BillingResult result);
    }

    public interface OnInventoryListener {
        void onInventoryLoaded(BillingResult result, BillingInventory inventory);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(BillingResult result, BillingPurchase purchase);
    }

    private static final String TAG = "BillingHelper";
    private static final Set<String> purchased = new HashSet<>();
    private static final Map<String, String> prices = new HashMap<>();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean debugLogging;
    private boolean setUp;

    /** For tests only: marks a product as bought, or not, in the stand-in store. */
    public static synchronized void setPurchasedForTest(String productId, boolean bought) {
        if (bought) purchased.add(productId);
        else purchased.remove(productId);
    }

    /** For tests only: lists a product's price in the stand-in store. */
    public static synchronized void setPriceForTest(String productId, String price) {
        prices.put(productId, price);
    }

    public BillingHelper(Context context, String licenseKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLogging = enable;
    }

    public void startSetup(final OnBillingSetupListener listener) {
        setUp = true;
        log("setup");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onSetupFinished(new BillingResult(true));
            }
        });
    }

    public void queryInventory(OnInventoryListener listener) {
        queryInventoryDetails(false, null, null, listener);
    }

    public void queryInventoryDetails(boolean withDetails, List<String> productIds, List<String> subscriptionIds,
                                      final OnInventoryListener listener) {
        checkSetUp();
        final BillingInventory inventory = new BillingInventory();
        synchronized (BillingHelper.class) {
            for (String id : purchased) inventory.addPurchase(id);
            if (withDetails && productIds != null) {
                for (String id : productIds) {
                    if (prices.containsKey(id)) inventory.addProductDetails(id, new BillingProductDetails(prices.get(id)));
                }
            }
        }
        log("inventory");
        post(new Runnable() {
            @Override
            public void run() {
                listener.onInventoryLoaded(new BillingResult(true), inventory);
            }
        });
    }

    /**
     * No purchase screen opens, and the activity, request code and payload go unused. The result
     * only mirrors setPurchasedForTest, so a product not marked bought always ends as a failure
     * with a null purchase.
     */
    public void launchPurchaseFlow(Activity activity, final String productId, int requestCode,
                                   final OnPurchaseFinishedListener listener, String payload) {
        checkSetUp();
        final boolean bought;
        synchronized (BillingHelper.class) {
            bought = purchased.contains(productId);
        }
        log("purchase " + productId + (bought ? ": owned" : ": unpaid"));
        post(new Runnable() {
            @Override
            public void run() {
                if (bought) {
                    listener.onPurchaseFinished(new BillingResult(true), new BillingPurchase(productId));
                } else {
                    listener.onPurchaseFinished(new BillingResult(false), null);
                }
            }
        });
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setUp = false;
    }

    private void checkSetUp() {
        if (!setUp) throw new IllegalStateException("Billing helper is not set up");
    }

    private void post(Runnable runnable) {
        mainHandler.post(runnable);
    }

    private void log(String message) {
        if (debugLogging) Log.d(TAG, message);
    }
}

// Part of the billing stand-in (see BillingHelper): what the store knows of the user's products.
package pelrafen.tool.instasave.billing;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class BillingInventory {

    private final Set<String> purchases = new HashSet<>();
    private final Map<String, BillingProductDetails> details = new HashMap<>();

    void addPurchase(String productId) {
        purchases.add(productId);
    }

    void addProductDetails(String productId, BillingProductDetails productDetails) {
        details.put(productId, productDetails);
    }

    public boolean hasPurchase(String productId) {
        return purchases.contains(productId);
    }

    public BillingProductDetails getProductDetails(String productId) {
        return details.get(productId);
    }
}

// Part of the billing stand-in (see BillingHelper): one bought product.
package pelrafen.tool.instasave.billing;

public class BillingPurchase {

    private final String productId;

    public BillingPurchase(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }
}

// Part of the billing stand-in (see BillingHelper): a product's store listing.
package pelrafen.tool.instasave.billing;

public class BillingProductDetails {

    private final String price;

    public BillingProductDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}

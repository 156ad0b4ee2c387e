// Part of the billing stand-in (see BillingHelper): the outcome of a billing call.
package pelrafen.tool.instasave.billing;

public class BillingResult {

    private final boolean success;

    public BillingResult(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailure() {
        return !success;
    }
}

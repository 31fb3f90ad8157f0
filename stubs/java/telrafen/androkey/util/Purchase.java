// Part of the billing stand-in: a paid order.
package telrafen.androkey.util;

public class Purchase {
    String sku, orderId;

    public Purchase(String sku, String orderId) {
        this.sku = sku;
        this.orderId = orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }
}

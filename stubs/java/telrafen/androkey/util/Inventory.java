// Part of the billing stand-in: the purchases the store still holds (none are ever paid here).
package telrafen.androkey.util;

import java.util.HashMap;

public class Inventory {
    HashMap<String, Purchase> purchases = new HashMap<String, Purchase>();

    public Purchase getPurchase(String sku) {
        return purchases.get(sku);
    }
}

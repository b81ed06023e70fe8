package prj.iyinghun.platform.sdk.buy;

import java.util.HashMap;

import prj.iyinghun.platform.sdk.buy.product.BaseBuyHandler;
import prj.iyinghun.platform.sdk.buy.product.H5Buy;

/**
 * Makes the pay handler of a pay type.
 */
public final class BuyProductFactory {

    public enum BuyType {
        /** The platform's web payment (H5Buy). */
        UNKNOWN
    }

    private static final HashMap<BuyType, Class<? extends BaseBuyHandler>> products = new HashMap<>();

    public static void init() {
        products.put(BuyType.UNKNOWN, H5Buy.class);
    }

    /**
     * A new handler, or null for a type without one.
     */
    public static BaseBuyHandler create(BuyType buyType) {
        Class<? extends BaseBuyHandler> product = products.get(buyType);
        try {
            return product == null ? null : product.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}

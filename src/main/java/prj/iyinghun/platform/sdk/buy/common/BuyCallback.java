/*
 * Declares three notifications a purchase flow can implement: prepare, a result carrying an
 * integer code, a message and an order id, and close.
 */
package prj.iyinghun.platform.sdk.buy.common;

public interface BuyCallback {
    void onPrepare();
    void onResult(int code, String msg, String orderId);
    void onClose();
}

/*
 * Three no-argument notifications a web view host can receive: cancel, retry and dismiss.
 */
package prj.iyinghun.platform.sdk.ui.webview;

public interface WebViewCallback {

    void onCancel();

    void onRetry();

    void onDismiss();
}

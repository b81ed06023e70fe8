/*
 * Web view client that keeps every followed link in the same WebView, cancels any page with an SSL
 * error, and passes page-finished and load-error events to a BuyCallback.
 */
package prj.iyinghun.platform.sdk.ui.webview;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import prj.iyinghun.platform.sdk.buy.common.BuyCallback;

public final class SdkWebViewClient extends WebViewClient {

	/**
	 * Set through setCallback; it must be set before a page finishes or fails, because both
	 * handlers call it without a null check.
	 */
	private BuyCallback callback;

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view,String url) {
		view.loadUrl(url);
		return true;
	}

	@Override
	public final void onPageFinished(final WebView view, final String url) {
		super.onPageFinished(view, url);
		this.callback.onClose();
	}

	public final void setCallback(final BuyCallback callback) {
		this.callback = callback;
	}

	@Override
	public final void onReceivedSslError(final WebView view, final SslErrorHandler handler, final SslError error) {
		handler.cancel();
	}

	@Override
	public final void onReceivedError(final WebView view, final int errorCode, final String description, final String failingUrl) {
		super.onReceivedError(view, errorCode, description, failingUrl);
		this.callback.onResult(errorCode, description, failingUrl);
	}
}

/*
 * Sends every WebView resource request through the zip loader. The request-object overload reduces
 * the request to a URL string, and the string overload builds the response, so both callback forms
 * share one lookup. Safe Browsing hits go back to safety.
 */
package com.gp.game.earth_attack;

import android.net.Uri;
import android.os.Build;
import android.webkit.SafeBrowsingResponse;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AssetWebViewClient extends WebViewClient {
    private AssetZipLoader assetLoader;

    public AssetWebViewClient(AssetZipLoader assetLoader) {
        this.assetLoader = assetLoader;
    }

    @Override
    public void onSafeBrowsingHit(WebView view, WebResourceRequest request, int threatType, SafeBrowsingResponse response) {
        // SafeBrowsingResponse.backToSafety exists only from API 27, so on older devices this
        // callback does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            response.backToSafety(true);
        }
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        if (request == null) {
            return null;
        }

        Uri uri = request.getUrl();
        if (uri == null) {
            return null;
        }
        // Delegating to the string overload keeps newer and older WebView callbacks on the same
        // path.
        return this.shouldInterceptRequest(view, uri.toString());
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        return AssetResponses.buildResponse(view.getContext(), assetLoader, Uri.parse(url));
    }
}

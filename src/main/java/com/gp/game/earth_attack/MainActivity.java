/*
 * Hosts the game in a full-screen WebView that loads a fixed https index URL, whose requests are
 * answered from the zip asset instead of the network. onCreate configures the WebView, installs
 * the intercepting client, and gives the loader its zip name and URLs. Only then does it load the
 * index, which triggers the zip load. onDestroy closes the loader's streams.
 */
package com.gp.game.earth_attack;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;

public class MainActivity extends Activity {
    protected WebView webView;
    private WebSettings settings;
    private String indexUrl;
    private String baseUrl;
    private AssetZipLoader assetLoader = new AssetZipLoader();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.webView = new WebView(this);
        this.setContentView(this.webView);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Keeps the renderer at bound priority, and lets that priority drop while the WebView
            // is not visible.
            this.webView.setRendererPriorityPolicy(WebView.RENDERER_PRIORITY_BOUND, true);
        }

        this.settings = this.webView.getSettings();
        this.settings.setAllowContentAccess(true);
        this.settings.setAllowFileAccess(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            this.settings.setAllowFileAccessFromFileURLs(false);
            this.settings.setAllowUniversalAccessFromFileURLs(false);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of web contents is on only in debuggable builds.
            this.webView.setWebContentsDebuggingEnabled((this.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        this.settings.setAppCacheEnabled(false);
        this.settings.setLoadsImagesAutomatically(true);
        this.settings.setDomStorageEnabled(true);

        this.settings.setJavaScriptEnabled(true);
        this.settings.setJavaScriptCanOpenWindowsAutomatically(true);
        this.settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        this.settings.setLoadWithOverviewMode(true);
        this.settings.setUseWideViewPort(true);
        this.settings.setSupportZoom(false);
        this.settings.setPluginState(WebSettings.PluginState.ON);
        this.settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

        this.webView.setWebViewClient(new AssetWebViewClient(assetLoader));
        this.webView.setWebChromeClient(new WebChromeClient());

        // Both URLs come from string resources. The index URL is the base plus "/index.html", the
        // prefix AssetZipLoader watches for.
        this.baseUrl = String.format("https://www.%s.com/game", this.getString(R.string.host_name));
        this.indexUrl = String.format("%s/index.html", baseUrl);
        String assetName = this.getString(R.string.resource_name);

        // These must be set before loadUrl, because openStream calls startsWith on the index and
        // base URLs.
        this.assetLoader.setZipName(assetName);
        this.assetLoader.setBaseUrl(this.baseUrl);
        this.assetLoader.setIndexUrl(this.indexUrl);

        // The client is already installed, so this first request is intercepted and makes the
        // loader read the zip.
        this.webView.loadUrl(this.indexUrl);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.assetLoader.close();
    }
}

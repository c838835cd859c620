/*
 * Starts MainActivity under Robolectric and checks that a JavaScript-enabled WebView is its whole
 * content view. That WebView is driven by an AssetWebViewClient and first loads the game's index
 * URL. The client's request hook must answer that URL from the bundled game asset and return null
 * for a null request. A Safe Browsing hit must send the user back to safety with reporting on.
 */
package com.gp.game.earth_attack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.webkit.SafeBrowsingResponse;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebViewClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private static final String INDEX_URL = "https://www.example.com/game/index.html";
    private MainActivity activity;
    private WebViewClient client;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The client is read from the Robolectric shadow, which records what the activity set on
        // the WebView.
        client = shadowOf(activity.webView).getWebViewClient();
    }

    @Test
    public void startsTheGameInAFullScreenWebView() {
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertEquals(activity.webView, content.getChildAt(0));
        assertTrue(activity.webView.getSettings().getJavaScriptEnabled());
        assertTrue(client instanceof AssetWebViewClient);
        assertEquals(INDEX_URL, shadowOf(activity.webView).getLastLoadedUrl());
    }

    @Test
    public void servesThePlaceholderPageFromTheGameAsset() throws Exception {
        // Uses the URL-string overload, so no WebResourceRequest is needed to reach the asset.
        WebResourceResponse page = client.shouldInterceptRequest(activity.webView, INDEX_URL);
        assertEquals("text/html", page.getMimeType());
        assertTrue(new String(page.getData().readAllBytes()).contains("Placeholder"));
        assertNull(client.shouldInterceptRequest(activity.webView, (WebResourceRequest) null));
    }

    @Test
    public void safeBrowsingHitGoesBackToSafety() {
        // A one-element array lets the anonymous response record the report flag it receives.
        boolean[] back = new boolean[1];
        client.onSafeBrowsingHit(activity.webView, null, WebViewClient.SAFE_BROWSING_THREAT_MALWARE,
                new SafeBrowsingResponse() {
                    public void showInterstitial(boolean allowReporting) {}
                    public void proceed(boolean report) {}
                    public void backToSafety(boolean report) { back[0] = report; }
                });
        assertTrue(back[0]);
    }
}

/*
 * Turns a WebView request URI into a response whose body comes from the zip loader and whose MIME
 * type is guessed from the extension of the URI's last path segment.
 */
package com.gp.game.earth_attack;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebResourceResponse;

import java.net.URLConnection;

public class AssetResponses {
    public static WebResourceResponse buildResponse(Context context, AssetZipLoader loader, Uri uri) {
        String name = uri.getLastPathSegment();
        String mimeType = guessMimeType(name);

        try {
            // Any exception raised while opening the stream is printed and turned into a null
            // response.
            return new WebResourceResponse(mimeType, "utf-8", loader.openStream(context, uri.toString()));
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String guessMimeType(String name) {
        return URLConnection.getFileNameMap().getContentTypeFor(name);
    }

}

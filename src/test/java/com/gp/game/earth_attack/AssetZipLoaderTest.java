/*
 * Builds an XOR-scrambled zip in memory and packs it as an asset inside a temporary APK. It then
 * points an AssetZipLoader at that asset and requests URLs through AssetResponses.buildResponse.
 * The tests show that nothing is served until the index URL has been requested. After that, each
 * entry is served by its exact path under the base URL, repeatedly, with a MIME type guessed from
 * its extension. A missing asset is reported on standard error, while entries stored from an
 * earlier load keep being served.
 */
package com.gp.game.earth_attack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.Random;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AssetZipLoaderTest {
    private static final String BASE_URL = "https://www.example.com/game";
    private final Context context = RuntimeEnvironment.getApplication();
    private final AssetZipLoader loader = new AssetZipLoader();
    /**
     * Seeded with 1 below, so these 20000 bytes are the same on every run and span more than two 8
     * KB buffers.
     */
    private final byte[] big = new byte[20000];

    /**
     * Adds the asset sample.zip, XORed with "sample.zip" (a key length that does not divide 8 KB),
     * holding index.html, a directory and a random img/big.png of over 8 KB, to the app's assets.
     */
    @Before
    public void addSampleAsset() throws Exception {
        new Random(1).nextBytes(big);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("index.html"));
            out.write("<p>hi</p>".getBytes());
            out.putNextEntry(new ZipEntry("img/"));
            out.putNextEntry(new ZipEntry("img/big.png"));
            out.write(big);
        }
        byte[] data = zip.toByteArray();
        byte[] key = "sample.zip".getBytes();
        for (int i = 0; i < data.length; i++) {
            // Byte i is XORed with key[i % 10], so byte 12 uses key[2] and byte 8192 also starts
            // at key[2], not key[0].
            data[i] ^= key[i % key.length];
        }
        File apk = File.createTempFile("sample", ".apk");
        apk.deleteOnExit();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(apk))) {
            // The assets/ prefix makes the entry visible as the asset sample.zip once the APK path
            // is added.
            out.putNextEntry(new ZipEntry("assets/sample.zip"));
            out.write(data);
        }
        context.getAssets().addAssetPath(apk.getPath());
        loader.setZipName("sample");
        loader.setBaseUrl(BASE_URL);
        loader.setIndexUrl(BASE_URL + "/index.html");
    }

    private byte[] serve(String path) throws Exception {
        return serve(Uri.parse(BASE_URL + "/" + path));
    }

    private byte[] serve(Uri uri) throws Exception {
        InputStream data = AssetResponses.buildResponse(context, loader, uri).getData();
        // A null stream, as for an unknown path or one requested before the index, becomes null so
        // tests can assert on it directly.
        return data == null ? null : data.readAllBytes();
    }

    @Test
    public void servesFilesByPathOnlyAfterTheIndex() throws Exception {
        // Before the index URL has been requested nothing is loaded, so even an existing entry
        // yields no data.
        assertNull(serve("img/big.png"));
        assertEquals("<p>hi</p>", new String(serve("index.html")));
        assertArrayEquals(big, serve("img/big.png"));
        // A second read must return the full bytes again, so serving an entry does not consume its
        // stored content.
        assertArrayEquals("served again", big, serve("img/big.png"));
        assertEquals("image/png", AssetResponses.buildResponse(context, loader, Uri.parse(BASE_URL + "/img/big.png")).getMimeType());
        assertNull(AssetResponses.guessMimeType("big.unknown"));
        // Lookup goes by the exact URL, so a query string or another host finds no entry.
        assertNull(serve("img/big.png?v=1"));
        assertNull(serve(Uri.parse("https://other.example.com/img/big.png")));
        assertNull(serve("img/none.png"));
    }

    @Test
    public void aMissingAssetIsPrintedAndKeepsWhatWasStored() throws Exception {
        ByteArrayOutputStream err = new ByteArrayOutputStream();
        PrintStream stderr = System.err;
        System.setErr(new PrintStream(err));
        try {
            loader.setZipName("missing");
            assertNull(serve("index.html"));
            loader.setZipName("sample");
            // Loads and stores the sample entries, and the failed load that follows must not
            // discard them, as the last assertion checks.
            serve("index.html");
            loader.setZipName("missing");
            serve("index.html");
        } finally {
            System.setErr(stderr);
        }
        assertTrue(err.toString().contains("FileNotFoundException: missing.zip"));
        assertArrayEquals(big, serve("img/big.png"));
    }
}

/*
 * Serves game files from a zip asset held in memory. The asset is read in full, each byte is XORed
 * with a repeating key, and the result is unzipped into a map from entry path to byte stream. The
 * setters must run before openStream. openStream reloads the map whenever the requested URL starts
 * with the index URL, and strips the base URL from a request to find its entry.
 */
package com.gp.game.earth_attack;

import android.content.Context;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class AssetZipLoader {
    private static final String TAG = AssetZipLoader.class.getSimpleName();
    private String zipName;
    private String indexUrl;
    private String baseUrl;
    /**
     * Written only by loadZip, which is called only from the synchronized openStream, so reads and
     * writes share the object's lock.
     */
    private HashMap<String, ByteArrayInputStream> entries = new HashMap<>();

    public void setZipName(String zipName) {
        // The ".zip" suffix is part of the key bytes as well as the asset name.
        this.zipName = zipName + ".zip";
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    public void setIndexUrl(String indexUrl) {
        this.indexUrl = indexUrl;
    }

    private void loadZip(Context context) {
        try {
            InputStream istream = null;
            ZipInputStream zistream = null;
            ByteArrayOutputStream ostream = null;
            byte[] key;
            int keyIdx = 0;
            int keyLen = 0;

            // the asset is XOR-encoded with the bytes of its own file name
            key = this.zipName.getBytes();
            keyLen = key.length;

            istream = context.getAssets().open(this.zipName);
            byte[] buffer = new byte[8192];
            ostream = new ByteArrayOutputStream();
            int read = 0;
            while (true) {
                read = istream.read(buffer);

                if (read == -1) {
                    break;
                }

                for (int i = 0; i < read; i++) {
                    // keyIdx carries on across buffer reads, so byte n of the file always uses
                    // key[n % keyLen]. For example, with a 9-byte key, byte 20 uses key[2].
                    buffer[i] ^= key[keyIdx % keyLen];

                    keyIdx += 1;
                }

                ostream.write(buffer, 0, read);
            }

            istream.close();
            byte[] data = ostream.toByteArray();
            ostream.close();

            zistream = new ZipInputStream(new ByteArrayInputStream(data));

            ZipEntry entry;
            // Directory entries are skipped, and each file entry is read fully into its own array.
            while ((entry = zistream.getNextEntry()) != null) {
                if (entry.isDirectory()) {
                    continue;
                }
                String filePath = entry.getName();
                ostream = new ByteArrayOutputStream();
                while ((read = zistream.read(buffer)) != -1) {
                    ostream.write(buffer, 0, read);
                }
                data = ostream.toByteArray();
                ByteArrayInputStream ins = new ByteArrayInputStream(data);
                // A duplicate path keeps the last entry.
                this.entries.put(filePath, ins);

                zistream.closeEntry();
            }

            zistream.close();

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public synchronized InputStream openStream(Context context, String name) {
        // Each request for the index page reloads the zip into the map.
        if (name.startsWith(indexUrl)) {
            loadZip(context);
        }

        String key = name;
        if (name.startsWith(baseUrl)) {
            // The +1 drops the slash after the base URL, so a URL made of the base plus "/js/a.js"
            // becomes the key "js/a.js". URLs not under the base are looked up unchanged.
            key = name.substring(baseUrl.length() + 1);
        }

        ByteArrayInputStream stream = this.entries.get(key);
        if (stream != null) {
            // Each request reads its own copy, so a file is served whole every time it is asked for.
            stream.reset();
            byte[] data = new byte[stream.available()];
            stream.read(data, 0, data.length);
            stream = new ByteArrayInputStream(data);
        }
        // Null when no entry has this path.
        return stream;
    }

    /**
     * Closes each cached stream and ignores failures. The map keeps its entries.
     */
    public void close() {
        try {
            for (InputStream istream : this.entries.values()) {
                try {
                    istream.close();
                } catch (Exception e) {
                }
            }
        } catch (Exception e) {
            // do nothing
        }
    }
}

// Stand-in for the player library's AssetBitmapTask (not served by any registry): written from its callers.
package com.bitmovin.player;

import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Decodes the named asset, or a name with a URL scheme (http(s), file:) read from its URL, into a
 * bitmap off the main thread (null when it is missing or not an image); file:///android_asset/
 * names are assets. Subclasses take the result in onPostExecute.
 */
public abstract class AssetBitmapTask extends AsyncTask<String, Void, Bitmap> {
    private static final String ASSET_URL_PREFIX = "file:///android_asset/";
    private final AssetManager assets;

    public AssetBitmapTask(AssetManager assets) {
        this.assets = assets;
    }

    @Override
    protected Bitmap doInBackground(String... fileNames) {
        String name = fileNames[0];
        boolean asset = name.startsWith(ASSET_URL_PREFIX);
        if (asset) {
            name = name.substring(ASSET_URL_PREFIX.length());
        }
        try (InputStream in = !asset && Uri.parse(name).getScheme() != null ? new URL(name).openStream() : assets.open(name)) {
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }
}

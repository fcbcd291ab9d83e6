/*
 * Lets Volley's ImageLoader keep decoded bitmaps in an Android LruCache, under whatever keys it
 * passes in.
 */
package unnamed;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Keeps the last images that Volley's ImageLoader fetched, so that a cell scrolled back into view
 * shows its image at once.
 */
public class BitmapCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public BitmapCache() {
        // LruCache's default sizeOf counts each entry as 1, so this holds 40 bitmaps whatever
        // their size.
        super(40);
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}

/*
 * An android.util.LruCache from String keys to Bitmaps, in which kind changes only how sizeOf
 * measures an entry. Entries are evicted once the summed sizes pass the maxSize given to the
 * constructor.
 */
package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

import kotlin.jvm.internal.Intrinsics;

/**
 * LruCache whose size unit depends on kind. Kinds 1 and 2 count kilobytes, the others bytes,
 * so the max size given to the constructor must use the same unit.
 */
public final class BitmapLruCache extends LruCache {
    public final int kind;

    public BitmapLruCache(int maxSize, int kind) {
        super(maxSize);
        this.kind = kind;
    }

    @Override // android.util.LruCache
    public final int sizeOf(Object key, Object value) {
        // Kinds 1 and 2 divide getByteCount by 1024 using integer division. For example, a
        // 1920x1080 ARGB_8888 bitmap of 8,294,400 bytes counts as 8100, while any bitmap under
        // 1024 bytes counts as 0 and adds nothing to the total. Kind 0 and the default return raw
        // bytes. The casts throw if a key is not a String or a value is not a Bitmap.
        switch (this.kind) {
            case 0:
                String cacheKey = (String) key;
                Bitmap bitmap = (Bitmap) value;
                Intrinsics.checkNotNullParameter(cacheKey, "key");
                Intrinsics.checkNotNullParameter(bitmap, "value");
                return bitmap.getByteCount();
            case 1:
                String cacheKey2 = (String) key;
                Bitmap bitmap2 = (Bitmap) value;
                Intrinsics.checkNotNullParameter(cacheKey2, "key");
                Intrinsics.checkNotNullParameter(bitmap2, "value");
                return bitmap2.getByteCount() / 1024;
            case 2:
                String cacheKey3 = (String) key;
                Bitmap bitmap3 = (Bitmap) value;
                Intrinsics.checkNotNullParameter(cacheKey3, "key");
                Intrinsics.checkNotNullParameter(bitmap3, "value");
                return bitmap3.getByteCount() / 1024;
            default:
                String cacheKey4 = (String) key;
                Bitmap bitmap4 = (Bitmap) value;
                Intrinsics.checkNotNullParameter(cacheKey4, "key");
                Intrinsics.checkNotNullParameter(bitmap4, "value");
                return bitmap4.getByteCount();
        }
    }
}

package app.ui;

import android.graphics.Bitmap;
import android.util.LruCache;

import G1.Intrinsics;

/**
 * LruCache whose size unit depends on cacheKind. Kinds 1 and 2 count kilobytes, the others bytes,
 * so the max size given to the constructor must use the same unit.
 */
public final class BitmapCacheSizer extends LruCache {
    public final int cacheKind;

    public BitmapCacheSizer(int i, int kind) {
        super(i);
        this.cacheKind = kind;
    }

    @Override // android.util.LruCache
    public final int sizeOf(Object key, Object value) {
        switch (this.cacheKind) {
            case 0:
                String str = (String) key;
                Bitmap bitmap = (Bitmap) value;
                Intrinsics.e(str, "key");
                Intrinsics.e(bitmap, "value");
                return bitmap.getByteCount();
            case 1:
                String str2 = (String) key;
                Bitmap bitmap2 = (Bitmap) value;
                Intrinsics.e(str2, "key");
                Intrinsics.e(bitmap2, "value");
                // Example: a 256x256 ARGB_8888 bitmap is 262144 bytes, so it counts as 256.
                // Integer division makes bitmaps under 1024 bytes count as 0.
                return bitmap2.getByteCount() / 1024;
            case 2:
                String str3 = (String) key;
                Bitmap bitmap3 = (Bitmap) value;
                Intrinsics.e(str3, "key");
                Intrinsics.e(bitmap3, "value");
                return bitmap3.getByteCount() / 1024;
            default:
                String str4 = (String) key;
                Bitmap bitmap4 = (Bitmap) value;
                Intrinsics.e(str4, "key");
                Intrinsics.e(bitmap4, "value");
                return bitmap4.getByteCount();
        }
    }
}

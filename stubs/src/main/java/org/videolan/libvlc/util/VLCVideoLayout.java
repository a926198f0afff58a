// Stand-in for libVLC's VLCVideoLayout: a plain FrameLayout (nothing renders video here).
package org.videolan.libvlc.util;

import android.content.Context;
import android.widget.FrameLayout;

public class VLCVideoLayout extends FrameLayout {
    public VLCVideoLayout(Context context) {
        super(context);
    }
}

// Stand-in for libVLC's LibVLC (the native VLC engine cannot run here): it only keeps the options,
// of which the stand-in MediaPlayer reads the default "--http-user-agent=".
package org.videolan.libvlc;

import android.content.Context;
import java.util.ArrayList;
import java.util.List;

public class LibVLC {
    final List<String> options;

    public LibVLC(Context context, List<String> options) {
        this.options = options != null ? new ArrayList<>(options) : new ArrayList<>();
    }

    public void release() {
    }
}

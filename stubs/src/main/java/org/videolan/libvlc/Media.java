// Stand-in for libVLC's Media: the address and the ":option=value" options given for it.
package org.videolan.libvlc;

import android.net.Uri;
import java.util.ArrayList;
import java.util.List;

public class Media {
    final LibVLC libVlc;
    final Uri uri;
    final List<String> options = new ArrayList<>();

    public Media(LibVLC libVlc, Uri uri) {
        this.libVlc = libVlc;
        this.uri = uri;
    }

    public void addOption(String option) {
        options.add(option);
    }

    public void release() {
    }

    /** The last value given for an option (":name=value"), LibVLC's "--name=value" else, or null. */
    String option(String name) {
        String value = null;
        for (String o : libVlc.options) if (o.startsWith("--" + name + "=")) value = o.substring(name.length() + 3);
        for (String o : options) if (o.startsWith(":" + name + "=")) value = o.substring(name.length() + 2);
        return value;
    }
}

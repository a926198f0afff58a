// Stand-in for libVLC's video output interface: there is no video rendering here, so it only
// takes the view, the layout listener and the window size.
package org.videolan.libvlc.interfaces;

import android.view.SurfaceView;

public interface IVLCVout {
    interface OnNewVideoLayoutListener {
        void onNewVideoLayout(IVLCVout vlcVout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen);
    }

    void setVideoView(SurfaceView view);

    void attachViews(OnNewVideoLayoutListener listener);

    void detachViews();

    void setWindowSize(int width, int height);
}

/*
 * Receives VLC's video layout updates and sizes the player surface. If any full or visible
 * dimension is zero or negative, the surface is reset to fill its parent with no translation.
 * Otherwise the visible size and the sample aspect ratio are stored on PlayerActivity, and then
 * resizeVideo is called with the same vout.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;

import eu.belvavo.app.PlayerActivity;

import org.videolan.libvlc.interfaces.IVLCVout;

import app.databinding.PlayerBinding;

import kotlin.jvm.internal.Intrinsics;

public final class VideoLayoutListener implements IVLCVout.OnNewVideoLayoutListener {
    public final PlayerActivity activity;

    public VideoLayoutListener(PlayerActivity playerActivity) {
        this.activity = playerActivity;
    }

    @Override
    public void onNewVideoLayout(IVLCVout vout, int width, int height, int visibleWidth, int visibleHeight, int sarNum, int sarDen) {
        // A null vout throws NullPointerException naming "vlcVout" before anything else runs.
        Intrinsics.checkNotNullParameter(vout, "vlcVout");
        PlayerActivity playerActivity = this.activity;
        if (width <= 0 || height <= 0 || visibleWidth <= 0 || visibleHeight <= 0) {
            // no usable video size: let the surface fill its parent
            PlayerBinding playerBinding = playerActivity.binding;
            if (playerBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("b");
                throw null;
            }
            View videoSurface = playerBinding.vlcSurface;
            ViewGroup.LayoutParams layoutParams = videoSurface.getLayoutParams();
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT for both dimensions.
            layoutParams.width = -1;
            layoutParams.height = -1;
            videoSurface.setLayoutParams(layoutParams);
            PlayerBinding binding = playerActivity.binding;
            if (binding != null) {
                // Clearing the translations removes any offset left from an earlier layout.
                binding.vlcSurface.setTranslationX(0.0f);
                PlayerBinding binding2 = playerActivity.binding;
                if (binding2 != null) {
                    binding2.vlcSurface.setTranslationY(0.0f);
                    return;
                }
            }
            Intrinsics.throwUninitializedPropertyAccessException("b");
            throw null;
        }
        // The visible dimensions are stored, not the full width and height.
        playerActivity.videoWidth = visibleWidth;
        playerActivity.videoHeight = visibleHeight;
        // A zero or negative part becomes 1. For example, sarNum 0 and sarDen 0 become 1/1, a
        // square-pixel ratio.
        playerActivity.sarNum = sarNum > 0 ? sarNum : 1;
        playerActivity.sarDen = sarDen > 0 ? sarDen : 1;
        // Called only after all four fields hold the new layout.
        playerActivity.resizeVideo(vout);
    }
}

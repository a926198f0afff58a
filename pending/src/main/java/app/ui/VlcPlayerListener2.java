package app.ui;

import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import a0.E_2;

import app.player.PlayerCallback;

import eu.belvavo.app.KinoActivity;

import G1.Intrinsics;

import T.M_2;
import T.U_2;
import T.A_2;
import T.b0_2;
import T.D_2;
import T.F_2;
import T.I_2;
import T.J_2;
import T.K_2;
import T.L_2;
import T.N_2;
import T.Z_2;
import T.f0_2;

import V.c_2;

import n1.Y_2;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

import v1.j_2;

/**
 * Listener for KinoActivity's player. Only w (playback error) and v do work; every other callback
 * is a no-op.
 */
public final class VlcPlayerListener2 implements M_2 {
    public final KinoActivity activity;

    public VlcPlayerListener2(KinoActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void B(int i, boolean z) {
    }

    @Override
    public final void C(int i, boolean z) {
    }

    @Override
    public final void D(U_2 value, int i) {
    }

    @Override
    public final void E(int i) {
    }

    @Override
    public final void F(K_2 value) {
    }

    @Override
    public final void G(boolean z) {
    }

    @Override
    public final void a(f0_2 value) {
    }

    @Override
    public final void b(int i) {
    }

    @Override
    public final void c(int i, N_2 value, N_2 value2) {
    }

    @Override
    public final void d(int i) {
    }

    @Override
    public final void e(D_2 value) {
    }

    @Override
    public final void g(c_2 value) {
    }

    @Override
    public final void h(Z_2 value) {
    }

    @Override
    public final void i(L_2 value) {
    }

    @Override
    public final void j(I_2 value) {
    }

    @Override
    public final void l(b0_2 value) {
    }

    @Override
    public final void m(boolean z) {
    }

    @Override
    public final void n(J_2 value) {
    }

    @Override
    public final void o(A_2 value, int i) {
    }

    @Override
    public final void p(int i, int i2) {
    }

    @Override
    public final void q(int i) {
    }

    @Override
    public final void t(Y_2 value) {
    }

    @Override
    public final void u(boolean z) {
    }

    @Override
    public final void x(boolean z) {
    }

    @Override
    public final void y(F_2 value) {
    }

    // On a playback error, the current player is released once and playback switches to LibVLC.
    @Override
    public final void w(I_2 error) {
        Intrinsics.e(error, "error");
        KinoActivity inPlayer = this.activity;
        // Runs only while in the player, and only once, because resumePending is set before
        // anything else. A second error does not rebuild the VLC player.
        if (inPlayer.inPlayer && !inPlayer.resumePending) {
            inPlayer.resumePending = true;
            E_2 player = inPlayer.exoPlayer;
            if (player != null) {
                // The failing player is released and cleared, and the root views are trimmed,
                // before the VLC container is added.
                player.N();
            }
            inPlayer.exoPlayer = null;
            inPlayer.trimRootViews();
            try {
                inPlayer.libVlc = new LibVLC(inPlayer, j_2.c0(new String[]{"--no-drop-late-frames", "--freetype-background-opacity=0"}));
                MediaPlayer mediaPlayer = new MediaPlayer(inPlayer.libVlc);
                inPlayer.vlcPlayer = mediaPlayer;
                VLCVideoLayout vLCVideoLayout = new VLCVideoLayout(inPlayer);
                inPlayer.vlcLayout = vLCVideoLayout;
                FrameLayout frameLayout = new FrameLayout(inPlayer);
                inPlayer.playerContainer = frameLayout;
                ViewGroup viewGroup = inPlayer.rootLayout;
                if (viewGroup == null) {
                    Intrinsics.g("root");
                    throw null;
                }
                // Width -1 (match parent), height 0 with weight 1, so the container takes the
                // remaining height of rootLayout.
                viewGroup.addView(frameLayout, new LinearLayout.LayoutParams(-1, 0, 1.0f));
                frameLayout.addView(vLCVideoLayout, new FrameLayout.LayoutParams(-1, -1));
                vLCVideoLayout.setOnTouchListener(new ActivityTouchListener(0, inPlayer));
                inPlayer.setupPlayerControls();
                mediaPlayer.attachViews(vLCVideoLayout, null, false, false);
                DisplayMetrics displayMetrics = inPlayer.getResources().getDisplayMetrics();
                // In portrait (orientation 1) the ratio is left to the video. Otherwise it is
                // forced to the screen's ratio, e.g. 1920x1080 gives "1920:1080".
                mediaPlayer.setAspectRatio(inPlayer.getResources().getConfiguration().orientation == 1 ? null : displayMetrics.widthPixels + ":" + displayMetrics.heightPixels);
                // Scale 0 lets LibVLC fit the video to the view.
                mediaPlayer.setScale(0.0f);
                mediaPlayer.setEventListener(new PlayerCallback(inPlayer, 3, mediaPlayer));
                // The token goes in as a query parameter, so Uri encodes it.
                Media media = new Media(inPlayer.libVlc, Uri.parse(inPlayer.serverUrl + "/library/parts/" + inPlayer.partKey + "/file").buildUpon().appendQueryParameter("X-Plex-Token", inPlayer.plexToken).build());
                media.addOption(":http-referrer=" + inPlayer.serverUrl);
                mediaPlayer.setMedia(media);
                // The media is released right after setMedia; the player holds its own reference.
                media.release();
                mediaPlayer.play();
                vLCVideoLayout.requestFocus();
            } catch (Exception e) {
                inPlayer.showError();
            }
        }
    }

    @Override
    public final void v() {
        KinoActivity kinoActivity = this.activity;
        kinoActivity.durationKnown = true;
        ((DeviceSession) kinoActivity.deviceSessionLazy.a()).ensureSessionId();
        if (kinoActivity.inPlayer && !kinoActivity.paused) {
            kinoActivity.scheduleHideControls();
        }
    }
}

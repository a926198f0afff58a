package app.ui;

import android.net.Uri;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import eu.belvavo.app.BeltatorPlayerActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.videolan.libvlc.LibVLC;
import org.videolan.libvlc.Media;
import org.videolan.libvlc.MediaPlayer;
import org.videolan.libvlc.util.VLCVideoLayout;

/**
 * Restores the saved audio track, switches to VLC after a playback error, and updates state once
 * the first frame is shown.
 */
public final class PlayerEventListener implements T.M_2 {
    public final BeltatorPlayerActivity activity;
    public final a0.E_2 player;

    public PlayerEventListener(BeltatorPlayerActivity activity, a0.E_2 player) {
        this.activity = activity;
        this.player = player;
    }

    /* Override */
    public void l(T.b0_2 tracks) {
        G1.g_2.e(tracks, "tracks");
        BeltatorPlayerActivity activity = this.activity;
        // The "_index" key gates the whole restore. Saved lang or label values are ignored when no
        // index was saved.
        if (!K1.i.W(activity.mediaIdent)) {
            if (!activity.getPrefs().contains(activity.audioPrefKey() + "_index")) {
                return;
            }
            String savedLang = activity.getPrefs().getString(activity.audioPrefKey() + "_lang", "");
            if (savedLang == null) {
                savedLang = "";
            }
            String savedLabel = activity.getPrefs().getString(activity.audioPrefKey() + "_label", "");
            if (savedLabel == null) {
                savedLabel = "";
            }
            int savedIndex = activity.getPrefs().getInt(activity.audioPrefKey() + "_index", -1);

            List audioTracks = new ArrayList();
            Iterable groups = this.player.A().a;
            G1.g_2.d(groups, "getGroups(...)");
            Iterator iterator = groups.iterator();
            while (true) {
                boolean atEnd = iterator.hasNext();
                if (!atEnd) {
                    break;
                }
                Object next = iterator.next();
                T.a0_2 group = (T.a0_2) next;
                T.V_2 c = group.b;
                // Only audio track groups are collected
                if (c.c == 1) {
                    for (int i = 0; i < group.a; i++) {
                        // Only positions for which group.c(i) is true are kept. Each entry pairs
                        // the group with the index inside it.
                        if (group.c(i)) {
                            audioTracks.add(new u1.b_2(group, i));
                        }
                    }
                }
            }

            int matchedIndex = -1;
            Iterator iter = audioTracks.iterator();
            int i = 0;
            while (iter.hasNext()) {
                Object next = iter.next();
                u1.b_2 param = (u1.b_2) next;
                T.a0_2 group = (T.a0_2) param.g;
                int mappedIndex = ((Number) param.h).intValue();
                T.p_2 format = group.a(mappedIndex);
                G1.g_2.d(format, "getTrackFormat(...)");
                boolean langBlank = K1.i.W(savedLang);
                String label = format.b;
                // With a saved language, both the language and the label must equal the saved
                // values; a blank saved label matches any label. Without a language, a non-blank
                // label must match. If both are blank, nothing matches.
                if (!langBlank && G1.g_2.a(format.d, savedLang)
                        && (K1.i.W(savedLabel) || G1.g_2.a(label, savedLabel))
                        || langBlank && !K1.i.W(savedLabel) && G1.g_2.a(label, savedLabel)) {
                    matchedIndex = i;
                    break;
                }
                i++;
            }

            Integer index = matchedIndex >= 0 ? matchedIndex : null;
            if (index == null) {
                // The saved index counts across the flattened list of all audio groups. If it is
                // out of range, nothing is changed.
                boolean inRange = savedIndex >= 0 && savedIndex < audioTracks.size();
                index = inRange ? Integer.valueOf(savedIndex) : null;
                if (index == null) {
                    return;
                }
            }

            u1.b_2 param = (u1.b_2) audioTracks.get(index.intValue());
            T.a0_2 group = (T.a0_2) param.g;
            int mappedIndex = ((Number) param.h).intValue();
            // Nothing is rebuilt when group.e is set for this track. Otherwise the current
            // parameters are copied with an override for this single track in its group.
            if (!group.e[mappedIndex]) {
                n0.k_2 source = (n0.k_2) this.player.G();
                n0.j_2 builder = new n0.j_2(source);
                List trackSelection = o.c_2.H(mappedIndex);
                T.V_2 c = group.b;
                builder.e(new T.W_2(c, trackSelection));
                this.player.V(builder.a());
            }
        }
    }

    /* Override */
    public void m(boolean isPlaying) {
    }

    /* Override */
    public void w(T.I_2 itemError) {
        G1.g_2.e(itemError, "error");
        BeltatorPlayerActivity activity = this.activity;
        // pendingResume is set first, so a second error never starts another fallback, even if the
        // VLC setup below fails.
        if (activity.isPlaybackActive && !activity.pendingResume) {
            activity.pendingResume = true;
            a0.E_2 exoPlayer = activity.exoPlayer;
            if (exoPlayer != null) {
                exoPlayer.N();
            }
            activity.exoPlayer = null;
            activity.clearOverlays();

            // Fall back to VLC playback of the same stream
            try {
                // VLC keeps late frames instead of dropping them, and subtitles get a transparent
                // background.
                LibVLC libVlc = new LibVLC(activity, v1.j_2.c0(new String[]{
                        "--no-drop-late-frames", "--freetype-background-opacity=0"
                }));
                activity.libVlc = libVlc;
                MediaPlayer vlcPlayer = new MediaPlayer(libVlc);
                activity.vlcPlayer = vlcPlayer;

                VLCVideoLayout videoLayout = new VLCVideoLayout(activity);
                // -16777216 is 0xFF000000, opaque black.
                videoLayout.setBackgroundColor(-16777216);
                activity.vlcLayout = videoLayout;

                FrameLayout playerContainer = new FrameLayout(activity);
                playerContainer.setBackgroundColor(-16777216);
                activity.playerContainer = playerContainer;

                ViewGroup rootLayout = activity.rootLayout;
                if (rootLayout != null) {
                    // -1 is MATCH_PARENT. A size of 0 with weight 1.0 makes the container take the
                    // leftover space along the layout's axis.
                    LinearLayout.LayoutParams parentLp = new LinearLayout.LayoutParams(-1, 0, 1.0f);
                    rootLayout.addView(playerContainer, parentLp);
                    playerContainer.addView(videoLayout, new FrameLayout.LayoutParams(-1, -1));
                    videoLayout.setOnTouchListener(new ActivityTouchListener(3, activity));
                    activity.buildControls();
                    // Views are attached before setMedia and play.
                    vlcPlayer.attachViews(videoLayout, null, false, false);

                    activity.getResources().getDisplayMetrics();
                    vlcPlayer.setAspectRatio(null);
                    vlcPlayer.setScale(0.0f);

                    vlcPlayer.setEventListener(new b0.b_2(activity, 4, vlcPlayer));

                    Media media = new Media(libVlc, Uri.parse(activity.streamUrl));
                    // The cookie option is added only when the cookie is non-empty.
                    if (activity.cookie.length() > 0) {
                        media.addOption(":http-cookie=" + activity.cookie);
                    }
                    vlcPlayer.setMedia(media);
                    // Media is reference counted, and the player keeps its own reference after
                    // setMedia.
                    media.release();

                    vlcPlayer.play();
                    videoLayout.requestFocus();
                } else {
                    // A missing rootLayout ends in an exception that the catch below handles like
                    // any other setup failure.
                    G1.g_2.g("root");
                    throw null;
                }
            } catch (Exception error) {
                // pendingResume stays true here, so the fallback is not retried after a failure.
                activity.showHeader();
            }
        }
    }

    /* Override */
    public void a(T.f0_2 dimensions) {
    }

    /* Override */
    public void b(int topSocketOffset) {
    }

    /* Override */
    public void c(int oldPosition, T.N_2 previousSegment, T.N_2 currentSegment) {
    }

    /* Override */
    public void d(int i) {
    }

    /* Override */
    public void e(T.D_2 playbackParameters) {
    }

    /* Override */
    public void g(V.c_2 audioAttributes) {
    }

    /* Override */
    public void h(T.Z_2 timeline) {
    }

    /* Override */
    public void i(T.L_2 metadata) {
    }

    /* Override */
    public void j(T.I_2 error) {
    }

    /* Override */
    public void n(T.J_2 playbackParameters) {
    }

    /* Override */
    public void o(T.A_2 playerError, int mediaItemIndex) {
    }

    /* Override */
    public void q(int i) {
    }

    /* Override */
    public void B(int playbackSuppress, boolean isSeeking) {
    }

    /* Override */
    public void C(int expectedRegistry, boolean totalBuffered) {
    }

    /* Override */
    public void D(T.U_2 player, int reason) {
    }

    /* Override */
    public void G(boolean animate) {
    }

    /* Override */
    public void p(int minPeakWidth, int maxPeakWidth) {
    }

    /* Override */
    public void u(boolean visible) {
    }

    /* Override */
    public void F(T.K_2 mediaSource) {
    }

    /* Override */
    public void t(n1.Y_2 tracks) {
    }

    /* Override */
    public void x(boolean z) {
    }

    /* Override */
    public void E(int reason) {
    }

    /* Override */
    public void v() {
        BeltatorPlayerActivity activity = this.activity;
        // Progress saving is turned on only from this point. Controls are scheduled to hide only
        // while playback is active and not playing.
        activity.progressSaveEnabled = true;

        DeviceSession vlcController = (DeviceSession) activity.vlcControllerLazy.a();
        vlcController.onFirstFrame();
        if (activity.isPlaybackActive && !activity.isPlaying) {
            activity.scheduleHideControls();
        }
    }

    /* Override */
    public void y(T.F_2 repeatMode) {
    }
}

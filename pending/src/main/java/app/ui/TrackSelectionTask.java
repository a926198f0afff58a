package app.ui;

import eu.belvavo.app.PlayerActivity;

import java.util.ArrayList;

/**
 * Runnable posted for a player. Mode 0 selects the audio track saved for the current channel,
 * any other mode calls h() on the player while hasGuideReturn is set and it is still the
 * activity's player.
 */
public final class TrackSelectionTask implements Runnable {

    public final int mode;
    public final PlayerActivity activity;
    public final a0.E_2 session;

    public TrackSelectionTask(PlayerActivity activity, a0.E_2 session, int mode) {
        this.mode = mode;
        this.activity = activity;
        this.session = session;
    }

    @Override
    public final void run() {
        a0.E_2 trackPlayer = session;
        PlayerActivity activity = this.activity;
        switch (mode) {
            case 0:
                // The task runs after it was posted, so it acts only while this session is still
                // the activity's player. A stale task changes nothing.
                if (activity.channelAdapter == trackPlayer) {
                    Channel channel = activity.currentChannel;
                    if (channel != null) {
                        ChannelPrefs channelPrefs = ChannelPrefs.INSTANCE;
                        AudioPreference audioPreference = ChannelPrefs.loadAudioChoice(activity, channel);
                        if (audioPreference != null) {
                            // Without a current channel or a saved choice, the player's selection
                            // is left as it is.
                            Iterable trackGroups = trackPlayer.A().a;
                            G1.g_2.d(trackGroups, "getGroups(...)");
                            // Only audio groups
                            ArrayList audios = new ArrayList();
                            for (Object element : trackGroups) {
                                Object audioGroup = element;
                                if (((T.a0_2) audioGroup).b.c == 1) audios.add(audioGroup);
                            }
                            if (!audios.isEmpty()) {
                                // Saved and candidate labels all go through normalizeTrimLower, so
                                // both sides are compared in the same form.
                                String savedLabel = PlayerActivity.normalizeTrimLower(audioPreference.trackLabel);
                                String savedLanguage = PlayerActivity.normalizeTrimLower(audioPreference.languageLabel);
                                u1.b_2 fallbackTrack = null;
                                // Counts formats across all audio groups in order, matching the
                                // saved overall index. For example, groups of 2 and 3 formats get
                                // indices 0–1 and 2–4.
                                int trackIndex = 0;
                                for (T.a0_2 group : (ArrayList<T.a0_2>) audios) {
                                    for (int formatIndex = 0; formatIndex < group.a; formatIndex++) {
                                        T.p_2 format = group.a(formatIndex);
                                        G1.g_2.d(format, "getTrackFormat(...)");
                                        String trackLanguage = PlayerActivity.languageDisplayName(format.d);
                                        // Label, else language name, else the raw language, else "Audio"
                                        String displayBase;
                                        if (format.b == null || K1.i.W(format.b)) {
                                            displayBase = trackLanguage == null ? (format.d == null || K1.i.W(format.d) ? null : format.d) : trackLanguage;
                                            displayBase = displayBase == null ? "Audio" : displayBase;
                                        }
                                        else {
                                            displayBase = format.b;
                                        }
                                        // Technical suffix: codec part after the last '/' and channel count
                                        w1.c_2 parts = new w1.c_2(10);
                                        String sampleType = format.n;
                                        if (sampleType != null) {
                                            // For example, "audio/ac3" gives "ac3". With 6
                                            // channels the label becomes "English • ac3 • 6ch". A
                                            // type without '/' is kept whole.
                                            String codec = K1.i.h0(sampleType, '/', sampleType);
                                            if (K1.i.W(codec)) codec = null;
                                            if (codec != null) parts.add(codec);
                                        }
                                        int channelCount = format.F;
                                        // A zero or negative channel count adds no part.
                                        if (channelCount > 0) parts.add(channelCount + "ch");
                                        String technical = v1.i.p0(o.c_2.e(parts), " \u2022 ", null, null, null, 62);
                                        // A blank technical part leaves the base alone, with no
                                        // trailing separator.
                                        String displayLabel = K1.i.W(technical) ? displayBase : (displayBase + " \u2022 " + technical);
                                        // The track at the saved overall index is the fallback
                                        if (trackIndex == audioPreference.trackIndex) fallbackTrack = new u1.b_2(group, Integer.valueOf(formatIndex));
                                        // A track matching one of the saved labels is selected at once
                                        if (PlayerActivity.normalizeTrimLower(displayLabel).equals(savedLanguage) ||
                                                PlayerActivity.normalizeTrimLower(displayBase).equals(savedLanguage) ||
                                                PlayerActivity.normalizeTrimLower(displayLabel).equals(savedLabel) ||
                                                PlayerActivity.normalizeTrimLower(displayBase).equals(savedLabel)) {
                                            // The new parameters start from the player's current
                                            // ones and add an override for this group and format
                                            // index.
                                            n0.k_2 parameters = (n0.k_2) trackPlayer.G();
                                            parameters.getClass();
                                            n0.j_2 builder = new n0.j_2(parameters);
                                            builder.b(1);
                                            builder.e(new T.W_2(group.b, formatIndex));
                                            trackPlayer.V(builder.a());
                                            // Returning here skips the fallback, so the first
                                            // matching track in group order wins, even ahead of
                                            // the saved index.
                                            return;
                                        }
                                        // Incremented only after the checks, so the first audio
                                        // format has index 0.
                                        trackIndex++;
                                    }
                                }
                                // No label matched: use the track at the saved index
                                if (fallbackTrack != null) {
                                    n0.k_2 parameters2 = (n0.k_2) trackPlayer.G();
                                    parameters2.getClass();
                                    n0.j_2 builder2 = new n0.j_2(parameters2);
                                    builder2.b(1);
                                    builder2.e(new T.W_2(((T.a0_2) fallbackTrack.g).b, ((Number) fallbackTrack.h).intValue()));
                                    trackPlayer.V(builder2.a());
                                }
                            }
                        }
                    }
                }
                break;
            default:
                // Also requires the session to still be the activity's player, so a player
                // replaced before this ran is not touched.
                if (activity.hasGuideReturn && activity.channelAdapter == trackPlayer) trackPlayer.h();
                break;
        }
    }
}

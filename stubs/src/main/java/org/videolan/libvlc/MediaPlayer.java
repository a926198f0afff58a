// Stand-in for libVLC's MediaPlayer (the native player cannot run here). play() opens the media's
// http(s) address on a background thread with the headers its options give (":http-user-agent=",
// ":http-referrer=", ":http-cookie="), and posts Opening, then Playing or EncounteredError from
// what that request gave, to the main looper. A WAV answer gives the length and one audio track;
// the time runs on the uptime clock while playing, and EndReached follows at the length.
package org.videolan.libvlc;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import org.videolan.libvlc.interfaces.IVLCVout;
import org.videolan.libvlc.util.VLCVideoLayout;

public class MediaPlayer {
    public static class Event {
        public static final int Opening = 258;
        public static final int Playing = 260;
        public static final int EndReached = 265;
        public static final int EncounteredError = 266;

        public final int type;

        public Event(int type) {
            this.type = type;
        }
    }

    public interface EventListener {
        void onEvent(Event event);
    }

    public static class TrackDescription {
        public final int id;
        public final String name;

        public TrackDescription(int id, String name) {
            this.id = id;
            this.name = name;
        }
    }

    private static final TrackDescription[] NO_TRACKS = new TrackDescription[0];

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final IVLCVout vout = new IVLCVout() {
        public void setVideoView(android.view.SurfaceView view) {
        }

        public void attachViews(OnNewVideoLayoutListener listener) {
        }

        public void detachViews() {
        }

        public void setWindowSize(int width, int height) {
        }
    };
    private EventListener listener;
    private Media media;
    private int generation, endToken;
    private boolean opening, opened, playing;
    private long length, position, startedAt;
    private TrackDescription[] audioTracks = NO_TRACKS;
    private int audioTrack = -1, spuTrack = -1;

    public MediaPlayer(LibVLC libVlc) {
    }

    public IVLCVout getVLCVout() {
        return vout;
    }

    /**
     * Ignored here, and so are the vout's calls, the aspect ratio and the scale, since nothing
     * renders video; libVLC would attach its video and subtitle surfaces to the layout.
     */
    public void attachViews(VLCVideoLayout layout, Object displayManager, boolean subtitles, boolean textureView) {
    }

    public void detachViews() {
    }

    public void setAspectRatio(String aspect) {
    }

    public void setScale(float scale) {
    }

    public synchronized void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    public synchronized void setMedia(Media media) {
        stop();
        this.media = media;
    }

    public synchronized void play() {
        if (media == null || playing || opening) return;
        if (opened) {
            playing = true;
            startedAt = SystemClock.uptimeMillis();
            post(Event.Playing, generation);
            scheduleEnd();
            return;
        }
        opening = true;
        final int gen = generation;
        final Media m = media;
        post(Event.Opening, gen);
        new Thread(() -> open(m, gen), "libvlc-stand-in").start();
    }

    private void open(Media m, int gen) {
        long len = 0;
        boolean ok = false;
        try {
            String scheme = m.uri.getScheme();
            // Only http and https addresses are opened here; any other scheme, such as a local
            // file that libVLC would play, ends in EncounteredError.
            if ("http".equals(scheme) || "https".equals(scheme)) {
                HttpURLConnection c = (HttpURLConnection) new URL(m.uri.toString()).openConnection();
                c.setConnectTimeout(10000);
                c.setReadTimeout(20000);
                String[][] headers = {{"User-Agent", "http-user-agent"}, {"Referer", "http-referrer"}, {"Cookie", "http-cookie"}};
                for (String[] h : headers) {
                    String value = m.option(h[1]);
                    if (value != null) c.setRequestProperty(h[0], value);
                }
                try {
                    if (c.getResponseCode() / 100 == 2) {
                        // Only the length of a WAV body is worked out and nothing is decoded or
                        // heard; any other 2xx answer still counts as playing but with length 0,
                        // so it is not seekable, has no audio tracks and never reaches EndReached,
                        // unlike libVLC, which demuxes the media.
                        len = wavLengthMs(c.getInputStream());
                        ok = true;
                    }
                } finally {
                    c.disconnect();
                }
            }
        } catch (Exception e) {
            ok = false;
        }
        synchronized (this) {
            if (gen != generation) return;
            opening = false;
            if (!ok) {
                post(Event.EncounteredError, gen);
                return;
            }
            opened = true;
            playing = true;
            length = len;
            audioTracks = len > 0 ? new TrackDescription[]{new TrackDescription(-1, "Disable"), new TrackDescription(1, "Track 1")} : NO_TRACKS;
            audioTrack = len > 0 ? 1 : -1;
            startedAt = SystemClock.uptimeMillis();
            post(Event.Playing, gen);
            scheduleEnd();
        }
    }

    /** The duration of a RIFF/WAVE body in ms (data size / byte rate), 0 for anything else. */
    private static long wavLengthMs(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; out.size() < 1 << 20 && (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        ByteBuffer b = ByteBuffer.wrap(out.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        if (b.limit() < 12 || b.getInt(0) != 0x46464952 || b.getInt(8) != 0x45564157) return 0;
        long byteRate = 0;
        for (int p = 12; p + 8 <= b.limit(); p += 8 + ((b.getInt(p + 4) + 1) & ~1)) {
            int id = b.getInt(p), size = b.getInt(p + 4);
            if (id == 0x20746d66 && p + 16 <= b.limit()) byteRate = b.getInt(p + 16) & 0xffffffffL;
            if (id == 0x61746164) return byteRate > 0 ? (size & 0xffffffffL) * 1000 / byteRate : 0;
        }
        return 0;
    }

    private void post(int type, int gen) {
        handler.post(() -> {
            EventListener l;
            synchronized (this) {
                if (gen != generation) return;
                l = listener;
            }
            if (l != null) l.onEvent(new Event(type));
        });
    }

    private void scheduleEnd() {
        final int token = ++endToken;
        if (length <= 0) return;
        handler.postDelayed(() -> {
            EventListener l;
            synchronized (this) {
                if (token != endToken || !playing) return;
                playing = false;
                position = length;
                l = listener;
            }
            if (l != null) l.onEvent(new Event(Event.EndReached));
        }, Math.max(0, length - getTime()));
    }

    public synchronized void pause() {
        if (!playing) return;
        position = getTime();
        playing = false;
        endToken++;
    }

    public synchronized void stop() {
        generation++;
        endToken++;
        opening = opened = playing = false;
        position = length = 0;
        audioTracks = NO_TRACKS;
        audioTrack = spuTrack = -1;
    }

    public synchronized void release() {
        stop();
        listener = null;
        media = null;
    }

    public synchronized boolean isPlaying() {
        return playing;
    }

    public synchronized boolean isSeekable() {
        return length > 0;
    }

    public synchronized long getTime() {
        long time = playing ? position + SystemClock.uptimeMillis() - startedAt : position;
        return length > 0 ? Math.min(time, length) : time;
    }

    public synchronized void setTime(long time) {
        if (!opened) return;
        position = Math.max(0, length > 0 ? Math.min(time, length) : time);
        if (playing) {
            startedAt = SystemClock.uptimeMillis();
            scheduleEnd();
        }
    }

    public synchronized long getLength() {
        return length;
    }

    public synchronized TrackDescription[] getAudioTracks() {
        return audioTracks;
    }

    public synchronized int getAudioTrack() {
        return audioTrack;
    }

    public synchronized boolean setAudioTrack(int id) {
        for (TrackDescription t : audioTracks) {
            if (t.id == id) {
                audioTrack = id;
                return true;
            }
        }
        return false;
    }

    /**
     * Always empty here, where libVLC lists the media's subtitle tracks, and setSpuTrack accepts
     * only -1, the id that turns subtitles off.
     */
    public synchronized TrackDescription[] getSpuTracks() {
        return NO_TRACKS;
    }

    public synchronized int getSpuTrack() {
        return spuTrack;
    }

    public synchronized boolean setSpuTrack(int id) {
        if (id != -1) return false;
        spuTrack = id;
        return true;
    }
}

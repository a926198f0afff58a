// Stand-in for media3's DefaultHlsExtractorFactory (media3-exoplayer-hls is not served here): the
// stand-in HlsMediaSource.Factory takes it and plays through ProgressiveMediaSource instead.
package androidx.media3.exoplayer.hls;

public final class DefaultHlsExtractorFactory {
    public DefaultHlsExtractorFactory(int payloadReaderFlags, boolean exposeCea608WhenMissingDeclarations) {
    }
}

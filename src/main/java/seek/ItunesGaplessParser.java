/*
 * Reads encoder delay and padding from iTunSMPB gapless metadata. parseGaplessInfo scans entries
 * in order and stops at the first ID3 comment frame, or internal frame in the com.apple.iTunes
 * domain, whose description is iTunSMPB and whose text parseSmpb accepts; both fields stay -1
 * until a value is accepted.
 */
package seek;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import androidx.media3.common.Metadata;
import androidx.media3.extractor.metadata.id3.CommentFrame;
import androidx.media3.extractor.metadata.id3.InternalFrame;

public final class ItunesGaplessParser {
    // Captures the encoder delay and padding hex fields of an iTunSMPB value.
    public static final Pattern ITUNES_SMPB_PATTERN = Pattern.compile("^ [0-9a-fA-F]{8} ([0-9a-fA-F]{8}) ([0-9a-fA-F]{8})");
    /**
     * -1 in either field means no usable gapless value has been parsed.
     */
    public int encoderDelay = -1;
    public int encoderPadding = -1;

    public final boolean parseSmpb(String value) {
        Matcher matcher = ITUNES_SMPB_PATTERN.matcher(value);
        if (matcher.find()) {
            try {
                // Eight hex digits can exceed Integer.MAX_VALUE, e.g. FFFFFFFF, which parseInt
                // rejects; the catch then makes the call return false.
                int encoderDelay = Integer.parseInt(matcher.group(1), 16);
                int encoderPadding = Integer.parseInt(matcher.group(2), 16);
                // Delay and padding both zero is rejected and leaves the fields unchanged, so
                // later entries can still supply a value.
                if (encoderDelay > 0 || encoderPadding > 0) {
                    this.encoderDelay = encoderDelay;
                    this.encoderPadding = encoderPadding;
                    return true;
                }
            } catch (NumberFormatException e) {
            }
        }
        return false;
    }

    public final void parseGaplessInfo(Metadata metadata) {
        int i = 0;
        while (true) {
            if (i >= metadata.length()) {
                return;
            }
            Metadata.Entry entry = metadata.get(i);
            if (entry instanceof CommentFrame) {
                CommentFrame commentFrame = (CommentFrame) entry;
                if ("iTunSMPB".equals(commentFrame.description) && parseSmpb(commentFrame.text)) {
                    return;
                }
            } else if (entry instanceof InternalFrame) {
                InternalFrame internalFrame = (InternalFrame) entry;
                if ("com.apple.iTunes".equals(internalFrame.domain) && "iTunSMPB".equals(internalFrame.description) && parseSmpb(internalFrame.text)) {
                    return;
                }
            }
            i++;
        }
    }
}

package app.ui;

import eu.belvavo.app.GuideActivity;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Deferred playback of a channel at a guide entry. Both kinds call playChannel with the same
 * arguments, so the kind does not change behavior.
 */
public final class GuideChannelTask implements Function0 {
    public final int kind;
    public final GuideActivity activity;
    public final Channel channel;
    public final Program entry;

    public GuideChannelTask(GuideActivity activity, Channel channel, Program entry, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.channel = channel;
        this.entry = entry;
    }

    @Override
    public final Object invoke() {
        Program entry = this.entry;
        Channel channel = this.channel;
        GuideActivity activity = this.activity;
        switch (kind) {
            case 0:
                activity.playChannel(channel, entry);
                return Unit.INSTANCE;
            default:
                activity.playChannel(channel, entry);
                return Unit.INSTANCE;
        }
    }
}

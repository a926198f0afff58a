package app.ui;

import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.PlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

/**
 * Plays a programme chosen in a programme dialog once the channel is unlocked. kind 1 serves the
 * guide (GuideActivity.playChannel); any other kind the player, where a programme that started
 * more than a minute ago plays from the archive and a later one plays live.
 */
public final class GuideChannelListener implements Function0<Unit> {
    public final int kind;
    public final Object activity;
    public final Channel channel;
    public final Program program;

    public GuideChannelListener(Object activity, Channel channel, Program program, int kind) {
        this.kind = kind;
        this.activity = activity;
        this.channel = channel;
        this.program = program;
    }

    @Override
    public final Unit invoke() {
        switch (this.kind) {
            case 1:
                ((GuideActivity) this.activity).playChannel(this.channel, this.program);
                break;
            default:
                PlayerActivity player = (PlayerActivity) this.activity;
                if (this.program.start < System.currentTimeMillis() - 60000L) {
                    player.playProgramAt(this.channel, this.program, 0L);
                } else {
                    player.playLiveProgram(this.channel, this.program);
                }
                break;
        }
        return Unit.INSTANCE;
    }
}

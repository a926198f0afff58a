package tasks;

import app.ui.Channel;

import eu.belvavo.app.GuideActivity;

/**
 * Selects a guide channel once the row focus has rested for the debounce delay.
 */
public final class ChannelSwitchTask implements Runnable {
    public final GuideActivity activity;
    public final Channel channel;
    public final int index;

    public ChannelSwitchTask(GuideActivity activity, Channel channel, int index) {
        this.activity = activity;
        this.channel = channel;
        this.index = index;
    }

    @Override
    public final void run() {
        activity.pendingRunnable = null;
        activity.selectChannel(channel, index);
    }
}

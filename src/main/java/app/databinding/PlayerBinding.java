/*
 * Inflates the player layout and looks up each of its views by id once, keeping them in final
 * fields for the activity. inflate is the only way to build one, because the constructor is
 * private and takes the inflated root. The fields cover two video views, a Media3 PlayerView and a
 * SurfaceView named vlcSurface, along with the bars, panels, control buttons, channel and EPG
 * lists, and the status views.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import eu.belvavo.app.R;

/**
 * View binding of res/layout/activity_player.xml for PlayerActivity, written by hand (the build has
 * no view-binding generator).
 */
public final class PlayerBinding {
    /**
     * This is the inflated layout itself, not a view found by id.
     */
    public final FrameLayout root;
    public final FrameLayout playerContainer;
    public final FrameLayout videoContainer;
    public final PlayerView playerView;
    public final SurfaceView vlcSurface;
    public final View panelOverlay;
    public final FrameLayout topBar;
    public final FrameLayout controlsPanel;
    public final FrameLayout sidebar;
    public final LinearLayout categoryContainer;
    public final FrameLayout channelPanel;
    public final RecyclerView channelList;
    public final LinearLayout dayContainer;
    public final FrameLayout programListPanel;
    public final TextView epgHeaderText;
    public final TextView epgNowText;
    public final RecyclerView programList;
    public final FrameLayout epgPanel;
    public final RecyclerView epgList;
    public final LinearLayout infoPanel;
    public final TextView channelNameText;
    public final TextView titleText;
    public final TextView timeText;
    public final TextView nextProgramText;
    public final TextView descriptionText;
    public final TextView subtitleText;
    public final TextView startTimeText;
    public final SeekBar seekBar;
    public final TextView endTimeText;
    public final Button liveMenuButton;
    public final Button audioButton;
    public final Button subtitleButton;
    public final Button playPauseButton;
    public final Button aspectButton;
    public final Button favoriteButton;
    public final Button guideButton;
    public final Button channelsButton;
    public final Button archiveButton;
    public final Button previousButton;
    public final Button nextButton;
    public final FrameLayout menuPanel;
    public final FrameLayout errorPanel;
    public final TextView messagePanel;
    public final TextView hintView;
    public final ProgressBar progressBar;
    /**
     * overlayButton is the only ImageButton here. Every other button field is a Button, so the
     * layout's view classes must match these field types.
     */
    public final ImageButton overlayButton;

    /**
     * Each findViewById takes its return type from the field it is assigned to. A layout view of
     * another class fails with ClassCastException here, while an id the layout lacks leaves its
     * field null.
     */
    private PlayerBinding(FrameLayout view) {
        root = view;
        // Lookups search the whole tree under the root, so nesting in the layout does not matter.
        // If an id appears twice, the first match found wins.
        playerContainer = view.findViewById(R.id.playerContainer);
        videoContainer = view.findViewById(R.id.videoContainer);
        playerView = view.findViewById(R.id.playerView);
        vlcSurface = view.findViewById(R.id.vlcSurface);
        panelOverlay = view.findViewById(R.id.panelOverlay);
        topBar = view.findViewById(R.id.topBar);
        controlsPanel = view.findViewById(R.id.controlsPanel);
        sidebar = view.findViewById(R.id.sidebar);
        categoryContainer = view.findViewById(R.id.categoryContainer);
        channelPanel = view.findViewById(R.id.channelPanel);
        channelList = view.findViewById(R.id.channelList);
        dayContainer = view.findViewById(R.id.dayContainer);
        programListPanel = view.findViewById(R.id.programListPanel);
        epgHeaderText = view.findViewById(R.id.epgHeaderText);
        epgNowText = view.findViewById(R.id.epgNowText);
        programList = view.findViewById(R.id.programList);
        epgPanel = view.findViewById(R.id.epgPanel);
        epgList = view.findViewById(R.id.epgList);
        infoPanel = view.findViewById(R.id.infoPanel);
        channelNameText = view.findViewById(R.id.channelNameText);
        titleText = view.findViewById(R.id.titleText);
        timeText = view.findViewById(R.id.timeText);
        nextProgramText = view.findViewById(R.id.nextProgramText);
        descriptionText = view.findViewById(R.id.descriptionText);
        subtitleText = view.findViewById(R.id.subtitleText);
        startTimeText = view.findViewById(R.id.startTimeText);
        seekBar = view.findViewById(R.id.seekBar);
        endTimeText = view.findViewById(R.id.endTimeText);
        liveMenuButton = view.findViewById(R.id.liveMenuButton);
        audioButton = view.findViewById(R.id.audioButton);
        subtitleButton = view.findViewById(R.id.subtitleButton);
        playPauseButton = view.findViewById(R.id.playPauseButton);
        aspectButton = view.findViewById(R.id.aspectButton);
        favoriteButton = view.findViewById(R.id.favoriteButton);
        guideButton = view.findViewById(R.id.guideButton);
        channelsButton = view.findViewById(R.id.channelsButton);
        archiveButton = view.findViewById(R.id.archiveButton);
        previousButton = view.findViewById(R.id.previousButton);
        nextButton = view.findViewById(R.id.nextButton);
        menuPanel = view.findViewById(R.id.menuPanel);
        errorPanel = view.findViewById(R.id.errorPanel);
        messagePanel = view.findViewById(R.id.messagePanel);
        hintView = view.findViewById(R.id.hintView);
        progressBar = view.findViewById(R.id.progressBar);
        overlayButton = view.findViewById(R.id.overlayButton);
    }

    /**
     * The cast requires the layout's top element to be a FrameLayout. With no parent, the root
     * stays unattached until the caller places it.
     */
    public static PlayerBinding inflate(LayoutInflater inflater) {
        return new PlayerBinding((FrameLayout) inflater.inflate(R.layout.activity_player, null, false));
    }
}

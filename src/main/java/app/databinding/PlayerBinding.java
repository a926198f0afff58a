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
 * no view-binding generator). The player's code names some views in more than one way; each such
 * name is one more field holding the same view.
 */
public final class PlayerBinding {
    public final FrameLayout root;
    public final FrameLayout rootLayout;
    public final FrameLayout playerContainer;
    public final FrameLayout videoContainer;
    public final FrameLayout videoLayout;
    public final PlayerView playerView;
    public final SurfaceView vlcSurface;
    public final SurfaceView vlcLayout;
    public final SurfaceView videoView;
    public final SurfaceView videoSurface;
    public final View panelOverlay;
    public final View overlay;
    public final FrameLayout topBar;
    public final FrameLayout controlsPanel;
    public final FrameLayout sidebar;
    public final FrameLayout categorySidebar;
    public final FrameLayout categoryPanel;
    public final FrameLayout sidePanel;
    public final FrameLayout firstColumn;
    public final LinearLayout categoryContainer;
    public final FrameLayout channelPanel;
    public final FrameLayout guidePanel;
    public final FrameLayout channelListPanel;
    public final FrameLayout channelSidebar;
    public final FrameLayout topPanel;
    public final RecyclerView channelList;
    public final RecyclerView recyclerView;
    public final LinearLayout dayContainer;
    public final LinearLayout dayRow;
    public final LinearLayout dayPanel;
    public final LinearLayout dayBar;
    public final FrameLayout programListPanel;
    public final FrameLayout programSidebar;
    public final FrameLayout programPanel;
    public final FrameLayout secondColumn;
    public final TextView epgHeaderText;
    public final TextView epgNowText;
    public final RecyclerView programList;
    public final RecyclerView groupList;
    public final FrameLayout epgPanel;
    public final FrameLayout bottomPanel;
    public final RecyclerView epgList;
    public final RecyclerView categoryList;
    public final RecyclerView fullscreenChannelList;
    public final LinearLayout infoPanel;
    public final LinearLayout detailsPanel;
    public final LinearLayout programInfoView;
    public final TextView channelNameText;
    public final TextView channelName;
    public final TextView titleText;
    public final TextView programTitleText;
    public final TextView programTitle;
    public final TextView titleView;
    public final TextView timeText;
    public final TextView nextProgramText;
    public final TextView descriptionView;
    public final TextView descriptionText;
    public final LinearLayout controlsOverlay;
    public final LinearLayout controlsLayout;
    public final LinearLayout controls;
    public final LinearLayout playbackControls;
    public final TextView subtitleText;
    public final TextView startTimeText;
    public final TextView currentTimeText;
    public final TextView positionText;
    public final SeekBar seekBar;
    public final SeekBar programProgress;
    public final TextView endTimeText;
    public final Button liveMenuButton;
    public final Button firstActionButton;
    public final Button mainButton;
    public final Button audioButton;
    public final Button secondActionButton;
    public final Button subtitleButton;
    public final Button thirdActionButton;
    public final Button playPauseButton;
    public final Button fourthActionButton;
    public final Button playPause;
    public final Button aspectButton;
    public final Button fifthActionButton;
    public final Button favoriteButton;
    public final Button sixthActionButton;
    public final Button guideButton;
    public final Button seventhActionButton;
    public final Button channelsButton;
    public final Button archiveButton;
    public final Button previousButton;
    public final Button nextButton;
    public final FrameLayout menuPanel;
    public final FrameLayout settingsPanel;
    public final FrameLayout trackPanel;
    public final FrameLayout errorPanel;
    public final FrameLayout errorView;
    public final TextView messagePanel;
    public final TextView statusLabel;
    public final TextView hintView;
    public final TextView liveBadge;
    public final ProgressBar progressBar;
    public final ImageButton overlayButton;

    private PlayerBinding(FrameLayout view) {
        root = rootLayout = view;
        playerContainer = view.findViewById(R.id.playerContainer);
        videoContainer = videoLayout = view.findViewById(R.id.videoContainer);
        playerView = view.findViewById(R.id.playerView);
        vlcSurface = vlcLayout = videoView = videoSurface = view.findViewById(R.id.vlcSurface);
        panelOverlay = overlay = view.findViewById(R.id.panelOverlay);
        topBar = view.findViewById(R.id.topBar);
        controlsPanel = view.findViewById(R.id.controlsPanel);
        sidebar = categorySidebar = categoryPanel = sidePanel = firstColumn = view.findViewById(R.id.sidebar);
        categoryContainer = view.findViewById(R.id.categoryContainer);
        channelPanel = guidePanel = channelListPanel = channelSidebar = topPanel = view.findViewById(R.id.channelPanel);
        channelList = recyclerView = view.findViewById(R.id.channelList);
        dayContainer = dayRow = dayPanel = dayBar = view.findViewById(R.id.dayContainer);
        programListPanel = programSidebar = view.findViewById(R.id.programListPanel);
        epgHeaderText = view.findViewById(R.id.epgHeaderText);
        epgNowText = view.findViewById(R.id.epgNowText);
        programList = groupList = view.findViewById(R.id.programList);
        epgPanel = bottomPanel = trackPanel = programPanel = secondColumn = view.findViewById(R.id.epgPanel);
        epgList = categoryList = fullscreenChannelList = view.findViewById(R.id.epgList);
        infoPanel = detailsPanel = programInfoView = controlsOverlay = controlsLayout = controls = playbackControls = view.findViewById(R.id.infoPanel);
        channelNameText = channelName = view.findViewById(R.id.channelNameText);
        titleText = programTitleText = programTitle = titleView = view.findViewById(R.id.titleText);
        timeText = view.findViewById(R.id.timeText);
        nextProgramText = descriptionView = view.findViewById(R.id.nextProgramText);
        descriptionText = view.findViewById(R.id.descriptionText);
        subtitleText = view.findViewById(R.id.subtitleText);
        startTimeText = currentTimeText = positionText = view.findViewById(R.id.startTimeText);
        seekBar = programProgress = view.findViewById(R.id.seekBar);
        endTimeText = view.findViewById(R.id.endTimeText);
        liveMenuButton = firstActionButton = mainButton = view.findViewById(R.id.liveMenuButton);
        audioButton = secondActionButton = view.findViewById(R.id.audioButton);
        subtitleButton = thirdActionButton = view.findViewById(R.id.subtitleButton);
        playPauseButton = fourthActionButton = playPause = view.findViewById(R.id.playPauseButton);
        aspectButton = fifthActionButton = view.findViewById(R.id.aspectButton);
        favoriteButton = sixthActionButton = view.findViewById(R.id.favoriteButton);
        guideButton = seventhActionButton = view.findViewById(R.id.guideButton);
        channelsButton = view.findViewById(R.id.channelsButton);
        archiveButton = view.findViewById(R.id.archiveButton);
        previousButton = view.findViewById(R.id.previousButton);
        nextButton = view.findViewById(R.id.nextButton);
        menuPanel = settingsPanel = view.findViewById(R.id.menuPanel);
        errorPanel = errorView = view.findViewById(R.id.errorPanel);
        messagePanel = statusLabel = view.findViewById(R.id.messagePanel);
        hintView = liveBadge = view.findViewById(R.id.hintView);
        progressBar = view.findViewById(R.id.progressBar);
        overlayButton = view.findViewById(R.id.overlayButton);
    }

    public static PlayerBinding inflate(LayoutInflater inflater) {
        return new PlayerBinding((FrameLayout) inflater.inflate(R.layout.activity_player, null, false));
    }
}

/*
 * Builds a TV-style program guide with a category column, a channel list and a one-day program
 * list for the selected channel, and starts playback in PlayerActivity or returns the choice to
 * the player that opened it. onCreate binds the views and launches GuideLoader. Loaded data
 * arrives in onDataLoaded, which publishes the playlist, restores the saved category and calls
 * refreshEpg. Choosing a category runs setCategory, then selectChannel, then loadPrograms, which
 * reads the programs for the day chosen by dayOffset and updates the date label, day buttons and
 * status line. refreshEpg starts an EPG startup timer and onEpgFetchFinished stops it, saving the
 * measured duration as the next timeout. State shared with other screens goes through
 * PlaylistStore and ChannelPrefs, delayed work is posted on mainHandler, and loads run as
 * coroutines in the lifecycle scope.
 */
package eu.belvavo.app;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.collections.CollectionsKt;
import kotlin.collections.EmptyList;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Ref;
import kotlin.text.StringsKt;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.CoroutineStart;
import kotlinx.coroutines.Job;

import app.databinding.GuideBinding;

import android.app.AlertDialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;


import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import app.beltator.BeltatorUtils;

import app.webshare.WebshareUtils;

import app.ui.SourceCacheStatus;
import app.ui.SortComparator;
import app.ui.EpgRepository;
import app.ui.EpgLoader;
import app.ui.GuideClickListener;
import app.ui.GuideFocusRunnable;
import app.ui.GuideDialogClickListener;
import app.ui.GuideKeyListener;
import app.ui.GuideLongPressKeyListener;
import app.ui.GuideInitializer;
import app.ui.SharedDialogClickListener;
import app.ui.MultiActionClickListener;
import app.ui.ActionRunnable;
import app.ui.KeyHandler;
import app.ui.GuideChannelAction;
import app.ui.ChannelPrefs;
import app.ui.TrackSelectionListener;
import app.ui.ConfirmDialogShowListener;
import app.ui.Playlist;
import app.ui.PlaylistService;
import app.ui.RefreshTicker;
import app.ui.Program;
import app.ui.CategoryClickListener;
import tasks.ChannelSwitchTask;
import app.ui.SwitchTimer;
import app.ui.CategoryMapper;
import app.ui.ProgramAdapter;
import app.ui.Channel;
import app.ui.PlaylistStore;
import app.ui.GuideLoader;
import app.ui.ClickDispatcher;
import app.ui.GuideRefreshTask;
import app.ui.LoadingFlagLambdaKt;
import app.ui.PlaylistReloadKt;
import app.ui.GuideAdapter;
import app.ui.EpgData;
import app.ui.FavoriteAddedComparator;
import kotlin.jvm.internal.Intrinsics;
import kotlin.ranges.RangesKt;
import kotlin.coroutines.EmptyCoroutineContext;

/**
 * Nearly every method reads binding through a null check that throws
 * UninitializedPropertyAccessException, so the view-touching methods must not run before onCreate
 * has assigned it. onBackPressed and onDestroy check for null themselves and skip the view work
 * instead.
 */
public final class GuideActivity extends AppCompatActivity {
    /**
     * Assigned once in onCreate after every required view has been found; stays null until then.
     */
    public GuideBinding binding;
    /**
     * Starts as an empty playlist, is replaced in onDataLoaded by the updated playlist, and is
     * reset to an empty one in onDestroy. Lookups by global channel position
     * (ChannelPrefs.lastChannel, saveLastChannel) index into its channels list.
     */
    public Playlist channelData = new Playlist(EmptyList.INSTANCE, EmptyList.INSTANCE);
    /**
     * Set only by selectChannel and cleared in onDestroy; shiftDay does nothing while it is null.
     */
    public Channel currentChannel;
    /**
     * Day shown relative to today: 0 is today, 1 is tomorrow, negative values go back into the
     * archive. shiftDay keeps it between minus the channel's catchupDays and 1, and selectChannel
     * resets it to 0.
     */
    public int dayOffset;
    /**
     * Compared by identity with EpgData.EMPTY to tell whether any EPG data has arrived yet; that
     * decides the status texts in refreshEpg and loadPrograms.
     */
    public EpgData dataSource = EpgData.EMPTY;
    /**
     * Position within visibleChannels, not within channelData.channels; page keys, setCategory and
     * onResume update it and scrollToChannel clamps it.
     */
    public int channelIndex;
    /**
     * Holds "Všetky" for all channels, "Obľúbené", a channel group name, or a folder category
     * starting with "Obľúbené / ". It is saved through ChannelPrefs in setCategory and read back
     * in onDataLoaded.
     */
    public String selectedCategory = "Všetky";
    /**
     * Channels of the selected category as filtered by setCategory; it is what the channel adapter
     * shows and what channelIndex points into.
     */
    public List<Channel> visibleChannels = EmptyList.INSTANCE;
    /**
     * Index of the program airing now in the sorted list for today, or 0 when none is airing;
     * loadPrograms sets it only when dayOffset is 0.
     */
    public int currentProgramIndex;
    /**
     * Bound to the main looper, so every ticker and task posted here runs on the UI thread;
     * onDestroy clears all its callbacks at once.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Removed from mainHandler and nulled in onDestroy so it cannot run after the activity is
     * gone.
     */
    public ChannelSwitchTask pendingRunnable;
    /**
     * Cleared in onPause, so it does not carry over to the next resume.
     */
    public String pendingSelection;
    /**
     * Dismissed and nulled in both onPause and onDestroy.
     */
    public AlertDialog dialog;

    /**
     * elapsedRealtime at which the EPG startup timer started; onEpgFetchFinished subtracts it to
     * get the load duration.
     */
    public long epgStartTime;
    /**
     * Loaded in refreshEpg from the saved last_duration_ms and clamped to 15,000–180,000 ms;
     * 60,000 ms is the default before any load has been measured.
     */
    public long epgTimeoutMs = 60_000L;
    /**
     * Guards the startup timer: refreshEpg starts it only when this is false, and
     * onEpgFetchFinished acts only when it is true and then clears it.
     */
    public boolean epgTimerRunning;
    public boolean isLoading;

    public final void setLoading(boolean loading) {
        isLoading = loading;
    }

    /**
     * Three tickers with different modes share this activity. The first is posted when the EPG
     * timer starts and removed when the fetch finishes; the second is posted 60 s after each
     * resume; the third is posted at once on each resume. Both resume tickers are removed in
     * onPause.
     */
    public final RefreshTicker epgTimeoutRunnable = new RefreshTicker(this, 0);
    public final RefreshTicker periodicRefreshRunnable = new RefreshTicker(this, 1);
    public final RefreshTicker resumeRefreshRunnable = new RefreshTicker(this, 2);
    /**
     * The adapters are created on first getValue, which first happens during onCreate's
     * RecyclerView setup; onDestroy also reads them, which creates them if they never were.
     */
    public final Lazy channelAdapterProvider = LazyKt.lazy(new GuideInitializer(this, 1));
    public final Lazy programAdapterProvider = LazyKt.lazy(new GuideInitializer(this, 2));
    /**
     * wasResumed turns true at the end of the first onResume; resumeHandled makes the
     * setLoadingFlag coroutine launch at most once, on the second resume of this instance.
     */
    public boolean wasResumed;
    public boolean resumeHandled;

    /**
     * Takes the position as an IntRef, so the value scrolled to is whatever element holds at call
     * time, not when the reference was created.
     */
    public static final void onDataChanged(GuideActivity activity, Ref.IntRef position) {
        activity.getChannelAdapter().setItems(activity.visibleChannels);
        activity.scrollToChannel(position.element);
    }

    /**
     * Does nothing unless the startup timer is running, so a second call for the same load is
     * ignored. It stops the timer, cancels the pending timeout ticker, and on success with a
     * positive duration saves that duration for the next refreshEpg.
     */
    public static final void onEpgFetchFinished(GuideActivity activity, boolean success) {
        if (activity.epgTimerRunning) {
            long elapsed = SystemClock.elapsedRealtime() - activity.epgStartTime;
            activity.epgTimerRunning = false;
            activity.mainHandler.removeCallbacks(activity.epgTimeoutRunnable);
            GuideBinding guideBinding = null;
            if (success && elapsed > 0) {
                // The saved duration is clamped: a 9,500 ms load is stored as 15,000 ms and a
                // 240,000 ms load as 180,000 ms, the same bounds refreshEpg applies when reading
                // it.
                activity.getSharedPreferences("epg_startup_gate", 0).edit().putLong("last_duration_ms", RangesKt.coerceIn(elapsed, 15_000L, 180_000L)).apply();
                GuideBinding guideBinding2 = activity.binding;
                if (guideBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                } else {
                    guideBinding = guideBinding2;
                }
                String statusMessage = activity.getString(R.string.status_epg_updated);
                guideBinding.statusText.setText(statusMessage);
                return;
            }
            GuideBinding guideBinding3 = activity.binding;
            if (guideBinding3 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("b");
            } else {
                guideBinding = guideBinding3;
            }
            String statusMessage = activity.getString(R.string.status_epg_cached);
            guideBinding.statusText.setText(statusMessage);
        }
    }

    /**
     * The playlist must be stored in channelData before rebuildChannelCategories and setCategory
     * run, because both read channelData.channels; the category is then validated against the new
     * groups and folders before any channel is selected.
     */
    public static final void onDataLoaded(GuideActivity activity, Playlist loadedPlaylist) {
        // The playlist is updated with a flag that is true only when main_video_engine is "vlc"
        // (default "media3"). The result replaces both channelData and
        // PlaylistStore.playlist.
        Playlist updated = activity.channelData = PlaylistService.INSTANCE.updatePlaylist(loadedPlaylist,
                Intrinsics.areEqual(activity.getSharedPreferences("video_engine_settings", 0).getString("main_video_engine", "media3"), "vlc"));
        Playlist previousPlaylist = PlaylistStore.playlist;
        PlaylistStore.playlist = updated;
        ChannelPrefs channelPrefs = ChannelPrefs.INSTANCE;
        // The last saved category is restored first; rebuildChannelCategories may already reset it
        // to "Všetky" if it matches neither a tag nor an existing folder.
        activity.selectedCategory = ChannelPrefs.lastCategory(activity);
        activity.rebuildChannelCategories();

        String favoriteCategory = activity.selectedCategory;
        // For a folder category such as "Obľúbené / Sport", folderName becomes "Sport"; for any
        // other category it stays null.
        if (!StringsKt.startsWith(favoriteCategory, "Obľúbené / ", false)) {
            favoriteCategory = null;
        }
        String folderName = favoriteCategory != null ? StringsKt.removePrefix(favoriteCategory, "Obľúbené / ") : null;

        // A saved category survives only if it is still a channel group or an existing favorites folder
        if (!Intrinsics.areEqual(activity.selectedCategory, "Všetky") && !Intrinsics.areEqual(activity.selectedCategory, "Obľúbené")) {
            boolean isGroup = false;
            for (Object channel : activity.channelData.channels) {
                if (Intrinsics.areEqual(((Channel) channel).group, activity.selectedCategory)) {
                    isGroup = true;
                    break;
                }
            }
            // Example: a saved "Obľúbené / Sport" survives only while loadFolders still has a
            // "Sport" key, and a saved group survives only while some channel has that exact
            // group; otherwise the guide falls back to all channels.
            if (!isGroup && (folderName == null || !BeltatorUtils.loadFolders(activity).containsKey(folderName))) {
                activity.selectedCategory = "Všetky";
            }
        }
        // "Obľúbené" on its own gives an empty channel list in setCategory, so it is not restored
        // at startup.
        if (Intrinsics.areEqual(activity.selectedCategory, "Obľúbené")) {
            activity.selectedCategory = "Všetky";
        }
        // restoreChannel true lets setCategory reselect the last played channel when it belongs to
        // the category.
        activity.setCategory(activity.selectedCategory, true);
        GuideBinding guideBinding = activity.binding;
        if (guideBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding = null;
        }
        // The count shown is the whole playlist size, not the size of the filtered category.
        String countText = activity.getString(R.string.channels_loaded, Integer.valueOf(activity.channelData.channels.size()));
        guideBinding.countLabel.setText(countText);
        // force false lets refreshEpg skip the startup timer when every cached source is fresh.
        activity.refreshEpg(false);
    }

    /**
     * Undoes layoutPanels: the panel is hidden and the content panel goes back to width -1 with no
     * start margin or translation.
     */
    public final void hideChannelPanel() {
        GuideBinding guideBinding = binding;
        if (guideBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding = null;
        }
        // If the content panel's layout params are not FrameLayout params, only visibility and
        // translation are reset.
        guideBinding.channelPanel.setVisibility(View.GONE);
        GuideBinding guideBinding2 = binding;
        if (guideBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding2 = null;
        }
        guideBinding2.contentPanel.setTranslationX(0.0f);
        GuideBinding guideBinding3 = binding;
        if (guideBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding3 = null;
        }
        android.view.ViewGroup.LayoutParams layoutParams = guideBinding3.contentPanel.getLayoutParams();
        FrameLayout.LayoutParams flp = null;
        if (layoutParams instanceof FrameLayout.LayoutParams) {
            flp = (FrameLayout.LayoutParams) layoutParams;
        }
        if (flp != null) {
            flp.width = -1;
            flp.setMarginStart(0);
            GuideBinding guideBinding4 = binding;
            if (guideBinding4 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("b");
                guideBinding4 = null;
            }
            guideBinding4.contentPanel.setLayoutParams(flp);
        }
        // The container is rebuilt with channel categories because showFolderButtons fills
        // the same container with folder buttons.
        rebuildChannelCategories();
        scrollToChannel(channelIndex);
    }

    /**
     * Checks the cache state of each EPG URL through EpgRepository, starts the startup timer and a
     * loading status when a load is needed, then always launches GuideRefreshTask with the force
     * flag and the current channel's URL.
     */
    public final void refreshEpg(boolean force) {
        EpgRepository epgRepository = EpgRepository.INSTANCE;
        List<SourceCacheStatus> sourceStatuses = EpgRepository.sourceStatuses(this, channelData.epgUrls);
        boolean needsLoad;
        // A load is needed when it is forced, when there are no source statuses, or when any source is
        // not fresh. With force false and every source fresh, the timer and status are skipped, but
        // the refresh task below still runs.
        if (!force && !sourceStatuses.isEmpty()) {
            needsLoad = false;
            for (SourceCacheStatus status : sourceStatuses) {
                if (!status.fresh) {
                    needsLoad = true;
                    break;
                }
            }
        } else {
            needsLoad = true;
        }

        if (needsLoad) {
            List<SourceCacheStatus> sourceStatuses2 = EpgRepository.sourceStatuses(this, channelData.epgUrls);
            // An empty status list counts as not all fresh, so the startup timer starts in that case
            // too.
            boolean allFresh = !sourceStatuses2.isEmpty();
            for (SourceCacheStatus status : sourceStatuses2) {
                if (!status.fresh) {
                    allFresh = false;
                    break;
                }
            }
            // The timer starts at most once until onEpgFetchFinished clears epgTimerRunning;
            // forced loads with every source already fresh do not start it.
            if (!allFresh && !this.epgTimerRunning) {
                this.epgTimerRunning = true;
                this.epgStartTime = SystemClock.elapsedRealtime();
                // The timeout comes from the previous successful load: a saved 42,000 ms is used
                // as is, while a missing value gives the 60,000 ms default.
                this.epgTimeoutMs = RangesKt.coerceIn(getSharedPreferences("epg_startup_gate", 0).getLong("last_duration_ms", 60_000L), 15_000L, 180_000L);
                this.mainHandler.removeCallbacks(this.epgTimeoutRunnable);
                // The ticker is removed first so that only one copy is queued, then posted to run
                // at once.
                this.mainHandler.post(this.epgTimeoutRunnable);
            }
        }

        Channel cSelected = currentChannel;
        String channelUrl = cSelected != null ? cSelected.url : null;

        // The loading status is written only while no EPG data has been received; once dataSource
        // is set, existing guide text is left in place.
        if (dataSource == EpgData.EMPTY && needsLoad) {
            GuideBinding guideBinding = binding;
            if (guideBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("b");
                guideBinding = null;
            }
            TextView textView = guideBinding.statusText;
            boolean isLoading = true;
            // EpgLoader.currentJob is read under EpgLoader.lock. An active job shows
            // status_refreshing; otherwise status_epg_loading is shown.
            synchronized (EpgLoader.lock) {
                Job taskHandle = EpgLoader.currentJob;
                if (taskHandle == null || !taskHandle.isActive()) {
                    isLoading = false;
                }
            }
            textView.setText(isLoading ? getString(R.string.status_refreshing) : getString(R.string.status_epg_loading));
        }
        // channelUrl is captured before the coroutine starts, so a channel change while it runs
        // does not alter which channel the task was started for.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new GuideRefreshTask(this, force, channelUrl).run(c));
    }

    /**
     * Picks a live or archive URL, publishes playlist and EPG to PlaylistStore, saves the
     * channel's global position, then either returns the choice to the calling player or starts
     * PlayerActivity.
     */
    public final void playChannel(Channel channel, Program program) {
        long now = System.currentTimeMillis();
        String url;
        // Programs that started more than a minute ago play from the archive
        if (program.start < now - 60000L) {
            url = BeltatorUtils.buildArchiveUrl(channel, program);
        } else {
            url = channel.url;
        }
        // A null URL, which can come from buildArchiveUrl, shows a toast and leaves without
        // publishing or saving anything.
        if (url == null) {
            String message = getString(R.string.archive_url_missing);
            BeltatorUtils.makeStyledToast(this, message, 0).show();
            return;
        }
        Playlist previousPlaylist = PlaylistStore.playlist;
        // The current playlist and EPG state are published to PlaylistStore before leaving, so
        // the player screen and a later onCreate see the same data.
        PlaylistStore.playlist = channelData;
        PlaylistStore.epgData = dataSource;
        // Position is found by URL in the full playlist, not in visibleChannels; a channel not
        // found is saved as position 0.
        int globalPos = 0;
        Iterator iterator = channelData.channels.iterator();
        while (true) {
            if (!iterator.hasNext()) {
                globalPos = -1;
                break;
            }
            if (Intrinsics.areEqual(((Channel) iterator.next()).url, channel.url)) {
                break;
            }
            globalPos++;
        }
        if (globalPos < 0) {
            globalPos = 0;
        }
        ChannelPrefs channelPrefs = ChannelPrefs.INSTANCE;
        ChannelPrefs.saveLastChannel(this, globalPos);
        // When the guide was opened from the player, the extras go back through setResult and the
        // guide finishes; otherwise a new PlayerActivity is started with launchedFromGuide set.
        boolean openedFromPlayer = getIntent().getBooleanExtra("openedFromPlayer", false);
        long stop = program.stop;
        long start = program.start;
        String title = program.title;
        if (openedFromPlayer) {
            setResult(-1,
                    new Intent().putExtra("name", channel.name).putExtra("url", url).putExtra("program", title)
                            .putExtra("programStart", start).putExtra("programStop", stop).putExtra("channelGlobalPos", globalPos)
                            .putExtra("sourceCategory", selectedCategory));
            finish();
        } else {
            startActivity(new Intent(this, PlayerActivity.class).putExtra("name", channel.name).putExtra("program", title)
                    .putExtra("programStart", start).putExtra("programStop", stop).putExtra("url", url)
                    .putExtra("channelGlobalPos", globalPos).putExtra("sourceCategory", selectedCategory)
                    .putExtra("launchedFromGuide", true));
        }
    }

    /**
     * Removes the stored last_success entry from epg_api_refresh before the forced refresh, so the
     * next reader of that entry finds none.
     */
    public final void forceRefresh() {
        EpgRepository epgRepository = EpgRepository.INSTANCE;
        List epgUrls = channelData.epgUrls;
        getSharedPreferences("epg_api_refresh", 0).edit().remove("last_success").apply();
        GuideBinding guideBinding = binding;
        if (guideBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding = null;
        }
        String statusMessage = getString(R.string.status_refreshing);
        guideBinding.statusText.setText(statusMessage);
        // force true makes refreshEpg treat every source as needing a load.
        refreshEpg(true);
    }

    /**
     * Shows the download message in the count label and launches PlaylistReloadKt.loadPlaylist in
     * the lifecycle scope.
     */
    public final void startEpgLoad() {
        GuideBinding guideBinding = binding;
        if (guideBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding = null;
        }
        String statusMessage = getString(R.string.status_epg_download);
        guideBinding.countLabel.setText(statusMessage);
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> PlaylistReloadKt.loadPlaylist(this, c));
    }

    /**
     * Every selection resets dayOffset to 0, so switching channels returns the program list to
     * today before loadPrograms runs.
     */
    public final void selectChannel(Channel channel, int index) {
        currentChannel = channel;
        channelIndex = index;
        GuideBinding guideBinding = binding;
        if (guideBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding = null;
        }
        guideBinding.channelNameLabel.setText(channel.name);
        dayOffset = 0;
        loadPrograms(channel);
    }

    /**
     * Shows the channel panel beside the content panel, sizing both from the root width, then
     * moves focus to the button of the selected category.
     */
    public final void layoutPanels() {
        GuideBinding guideBinding = binding;
        if (guideBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding = null;
        }
        guideBinding.channelPanel.setVisibility(View.VISIBLE);
        int focusIndex = 0;
        int rootWidth = guideBinding.root.getWidth();
        // Before the first layout pass the root width is 0, so the display width is used instead.
        int screenWidth = rootWidth > 0 ? rootWidth : getResources().getDisplayMetrics().widthPixels;
        int declaredPanelWidth = guideBinding.channelPanel.getLayoutParams().width;
        // A declared width of 0 or less, such as a match or wrap value, falls back to 260 dp.
        int panelWidth = declaredPanelWidth > 0 ? declaredPanelWidth : dpToPx(260);
        PackageManager packageManager = getPackageManager();
        Object systemService = getSystemService("uimode");
        UiModeManager uiModeManager = systemService instanceof UiModeManager ? (UiModeManager) systemService : null;
        // On non-TV devices the panel width follows the screen width
        if ((uiModeManager == null || uiModeManager.getCurrentModeType() != 4)
                && !packageManager.hasSystemFeature("android.software.leanback")
                && !packageManager.hasSystemFeature("android.software.leanback_only")
                && !packageManager.hasSystemFeature("android.hardware.type.television")) {
            if (getResources().getConfiguration().orientation == 1) {
                // Example at density 3 with a 1080 px root: 1080 × 0.36 = 388, raised to the 150
                // dp floor of 450 px. The other branch with a 2400 px root gives 2400 × 0.28 =
                // 672, inside 540–1020 px.
                panelWidth = RangesKt.coerceIn((int) (screenWidth * 0.36F), dpToPx(150), dpToPx(300));
            } else {
                panelWidth = RangesKt.coerceIn((int) (screenWidth * 0.28F), dpToPx(180), dpToPx(340));
            }
            View panel = guideBinding.channelPanel;
            ViewGroup.LayoutParams panelParams = panel.getLayoutParams();
            panelParams.width = panelWidth;
            panel.setLayoutParams(panelParams);
        }
        ViewGroup.LayoutParams layoutParams = guideBinding.contentPanel.getLayoutParams();
        FrameLayout.LayoutParams contentParams = layoutParams instanceof FrameLayout.LayoutParams ? (FrameLayout.LayoutParams) layoutParams : null;
        if (contentParams != null) {
            // The content panel takes the rest: 2400 − 672 gives width 1728 with a start margin of
            // 672. The width never drops below 1 px.
            int remaining = screenWidth - panelWidth;
            contentParams.width = remaining >= 1 ? remaining : 1;
            contentParams.setMarginStart(panelWidth);
            guideBinding.contentPanel.setLayoutParams(contentParams);
        }
        guideBinding.contentPanel.setTranslationX(0.0f);

        // Focus the button of the selected category, or the favorites button for a favorites folder
        Integer matchedIndex = null;
        // Buttons are matched on their tag; buttons without a tag, such as those built by
        // showFolderButtons, compare as an empty string and never match.
        Iterator iterator = RangesKt.until(0, guideBinding.categoryContainer.getChildCount()).iterator();
        while (iterator.hasNext()) {
            Object next = iterator.next();
            int index = ((Number) next).intValue();
            View child = guideBinding.categoryContainer.getChildAt(index);
            Button button = child instanceof Button ? (Button) child : null;
            Object tag;
            String tagText;
            if (button != null && (tag = button.getTag()) != null) {
                tagText = tag.toString();
            } else {
                tagText = null;
            }
            if (tagText == null) {
                tagText = "";
            }
            if (tagText.equals(selectedCategory)) {
                matchedIndex = (Integer) next;
                break;
            }
            String favoriteCategory = selectedCategory;
            if (!StringsKt.startsWith(favoriteCategory, "Obľúbené / ", false)) {
                favoriteCategory = null;
            }
            // For a folder category the "Obľúbené" button is focused, since folders have no button
            // of their own in this list.
            if ((favoriteCategory != null ? StringsKt.removePrefix(favoriteCategory, "Obľúbené / ") : null) != null
                    && tagText.equals("Obľúbené")) {
                matchedIndex = (Integer) next;
                break;
            }
        }
        // With no match, focus goes to the first button; if the container is empty, getChildAt
        // returns null and nothing is focused.
        if (matchedIndex != null) {
            focusIndex = matchedIndex;
        }
        View focusTarget = guideBinding.categoryContainer.getChildAt(focusIndex);
        if (focusTarget != null) {
            focusTarget.requestFocus();
        }
    }

    /**
     * The EditText is handed to the create listener, which reads the typed folder name when the
     * positive button is pressed.
     */
    public final void showNewFolderDialog() {
        EditText input = new EditText(this);
        input.setHint(getString(R.string.hint_folder_name));
        input.setSingleLine(true);
        new AlertDialog.Builder(this).setTitle(getString(R.string.title_new_folder)).setView(input).setNegativeButton(getString(R.string.action_cancel), null).setPositiveButton(getString(R.string.action_create), new MultiActionClickListener(this, 0, input)).show();
    }

    /**
     * Replaces the category buttons with folder buttons: an "all" entry, one button per saved
     * folder and an add-folder entry last. hideChannelPanel rebuilds the category buttons
     * afterwards.
     */
    public final void showFolderButtons() {
        GuideBinding guideBinding = binding;
        if (guideBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding = null;
        }
        guideBinding.categoryContainer.removeAllViews();
        Set keys = BeltatorUtils.loadFolders(this).keySet();
        List folderNameList = CollectionsKt.toList(keys);
        String allLabel = getString(R.string.folders_all);
        String addFolderTag = getString(R.string.category_add_folder);
        ArrayList items = new ArrayList();
        items.add(allLabel);
        items.addAll(folderNameList);
        items.add(addFolderTag);
        int buttonIndex = 0;
        for (Object item : items) {
            int nextIndex = buttonIndex + 1;
            if (buttonIndex < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            String label = (String) item;
            Ref.BooleanRef longPressDone = new Ref.BooleanRef();
            // Each button gets its own long-press flag, shared by the long-press action and the
            // key handler so a long press can suppress the normal handling of that key.
            ActionRunnable longPressAction = new ActionRunnable(label, allLabel, addFolderTag, longPressDone, this, 0);
            Button btn = new Button(this);
            // Folder names get a star prefix; the two fixed entries keep their labels as they are.
            btn.setText(Intrinsics.areEqual(label, allLabel) || Intrinsics.areEqual(label, addFolderTag) ? label : "★ ".concat(label));
            btn.setAllCaps(false);
            btn.setGravity(8388627);
            btn.setTextColor(BeltatorUtils.getColorCompat(this, R.color.text_primary));
            btn.setBackgroundResource(R.drawable.bg_category_button);
            btn.setPadding(18, 0, 18, 0);
            btn.setOnClickListener(new CategoryClickListener(label, allLabel, this, addFolderTag, 1));
            btn.setOnKeyListener(new KeyHandler(longPressDone, longPressAction, this, label, allLabel, addFolderTag, buttonIndex, items, 0));
            GuideBinding guideBinding2 = binding;
            if (guideBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("b");
                guideBinding2 = null;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, dpToPx(50));
            lp.bottomMargin = dpToPx(4);
            guideBinding2.categoryContainer.addView(btn, lp);
            buttonIndex = nextIndex;
        }
        GuideBinding guideBinding3 = binding;
        if (guideBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding3 = null;
        }
        folderNameList.isEmpty();
        // Focus goes to the second button: the first folder, or the add-folder entry when no
        // folders exist.
        View childAt = guideBinding3.categoryContainer.getChildAt(1);
        if (childAt != null) {
            childAt.requestFocus();
        }
    }

    /**
     * Builds the program list for the current channel and day, fetching from EpgRepository when
     * the cache looks incomplete, then scrolls, labels the day, enables the day buttons and writes
     * the status line.
     */
    public final void loadPrograms(Channel ch) {
        List programs;
        long now = System.currentTimeMillis();
        // The time fields are cleared to local midnight and shifted by dayOffset; dayEnd is the
        // next midnight. Example: dayOffset −2 gives the range from midnight two days ago to
        // midnight of the next day.
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(now);
        cal.set(11, 0);
        cal.set(12, 0);
        cal.set(13, 0);
        cal.set(14, 0);
        cal.add(5, dayOffset);
        long dayStart = cal.getTimeInMillis();
        cal.add(5, 1);
        long dayEnd = cal.getTimeInMillis();
        EpgRepository epgRepository = EpgRepository.INSTANCE;
        EpgData data = dataSource;
        Set keys = epgRepository.resolveKeys(ch, data);

        // A channel with no resolvable EPG keys gets an empty list without any query or fetch.
        if (keys.isEmpty()) {
            programs = EmptyList.INSTANCE;
        } else {
            PlaylistService playlistService = PlaylistService.INSTANCE;
            List raw = playlistService.queryPrograms(keys, dayStart, dayEnd, null);
            if (!raw.isEmpty()) {
                Iterator it = raw.iterator();
                Long earliest = !it.hasNext() ? null : Long.valueOf(((Program) it.next()).start);
                while (it.hasNext()) {
                    Long next = Long.valueOf(((Program) it.next()).start);
                    // The loop finds the earliest start among the cached programs, so a day whose
                    // first cached program starts late can be detected.
                    if (((Comparable) earliest).compareTo(next) > 0) {
                        earliest = next;
                    }
                }
                long earliestStart = earliest == null ? Long.MAX_VALUE : earliest.longValue();
                // Cached data that starts more than half an hour after midnight is fetched again
                if (earliestStart > 1_800_000 + dayStart) {
                    EpgRepository.fetchPrograms(keys, dayStart, dayEnd);
                    raw = playlistService.queryPrograms(keys, dayStart, dayEnd, null);
                }
            } else {
                // With nothing cached for the day, programs are fetched for the keys and queried
                // once more; the result may still be empty.
                EpgRepository.fetchPrograms(keys, dayStart, dayEnd);
                raw = playlistService.queryPrograms(keys, dayStart, dayEnd, null);
            }
            programs = raw;
        }
        // The adapter's items are replaced and the whole list redrawn, since the new day can
        // differ in every row.
        List sortedPrograms = CollectionsKt.sortedWith(programs, new FavoriteAddedComparator(0, new SortComparator(1)));
        ProgramAdapter programAdapter = (ProgramAdapter) this.programAdapterProvider.getValue();
        programAdapter.items = sortedPrograms;
        programAdapter.notifyDataSetChanged();
        // Other days always scroll to the top; today scrolls to the program airing now.
        if (dayOffset != 0) {
            if (!sortedPrograms.isEmpty()) {
                GuideBinding guideBinding = binding;
                if (guideBinding == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    guideBinding = null;
                }
                RecyclerView.LayoutManager layout = guideBinding.programList.getLayoutManager();
                LinearLayoutManager lm = layout instanceof LinearLayoutManager ? (LinearLayoutManager) layout : null;
                if (lm != null) {
                    lm.scrollToPosition(0);
                }
            }
        } else {
            // The airing program is the first one with start ≤ now < stop. Example: 09:00–10:00
            // and 10:00–11:00 at 10:15 give index 1.
            int idx = 0;
            Iterator it2 = sortedPrograms.iterator();
            while (true) {
                if (!it2.hasNext()) {
                    idx = -1;
                    break;
                }
                Program p = (Program) it2.next();
                if (now < p.stop && p.start <= now) {
                    break;
                }
                idx++;
            }
            // With nothing airing, currentProgramIndex falls back to 0 and the list scrolls to the
            // top if it has items.
            currentProgramIndex = idx >= 0 ? idx : 0;
            if (idx >= 0) {
                GuideBinding guideBinding2 = binding;
                if (guideBinding2 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    guideBinding2 = null;
                }
                RecyclerView.LayoutManager layout2 = guideBinding2.programList.getLayoutManager();
                LinearLayoutManager lm2 = layout2 instanceof LinearLayoutManager ? (LinearLayoutManager) layout2 : null;
                if (lm2 != null) {
                    lm2.scrollToPosition(idx);
                }
            } else if (!sortedPrograms.isEmpty()) {
                GuideBinding guideBinding3 = binding;
                if (guideBinding3 == null) {
                    Intrinsics.throwUninitializedPropertyAccessException("b");
                    guideBinding3 = null;
                }
                RecyclerView.LayoutManager layout3 = guideBinding3.programList.getLayoutManager();
                LinearLayoutManager lm3 = layout3 instanceof LinearLayoutManager ? (LinearLayoutManager) layout3 : null;
                if (lm3 != null) {
                    lm3.scrollToPosition(0);
                }
            }
        }
        // Offsets −1, 0 and 1 get fixed strings; any other offset shows dayStart formatted with
        // the default locale.
        String label = this.dayOffset == -1 ? getString(R.string.day_yesterday) : this.dayOffset == 0 ? getString(R.string.day_today) : this.dayOffset == 1 ? getString(R.string.day_tomorrow) : new SimpleDateFormat("EEE dd.MM.yyyy", Locale.getDefault()).format(new Date(dayStart));
        GuideBinding guideBinding4 = this.binding;
        if (guideBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding4 = null;
        }
        guideBinding4.dateLabel.setText(label);
        int archiveDays = ch.catchupDays;
        // A negative catchupDays counts as 0, so such a channel cannot go back any days.
        int negArchiveDays = -(archiveDays < 0 ? 0 : archiveDays);
        GuideBinding guideBinding5 = this.binding;
        if (guideBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding5 = null;
        }
        // Example: catchupDays 3 keeps the previous-day button enabled for offsets 0, −1 and −2
        // and disables it at −3, matching the lower bound in shiftDay.
        guideBinding5.prevDayButton.setEnabled(archiveDays > 0 && this.dayOffset > negArchiveDays);
        GuideBinding guideBinding6 = this.binding;
        if (guideBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding6 = null;
        }
        guideBinding6.prevDayButton.setAlpha(guideBinding6.prevDayButton.isEnabled() ? 1.0f : 0.35f);
        GuideBinding guideBinding7 = this.binding;
        if (guideBinding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding7 = null;
        }
        // The next-day button allows at most tomorrow, the same upper bound shiftDay uses.
        guideBinding7.nextDayButton.setEnabled(this.dayOffset < 1);
        GuideBinding guideBinding8 = this.binding;
        if (guideBinding8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding8 = null;
        }
        guideBinding8.nextDayButton.setAlpha(guideBinding8.nextDayButton.isEnabled() ? 1.0f : 0.35f);
        // Found the same way as the scroll index, but searched again here because the status line
        // needs it on every day.
        Program nowProg = null;
        Iterator it3 = sortedPrograms.iterator();
        while (it3.hasNext()) {
            Program candidate = (Program) it3.next();
            if (now < candidate.stop && candidate.start <= now) {
                nowProg = candidate;
                break;
            }
        }
        GuideBinding guideBinding9 = this.binding;
        if (guideBinding9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding9 = null;
        }
        // Status order: no programs with EPG loaded gives no_programs_day; a past day shows its
        // label; otherwise the airing program's title, then a loaded notice, and status_refreshing
        // when there are no programs and no EPG data. Most branches append the archive days when
        // catchupDays > 0.
        String status = sortedPrograms.isEmpty() && this.dataSource != EpgData.EMPTY ? getString(R.string.no_programs_day).concat(archiveDays > 0 ? "   •   Archív " + archiveDays + " dní" : "") : this.dayOffset < 0 ? label.concat(archiveDays > 0 ? "   •   Archív " + archiveDays + " dní" : "") : nowProg != null ? nowProg.title + (archiveDays > 0 ? "   •   Archív " + archiveDays + " dní" : "") : !sortedPrograms.isEmpty() ? "Program načítaný".concat(archiveDays > 0 ? "   •   Archív " + archiveDays + " dní" : "") : this.dataSource != EpgData.EMPTY ? archiveDays > 0 ? "Archív " + archiveDays + " dní" : getString(R.string.status_no_epg) : getString(R.string.status_refreshing);
        guideBinding9.statusText.setText(status);
    }

    /**
     * The locale is applied first and the TV scaling wraps the localized context, so scaling sees
     * the chosen locale.
     */
    @Override
    public final void attachBaseContext(Context newBase) {
        Intrinsics.checkNotNullParameter(newBase, "newBase");
        super.attachBaseContext(WebshareUtils.tvScaledContext(BeltatorUtils.applyLocale(newBase)));
    }

    /**
     * Channel and page up/down keys are handled only on key up while the channel list has focus;
     * all other events go through normal dispatch.
     */
    @Override
    public final boolean dispatchKeyEvent(KeyEvent event) {
        Intrinsics.checkNotNullParameter(event, "event");
        if (event.getAction() != KeyEvent.ACTION_UP || !(event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP || event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP || event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_DOWN || event.getKeyCode() == KeyEvent.KEYCODE_PAGE_DOWN)) {
            return super.dispatchKeyEvent(event);
        }
        GuideBinding guideBinding = binding;
        if (guideBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding = null;
        }
        if (!guideBinding.channelList.hasFocus()) {
            return super.dispatchKeyEvent(event);
        }
        // Channel and page keys move the channel list by one visible page
        int step = (event.getKeyCode() == KeyEvent.KEYCODE_CHANNEL_UP || event.getKeyCode() == KeyEvent.KEYCODE_PAGE_UP) ? -1 : 1;
        // An empty list still consumes the key, so it does not move focus elsewhere.
        if (visibleChannels.isEmpty()) {
            return true;
        }
        GuideBinding guideBinding2 = binding;
        if (guideBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding2 = null;
        }
        RecyclerView recyclerView = guideBinding2.channelList;
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        LinearLayoutManager linearLayoutManager = layoutManager instanceof LinearLayoutManager ? (LinearLayoutManager) layoutManager : null;
        if (linearLayoutManager == null) {
            return true;
        }
        int childCount = linearLayoutManager.getChildCount();
        // Fully visible rows are preferred; if none, partly visible rows are used, and 0 when no
        // row is laid out. The last row is never taken below the first.
        int firstItemIndex = linearLayoutManager.findFirstCompletelyVisibleItemPosition();
        int safeFirst;
        if (firstItemIndex >= 0) {
            safeFirst = firstItemIndex;
        } else {
            int fallbackFirst = linearLayoutManager.findFirstVisibleItemPosition();
            safeFirst = fallbackFirst >= 0 ? fallbackFirst : 0;
        }
        int lastItemIndex = linearLayoutManager.findLastCompletelyVisibleItemPosition();
        int safeLast;
        if (lastItemIndex >= safeFirst) {
            safeLast = lastItemIndex;
        } else {
            int fallbackLast = linearLayoutManager.findLastVisibleItemPosition();
            safeLast = fallbackLast >= safeFirst ? fallbackLast : safeFirst;
        }
        // Example: rows 10–17 fully visible gives visibleCount 8. Down targets row 18, capped at
        // the last channel; up targets 10 − 8 = 2, floored at 0.
        int visibleCount = ((safeLast - safeFirst) + 1) < 1 ? 1 : (safeLast - safeFirst) + 1;
        int targetIndex;
        if (step > 0) {
            targetIndex = safeLast + 1;
            int lastIndex = CollectionsKt.getLastIndex(visibleChannels);
            if (targetIndex > lastIndex) {
                targetIndex = lastIndex;
            }
        } else {
            targetIndex = safeFirst - visibleCount;
            if (targetIndex < 0) {
                targetIndex = 0;
            }
        }
        channelIndex = targetIndex;
        GuideBinding guideBinding3 = binding;
        if (guideBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding3 = null;
        }
        guideBinding3.channelList.stopScroll();
        // The scroll distance is estimated from one laid-out reference row, assuming every row has
        // its height.
        int refIndex = linearLayoutManager.findFirstVisibleItemPosition();
        if (refIndex < 0) {
            refIndex = 0;
        }
        View ref = linearLayoutManager.findViewByPosition(refIndex);
        int childHeight = ref == null ? 0 : ref.getHeight();
        if (childHeight < 1) {
            childHeight = 1;
        }
        int refTop = ref != null ? ref.getTop() : recyclerView.getPaddingTop();
        // Example: reference row 9 at top −40 px, row height 100 px, target 18: desiredTop = 9 ×
        // 100 − 40 = 860, and deltaPx is 860 minus the top padding.
        int desiredTop = (targetIndex - refIndex) * childHeight + refTop;
        int deltaPx = desiredTop - recyclerView.getPaddingTop();
        GuideBinding guideBinding4 = binding;
        if (guideBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding4 = null;
        }
        // The scroll runs for 350 ms, and the focus runnable is posted 365 ms later so it runs
        // after the scroll has settled.
        guideBinding4.channelList.smoothScrollBy(0, deltaPx, new DecelerateInterpolator(), 350);
        GuideBinding guideBinding5 = binding;
        if (guideBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding5 = null;
        }
        guideBinding5.channelList.postDelayed(new GuideFocusRunnable(this, targetIndex, 0), 365L);
        return true;
    }

    /**
     * With no binding, or a channel panel whose visibility is not 0, back asks to confirm exit;
     * otherwise it closes the panel through hideChannelPanel.
     */
    @Override
    public final void onBackPressed() {
        GuideBinding guideBinding = this.binding;
        if (guideBinding == null || guideBinding.channelPanel.getVisibility() != 0) {
            confirmExit();
        } else {
            hideChannelPanel();
        }
    }

    /**
     * Binds the layout, adapts it for touchscreens, configures both lists, attaches listeners and
     * starts GuideLoader. The binding must be assigned before any of the later steps, since they
     * all read it.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The subtitle cache is deleted only on a fresh start at the root of the task, not on
        // recreation after a configuration change.
        if (savedInstanceState == null && isTaskRoot()) {
            BeltatorUtils.deleteSubtitleCache(this);
        }
        View view = getLayoutInflater().inflate(R.layout.activity_guide, null, false);
        // missingId always holds the ID being checked, so when a lookup fails the exception names
        // the first missing view.
        int missingId = R.id.guide_date_label;
        GuideBinding inflate = null;
        bind:
        {
            TextView dateLabel = (TextView) view.findViewById(R.id.guide_date_label);
            if (dateLabel == null) {
                break bind;
            }
            missingId = R.id.guide_columns;
            if ((LinearLayout) view.findViewById(R.id.guide_columns) == null) {
                break bind;
            }
            missingId = R.id.guide_next_day;
            Button nextDayButton = (Button) view.findViewById(R.id.guide_next_day);
            if (nextDayButton == null) {
                break bind;
            }
            missingId = R.id.guide_prev_day;
            Button prevDayButton = (Button) view.findViewById(R.id.guide_prev_day);
            if (prevDayButton == null) {
                break bind;
            }
            missingId = R.id.guide_category_container;
            LinearLayout categoryContainer = (LinearLayout) view.findViewById(R.id.guide_category_container);
            if (categoryContainer == null) {
                break bind;
            }
            missingId = R.id.guide_back_button;
            Button categoriesButton = (Button) view.findViewById(R.id.guide_back_button);
            if (categoriesButton == null) {
                break bind;
            }
            missingId = R.id.guide_extra_button;
            Button closePanelButton = (Button) view.findViewById(R.id.guide_extra_button);
            if (closePanelButton == null) {
                break bind;
            }
            missingId = R.id.guide_channel_panel;
            LinearLayout channelPanel = (LinearLayout) view.findViewById(R.id.guide_channel_panel);
            if (channelPanel == null) {
                break bind;
            }
            missingId = R.id.guide_channel_name;
            TextView channelNameLabel = (TextView) view.findViewById(R.id.guide_channel_name);
            if (channelNameLabel == null) {
                break bind;
            }
            missingId = R.id.guide_channel_list;
            RecyclerView channelList = (RecyclerView) view.findViewById(R.id.guide_channel_list);
            if (channelList == null) {
                break bind;
            }
            missingId = R.id.guide_category_title;
            TextView categoryTitle = (TextView) view.findViewById(R.id.guide_category_title);
            if (categoryTitle == null) {
                break bind;
            }
            missingId = R.id.guide_content_panel;
            LinearLayout contentPanel = (LinearLayout) view.findViewById(R.id.guide_content_panel);
            if (contentPanel == null) {
                break bind;
            }
            missingId = R.id.guide_options_button;
            Button optionsButton = (Button) view.findViewById(R.id.guide_options_button);
            if (optionsButton == null) {
                break bind;
            }
            missingId = R.id.guide_status_text;
            TextView statusText = (TextView) view.findViewById(R.id.guide_status_text);
            if (statusText == null) {
                break bind;
            }
            missingId = R.id.guide_program_list;
            RecyclerView programList = (RecyclerView) view.findViewById(R.id.guide_program_list);
            if (programList == null) {
                break bind;
            }
            missingId = R.id.guide_bookmark_button;
            Button refreshEpgButton = (Button) view.findViewById(R.id.guide_bookmark_button);
            if (refreshEpgButton == null) {
                break bind;
            }
            missingId = R.id.guide_favorite_button;
            Button reloadPlaylistButton = (Button) view.findViewById(R.id.guide_favorite_button);
            if (reloadPlaylistButton == null) {
                break bind;
            }
            missingId = R.id.guide_search_button;
            Button channelsButton = (Button) view.findViewById(R.id.guide_search_button);
            if (channelsButton == null) {
                break bind;
            }
            missingId = R.id.guide_sort_button;
            Button nowButton = (Button) view.findViewById(R.id.guide_sort_button);
            if (nowButton == null) {
                break bind;
            }
            missingId = R.id.guide_reload_button;
            Button remindersButton = (Button) view.findViewById(R.id.guide_reload_button);
            if (remindersButton == null) {
                break bind;
            }
            missingId = R.id.label;
            TextView countLabel = (TextView) view.findViewById(R.id.label);
            if (countLabel == null) {
                break bind;
            }
            // The category strip is looked up without a check and may be null; the touchscreen
            // code below tests for that.
            LinearLayout categoryStrip = (LinearLayout) view.findViewById(R.id.guide_category_strip);
            FrameLayout root = (FrameLayout) view;
            inflate = new GuideBinding(root, dateLabel, nextDayButton, prevDayButton, categoryContainer, categoriesButton,
                    closePanelButton, channelPanel, channelNameLabel, channelList, categoryTitle, contentPanel, optionsButton,
                    statusText, programList, refreshEpgButton, reloadPlaylistButton, channelsButton, nowButton, remindersButton,
                    countLabel, categoryStrip);
        }
        if (inflate == null) {
            throw new NullPointerException("Missing required view with ID: ".concat(view.getResources().getResourceName(missingId)));
        }
        this.binding = inflate;
        setContentView(inflate.root);

        // On touchscreen devices that are not TVs, the strip is wrapped in a HorizontalScrollView
        // placed at the strip's old index so it can be swiped sideways.
        if (BeltatorUtils.hasTouchscreen(this) && !BeltatorUtils.isTvDevice(this)) {
            GuideBinding guideBinding = this.binding;
            if (guideBinding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("b");
                guideBinding = null;
            }
            LinearLayout strip = guideBinding.categoryStrip;
            if (strip != null) {
                ViewParent parent = strip.getParent();
                LinearLayout parentLayout = parent instanceof LinearLayout ? (LinearLayout) parent : null;
                if (parentLayout != null) {
                    int stripIndex = parentLayout.indexOfChild(strip);
                    parentLayout.removeView(strip);

                    // Example at density 2: the strip and scroll view are 112 px tall and the
                    // count label is fixed at 240 px with weight 0, so it no longer stretches.
                    float density = getResources().getDisplayMetrics().density;
                    int touchHeight = (int) (56f * density);
                    int widenedCountWidth = (int) (density * 120f);

                    GuideBinding guideBinding2 = this.binding;
                    if (guideBinding2 == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("b");
                        guideBinding2 = null;
                    }
                    android.view.ViewGroup.LayoutParams lp = guideBinding2.countLabel.getLayoutParams();
                    LinearLayout.LayoutParams llp = (lp instanceof LinearLayout.LayoutParams) ? (LinearLayout.LayoutParams) lp : null;
                    if (llp != null) {
                        llp.width = widenedCountWidth;
                        llp.weight = 0f;

                        guideBinding2 = this.binding;
                        if (guideBinding2 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("b");
                            guideBinding2 = null;
                        }
                        guideBinding2.countLabel.setLayoutParams(llp);
                    }

                    LinearLayout.LayoutParams stripParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.WRAP_CONTENT, touchHeight);
                    strip.setLayoutParams(stripParams);

                    HorizontalScrollView hsv = new HorizontalScrollView(this);
                    hsv.setHorizontalScrollBarEnabled(false);
                    hsv.setFillViewport(false);
                    hsv.setOverScrollMode(View.OVER_SCROLL_IF_CONTENT_SCROLLS);
                    LinearLayout.LayoutParams hsvParams = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.MATCH_PARENT, touchHeight);
                    hsv.setLayoutParams(hsvParams);

                    hsv.addView(strip);
                    parentLayout.addView(hsv, stripIndex);
                }
            }
        }

        // Touchscreens hide the system bars and show them briefly on swipe; onResume repeats this
        // because the bars can return while the activity is away.
        if (BeltatorUtils.hasTouchscreen(this)) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            Window window = getWindow();
            View decorView = getWindow().getDecorView();
            WindowInsetsControllerCompat wc = new WindowInsetsControllerCompat(window, decorView);
            wc.hide(WindowInsetsCompat.Type.systemBars());
            wc.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }
        // Both lists get fixed size, no item animator and enlarged view caches; the adapters come
        // from the lazy providers.
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(this);
        categoryLayoutManager.setInitialPrefetchItemCount(14);
        GuideBinding guideBinding2 = this.binding;
        if (guideBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding2 = null;
        }
        guideBinding2.channelList.setLayoutManager(categoryLayoutManager);
        GuideBinding guideBinding3 = this.binding;
        if (guideBinding3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding3 = null;
        }
        guideBinding3.channelList.setAdapter(getChannelAdapter());
        GuideBinding guideBinding4 = this.binding;
        if (guideBinding4 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding4 = null;
        }
        guideBinding4.channelList.setHasFixedSize(true);
        GuideBinding guideBinding5 = this.binding;
        if (guideBinding5 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding5 = null;
        }
        guideBinding5.channelList.setItemAnimator(null);
        GuideBinding guideBinding6 = this.binding;
        if (guideBinding6 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding6 = null;
        }
        guideBinding6.channelList.setItemViewCacheSize(24);
        LinearLayoutManager programLayoutManager = new LinearLayoutManager(this);
        programLayoutManager.setInitialPrefetchItemCount(10);
        GuideBinding guideBinding7 = this.binding;
        if (guideBinding7 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding7 = null;
        }
        guideBinding7.programList.setLayoutManager(programLayoutManager);
        GuideBinding guideBinding8 = this.binding;
        if (guideBinding8 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding8 = null;
        }
        guideBinding8.programList.setAdapter((ProgramAdapter) this.programAdapterProvider.getValue());
        GuideBinding guideBinding9 = this.binding;
        if (guideBinding9 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding9 = null;
        }
        guideBinding9.programList.setHasFixedSize(true);
        GuideBinding guideBinding10 = this.binding;
        if (guideBinding10 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding10 = null;
        }
        guideBinding10.programList.setItemAnimator(null);
        GuideBinding guideBinding11 = this.binding;
        if (guideBinding11 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding11 = null;
        }
        guideBinding11.programList.setItemViewCacheSize(16);
        // EPG data already published by another screen is reused at once, so the channel adapter
        // can show it before the new load finishes.
        if (PlaylistStore.epgData != EpgData.EMPTY) {
            this.dataSource = PlaylistStore.epgData;
            getChannelAdapter().setData(this.dataSource);
        }
        GuideBinding guideBinding12 = this.binding;
        if (guideBinding12 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding12 = null;
        }
        // Each listener receives an integer that selects its action; the same integer is not
        // reused for different buttons.
        guideBinding12.channelsButton.setOnClickListener(new GuideClickListener(this, 7));
        GuideBinding guideBinding13 = this.binding;
        if (guideBinding13 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding13 = null;
        }
        guideBinding13.countLabel.setOnClickListener(new GuideClickListener(this, 9));
        GuideBinding guideBinding14 = this.binding;
        if (guideBinding14 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding14 = null;
        }
        guideBinding14.nowButton.setOnClickListener(new GuideClickListener(this, 10));
        GuideBinding guideBinding15 = this.binding;
        if (guideBinding15 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding15 = null;
        }
        guideBinding15.prevDayButton.setOnClickListener(new GuideClickListener(this, 0));
        GuideBinding guideBinding16 = this.binding;
        if (guideBinding16 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding16 = null;
        }
        guideBinding16.nextDayButton.setOnClickListener(new GuideClickListener(this, 1));
        GuideBinding guideBinding17 = this.binding;
        if (guideBinding17 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding17 = null;
        }
        guideBinding17.refreshEpgButton.setOnClickListener(new GuideClickListener(this, 2));
        GuideBinding guideBinding18 = this.binding;
        if (guideBinding18 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding18 = null;
        }
        guideBinding18.reloadPlaylistButton.setOnClickListener(new GuideClickListener(this, 3));
        GuideBinding guideBinding19 = this.binding;
        if (guideBinding19 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding19 = null;
        }
        guideBinding19.remindersButton.setOnClickListener(new GuideClickListener(this, 4));
        GuideBinding guideBinding20 = this.binding;
        if (guideBinding20 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding20 = null;
        }
        guideBinding20.categoriesButton.setOnClickListener(new GuideClickListener(this, 5));
        GuideBinding guideBinding21 = this.binding;
        if (guideBinding21 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding21 = null;
        }
        guideBinding21.optionsButton.setOnClickListener(new GuideClickListener(this, 6));
        GuideBinding guideBinding22 = this.binding;
        if (guideBinding22 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding22 = null;
        }
        guideBinding22.closePanelButton.setOnClickListener(new GuideClickListener(this, 8));
        GuideBinding guideBinding23 = this.binding;
        if (guideBinding23 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding23 = null;
        }
        // The count label is made focusable, including in touch mode, so its key listener can
        // receive D-pad keys.
        guideBinding23.countLabel.setFocusable(true);
        GuideBinding guideBinding24 = this.binding;
        if (guideBinding24 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding24 = null;
        }
        guideBinding24.countLabel.setFocusableInTouchMode(true);
        GuideBinding guideBinding25 = this.binding;
        if (guideBinding25 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding25 = null;
        }
        guideBinding25.countLabel.setOnKeyListener(new GuideKeyListener(this, 0));
        GuideBinding guideBinding26 = this.binding;
        if (guideBinding26 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding26 = null;
        }
        guideBinding26.refreshEpgButton.setOnKeyListener(new GuideKeyListener(this, 1));
        GuideBinding guideBinding27 = this.binding;
        if (guideBinding27 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding27 = null;
        }
        guideBinding27.reloadPlaylistButton.setOnKeyListener(new GuideKeyListener(this, 2));
        GuideBinding guideBinding28 = this.binding;
        if (guideBinding28 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding28 = null;
        }
        String statusMessage = getString(R.string.guide_loading);
        guideBinding28.countLabel.setText(statusMessage);
        // The loading text stays until GuideLoader finishes; onDataLoaded later replaces it with
        // the channel count.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> new GuideLoader(this).load(c));
    }

    /**
     * Cancels all pending handler work and dialogs, detaches the adapters from the lists, and
     * drops the playlist, EPG and channel state.
     */
    @Override
    public final void onDestroy() {
        ChannelSwitchTask pending = pendingRunnable;
        if (pending != null) {
            mainHandler.removeCallbacks(pending);
        }
        pendingRunnable = null;
        // Passing null removes every callback and message on mainHandler, including the three
        // tickers.
        mainHandler.removeCallbacksAndMessages(null);
        AlertDialog alertDialog = dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        dialog = null;
        GuideBinding guideBinding = binding;
        if (guideBinding != null) {
            guideBinding.channelList.setAdapter(null);
            GuideBinding guideBinding2 = binding;
            if (guideBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("b");
                guideBinding2 = null;
            }
            guideBinding2.programList.setAdapter(null);
        }
        // Reading the program adapter here creates it if it was never created.
        getChannelAdapter().reset();
        ((ProgramAdapter) this.programAdapterProvider.getValue()).items = EmptyList.INSTANCE;
        currentChannel = null;
        visibleChannels = EmptyList.INSTANCE;
        dataSource = EpgData.EMPTY;
        channelData = new Playlist(EmptyList.INSTANCE, EmptyList.INSTANCE);
        super.onDestroy();
    }

    /**
     * Only the periodic and resume tickers are removed; the EPG startup timeout ticker stays
     * queued.
     */
    @Override
    public final void onPause() {
        mainHandler.removeCallbacks(periodicRefreshRunnable);
        mainHandler.removeCallbacks(resumeRefreshRunnable);
        AlertDialog alertDialog = dialog;
        if (alertDialog != null) {
            alertDialog.dismiss();
        }
        dialog = null;
        pendingSelection = null;
        super.onPause();
    }

    @Override
    public final void onResume() {
        super.onResume();

        // Example: the first onResume skips the launch; the second launches setLoadingFlag and
        // sets resumeHandled; later resumes skip it.
        if (this.wasResumed && !this.resumeHandled) {
            this.resumeHandled = true;
            BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(this), EmptyCoroutineContext.INSTANCE, CoroutineStart.DEFAULT, (scope, c) -> LoadingFlagLambdaKt.setLoadingFlag(this, c));
        }

        this.wasResumed = true;
        if (BeltatorUtils.hasTouchscreen(this)) {
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
            Window window = getWindow();
            View decorView = getWindow().getDecorView();
            WindowInsetsControllerCompat wc = new WindowInsetsControllerCompat(window, decorView);
            wc.hide(WindowInsetsCompat.Type.systemBars());
            wc.setSystemBarsBehavior(WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
        }

        // A pending install is retried on each resume. An existing non-empty APK is installed once
        // installs are allowed, clearing the flag; a missing or empty file just clears the flag;
        // without permission the flag stays for the next resume.
        SharedPreferences updatePrefs = getSharedPreferences("app_update", 0);
        if (updatePrefs.getBoolean("pending_install_permission", false)) {
            File dir = new File(getCacheDir(), "updates");
            File apk = new File(dir, "BelvaVo-update.apk");
            if (apk.exists() && apk.length() > 0) {
                if (Build.VERSION.SDK_INT < 26 || getPackageManager().canRequestPackageInstalls()) {
                    updatePrefs.edit().remove("pending_install_permission").apply();
                    PlaylistService.installApk(this, apk);
                }
            } else {
                updatePrefs.edit().remove("pending_install_permission").apply();
            }
        }

        // Removing before posting keeps a single copy of each ticker queued, however many times
        // onResume runs.
        mainHandler.removeCallbacks(resumeRefreshRunnable);
        mainHandler.post(resumeRefreshRunnable);
        mainHandler.removeCallbacks(periodicRefreshRunnable);
        mainHandler.postDelayed(periodicRefreshRunnable, 60_000L);
        GuideBinding bUI = binding;
        // The adapter is redrawn so rows reflect changes made while the guide was away.
        if (bUI != null && !visibleChannels.isEmpty()) {
            getChannelAdapter().notifyDataSetChanged();
        }
        GuideBinding guideBinding = binding;
        if (guideBinding == null || visibleChannels.isEmpty()) {
            return;
        }
        ChannelPrefs channelPrefs = ChannelPrefs.INSTANCE;
        // The last played channel is mapped from its global position to its index in the current
        // category by URL; if it is not in the category, channelIndex is kept and only scrolled
        // to.
        int savedGlobal = ChannelPrefs.lastChannel(this);
        int clampedGlobal = RangesKt.coerceIn(savedGlobal, 0, CollectionsKt.getLastIndex(channelData.channels));
        Channel target = (Channel) CollectionsKt.getOrNull(channelData.channels, clampedGlobal);
        int mapped = -1;
        Iterator iterator = visibleChannels.iterator();
        for (int index = 0; iterator.hasNext(); index++) {
            Object next = iterator.next();
            Channel channel = (Channel) next;
            String url = target != null ? target.url : null;
            if (Intrinsics.areEqual(channel.url, url)) {
                mapped = index;
                break;
            }
        }
        if (mapped >= 0) {
            channelIndex = mapped;
            selectChannel((Channel) visibleChannels.get(mapped), mapped);
        }
        scrollToChannel(channelIndex);
        // force false: a full EPG load starts only if some cached source is stale.
        refreshEpg(false);
    }

    /**
     * Stores and saves the category, filters the channels, updates the adapter and title, then
     * selects a channel: the last played one when restoreChannel is true and it is in the
     * category, otherwise the first.
     */
    public final void setCategory(final String category, boolean restoreChannel) {
        selectedCategory = category;

        // unlockedChannel is kept only while it equals the new category; moving to any other
        // category clears it.
        if (!Intrinsics.areEqual(BeltatorUtils.unlockedChannel, category)) {
            BeltatorUtils.unlockedChannel = null;
        }
        ChannelPrefs channelPrefs = ChannelPrefs.INSTANCE;
        ChannelPrefs.saveCategory(this, category);

        List filtered;
        // "Všetky" shows every channel and "Obľúbené" shows none; a folder category filters
        // through BeltatorUtils, and any other value is matched against channel groups exactly.
        if (category.equals("Všetky")) {
            filtered = channelData.channels;
        } else if (category.equals("Obľúbené")) {
            filtered = EmptyList.INSTANCE;
        } else {
            String folder = BeltatorUtils.folderFromCategory(category);
            if (folder != null) {
                filtered = BeltatorUtils.filterChannelsByFolder(this, folder, channelData.channels);
            } else {
                ArrayList groupChannels = new ArrayList();
                for (Object channel : channelData.channels) {
                    if (Intrinsics.areEqual(((Channel) channel).group, category)) {
                        groupChannels.add(channel);
                    }
                }
                filtered = groupChannels;
            }
        }
        visibleChannels = filtered;
        getChannelAdapter().setItems(visibleChannels);

        GuideBinding guideBinding = binding;
        if (guideBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding = null;
        }
        String categoryDisplayName = category.equals("Všetky") ? getString(R.string.category_all) : category.equals("Obľúbené") ? getString(R.string.category_favorites) : CategoryMapper.localizeCategory(this, category);
        guideBinding.categoryTitle.setText(categoryDisplayName);

        // An empty category keeps the previous currentChannel and channelIndex and does not touch
        // the program list.
        if (visibleChannels.isEmpty()) {
            return;
        }
        int savedGlobal = ChannelPrefs.lastChannel(this);
        int lastGlobalIndex = CollectionsKt.getLastIndex(channelData.channels);
        int selectedIndex = 0;
        // The saved global position is clamped first: saved 57 with 40 channels reads channel 39.
        Channel channel = (Channel) CollectionsKt.getOrNull(channelData.channels, RangesKt.coerceIn(savedGlobal, 0, lastGlobalIndex));
        // With restoreChannel true, the saved channel is selected if it is in this category (matched by URL).
        // Otherwise, and whenever restoreChannel is false, the first channel is selected.
        if (restoreChannel && channel != null) {
            int index = 0;
            Iterator it = visibleChannels.iterator();
            while (true) {
                if (!it.hasNext()) {
                    index = -1;
                    break;
                }
                Channel candidate = (Channel) it.next();
                if (Intrinsics.areEqual(candidate.url, channel.url)) {
                    break;
                }
                index++;
            }
            if (index >= 0) {
                selectedIndex = index;
            }
        }
        this.channelIndex = selectedIndex;
        selectChannel((Channel) visibleChannels.get(selectedIndex), this.channelIndex);
        scrollToChannel(this.channelIndex);
    }

    /**
     * The positive button has no listener here; the show listener receives the dialog, the PIN
     * field and the callback to run once unlocked.
     */
    public final void showPinDialog(Function0 onUnlocked) {
        EditText input = new EditText(this);
        input.setInputType(18);
        input.setHint(getString(R.string.unlock_enter_pin));
        input.setSingleLine(true);
        AlertDialog pinDialog = new AlertDialog.Builder(this).setTitle(getString(R.string.unlock_dialog_title)).setMessage(getString(R.string.favorite_change_hint)).setView(input).setNegativeButton(getString(R.string.action_cancel), null).setPositiveButton("OK", null).create();
        pinDialog.setOnShowListener(new ConfirmDialogShowListener(pinDialog, this, input, onUnlocked));
        pinDialog.show();
        input.requestFocus();
    }

    /**
     * Rebuilds the category column as "Všetky", then the distinct channel groups, then "Obľúbené",
     * and resets selectedCategory to "Všetky" when it is neither a tag nor an existing folder.
     */
    public final void rebuildChannelCategories() {
        GuideBinding guideBinding = binding;
        if (guideBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding = null;
        }
        guideBinding.categoryContainer.removeAllViews();

        ArrayList groups = new ArrayList();
        for (Object channel : channelData.channels) {
            String group = ((Channel) channel).group;
            String trimmed;
            // Group names are trimmed and blank or missing ones dropped, so " News " and "News"
            // become one category.
            if (group == null || (trimmed = StringsKt.trim((CharSequence) group).toString()) == null || StringsKt.isBlank(trimmed)) {
                trimmed = null;
            }
            if (trimmed != null) {
                groups.add(trimmed);
            }
        }
        // distinct keeps the first occurrence, so groups appear in playlist order.
        List displayedNames = CollectionsKt.distinct(groups);
        String allTag = "Všetky";
        String favoritesTag = "Obľúbené";
        ArrayList tags = (ArrayList) CollectionsKt.plus((Collection) CollectionsKt.plus((Collection) BeltatorUtils.singletonListOf(allTag), (Iterable) displayedNames), (Iterable) BeltatorUtils.singletonListOf(favoritesTag));
        String folderName = BeltatorUtils.folderFromCategory(selectedCategory);
        if (!tags.contains(selectedCategory) && (folderName == null || !BeltatorUtils.loadFolders(this).keySet().contains(folderName))) {
            selectedCategory = allTag;
        }
        int categoryIndex = 0;
        for (Object category : tags) {
            int i = categoryIndex + 1;
            if (categoryIndex < 0) {
                CollectionsKt.throwIndexOverflow();
                throw null;
            }
            String categoryName = (String) category;
            Button btn = new Button(this);

            // Button text is localized, while the tag keeps the raw name so layoutPanels and the
            // click handler match on it.
            String label = Intrinsics.areEqual(categoryName, allTag) ? getString(R.string.category_all) : Intrinsics.areEqual(categoryName, favoritesTag) ? "★ ".concat(getString(R.string.category_favorites)) : StringsKt.startsWith(categoryName, "Obľúbené / ", false) ? "   ↳ ".concat(StringsKt.removePrefix(categoryName, "Obľúbené / ")) : CategoryMapper.localizeCategory(this, categoryName);
            btn.setText(label);
            btn.setTag(categoryName);
            btn.setAllCaps(false);
            btn.setGravity(8388627);
            btn.setTextColor(BeltatorUtils.getColorCompat(this, R.color.text_primary));
            btn.setBackgroundResource(R.drawable.bg_category_button);
            btn.setPadding(18, 0, 18, 0);
            btn.setOnClickListener(new ClickDispatcher(categoryName, 1, this));

            Ref.ObjectRef touchHold = new Ref.ObjectRef();
            Ref.BooleanRef longPressTriggered = new Ref.BooleanRef();

            // The key listener gets the button's index and the full tag list, so key handling can
            // tell where this button sits among its neighbours.
            btn.setOnKeyListener(new GuideLongPressKeyListener(categoryName, longPressTriggered, touchHold, this, categoryIndex, tags));
            GuideBinding guideBinding2 = binding;
            if (guideBinding2 == null) {
                Intrinsics.throwUninitializedPropertyAccessException("b");
                guideBinding2 = null;
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, dpToPx(50));
            lp.bottomMargin = dpToPx(4);
            guideBinding2.categoryContainer.addView(btn, lp);
            categoryIndex = i;
        }
    }

    /**
     * Example: catchupDays 0 at offset 0 with delta −1 clamps back to 0 and returns without
     * reloading; at offset 1 a delta of +1 is ignored the same way.
     */
    public final void shiftDay(int delta) {
        Channel channel = currentChannel;
        if (channel == null) {
            return;
        }
        int archiveDays = channel.catchupDays;
        int minOffset = -(archiveDays < 0 ? 0 : archiveDays);
        int newOffset = RangesKt.coerceIn(dayOffset + delta, minOffset, 1);
        if (newOffset == dayOffset) {
            return;
        }
        dayOffset = newOffset;
        loadPrograms(channel);
    }

    /**
     * No dialog is shown once the activity is finishing or destroyed, since a dialog cannot attach
     * to it then.
     */
    public final void confirmExit() {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        new AlertDialog.Builder(this).setTitle(R.string.exit_title).setMessage(R.string.exit_message).setNegativeButton(R.string.action_cancel, null).setPositiveButton(R.string.exit_action, new GuideDialogClickListener(this, 6)).show();
    }

    /**
     * The result is truncated: 50 dp at density 2.625 gives 131 px.
     */
    public final int dpToPx(int dp) {
        float density = getResources().getDisplayMetrics().density;
        return (int) (dp * density);
    }

    /**
     * The timer is removed first, even when its channel is no longer in the playlist; the guide
     * then just returns.
     */
    public final void openTimer(SwitchTimer timer) {
        WebshareUtils.removeTimerById(this, timer.id);
        Channel timerChannel = null;
        Iterator channels = channelData.channels.iterator();
        while (channels.hasNext()) {
            Channel candidate = (Channel) channels.next();
            if (Intrinsics.areEqual(candidate.url, timer.channelUrl)) {
                timerChannel = candidate;
                break;
            }
        }
        if (timerChannel == null) {
            return;
        }
        Playlist previousPlaylist = PlaylistStore.playlist;
        PlaylistStore.playlist = channelData;
        PlaylistStore.epgData = dataSource;
        int index = channelData.channels.indexOf(timerChannel);
        if (index < 0) {
            index = 0;
        }
        ChannelPrefs channelPrefs = ChannelPrefs.INSTANCE;
        ChannelPrefs.saveLastChannel(this, index);
        // The channel is opened through the unlock check with the all-channels category, and the
        // action runs with its global index.
        BeltatorUtils.requestChannelUnlock(this, timerChannel, "Všetky", new GuideChannelAction(this, timerChannel, index, 0));
    }

    /**
     * The index is clamped to the list: 50 with 20 visible channels scrolls to 19. The focus
     * runnable is posted after the scroll so it runs once the row is laid out.
     */
    public final void scrollToChannel(int index) {
        if (visibleChannels.isEmpty()) {
            return;
        }
        int coerceIn = RangesKt.coerceIn(index, 0, CollectionsKt.getLastIndex(visibleChannels));
        GuideBinding guideBinding = binding;
        if (guideBinding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding = null;
        }
        guideBinding.channelList.scrollToPosition(coerceIn);

        GuideBinding guideBinding2 = binding;
        if (guideBinding2 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("b");
            guideBinding2 = null;
        }
        RecyclerView recyclerView = guideBinding2.channelList;
        GuideFocusRunnable focusRunnable = new GuideFocusRunnable(this, coerceIn, 4);
        recyclerView.post(focusRunnable);
    }

    public final GuideAdapter getChannelAdapter() {
        return (GuideAdapter) this.channelAdapterProvider.getValue();
    }

    /**
     * Inside a folder category the menu offers move and delete for this channel; elsewhere it
     * lists the saved folders plus a new-folder entry to add the channel to.
     */
    public final void showChannelMenu(Channel channel, final int channelPos) {
        String folderName = BeltatorUtils.folderFromCategory(selectedCategory);
        if (folderName != null) {
            new AlertDialog.Builder(this).setTitle(channel.name).setItems((CharSequence[]) new String[]{"↕ ".concat(getString(R.string.folder_move)), "✕ ".concat(getString(R.string.action_delete))}, new TrackSelectionListener(this, folderName, channelPos, channel, 0)).show();
            return;
        }
        List folderNames = CollectionsKt.toList(BeltatorUtils.loadFolders(this).keySet());
        // The extra entry is appended last, so item indexes below folderNames.size() map to folder names.
        String[] items = (String[]) CollectionsKt.plus((Collection) folderNames, getString(R.string.folder_new_entry)).toArray(new String[0]);
        new AlertDialog.Builder(this).setTitle(getString(R.string.category_add_to)).setItems((CharSequence[]) items, new SharedDialogClickListener(folderNames, this, channel, 4)).show();
    }
}

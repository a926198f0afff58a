package app.ui;

import eu.belvavo.app.PlayerActivity;
import channels.ChannelRegistry;

import java.util.List;

/**
 * Suspend block returning the channel groups: the registry's groups if any are loaded, otherwise
 * those of the cached playlist, or an empty list.
 */
public final class LoadPlayerGroups extends A1.i implements F1.p_2 {

    public final PlayerActivity activity;

    public LoadPlayerGroups(PlayerActivity activity, y1.d_2 completion) {
        super(completion);
        this.activity = activity;
    }

    @Override
    public final Object f(Object arg1, Object arg2) {
        // Builds a fresh instance bound to the completion and runs it at once.
        return ((LoadPlayerGroups)this.g((L1.s_2)arg1, (y1.d_2)arg2)).i(u1.g_2.c);
    }

    @Override
    public final y1.d_2 g(Object obj, y1.d_2 completion) {
        return new LoadPlayerGroups(this.activity, completion);
    }

    @Override
    public final Object i(Object $result) {
        n0.v_2.h0($result);
        Object groups;
        // The registry wins whenever it holds any group, even if the cached playlist differs. Only
        // an empty registry falls back to the cache.
        if (!ChannelRegistry.groups.isEmpty()) {
            groups = ChannelRegistry.groups;
        }
        else {
            Playlist playlist = PlaylistService.loadCachedPlaylist(this.activity);
            List playlistGroups = null;
            if (playlist != null) playlistGroups = playlist.groups;
            // No cache, or a cache with null groups, yields v1.q_2.g. The result is never null.
            groups = playlistGroups == null ? v1.q_2.g : playlistGroups;
        }
        return groups;
    }
}

/*
 * One click listener whose behaviour is chosen by kind, with target and data cast to different
 * types for each kind, so a creator must pass the pair that matches. Kind 0 handles a channel row
 * in the guide list. It updates focus highlighting on TV devices without a touchscreen, then
 * either runs the click action at once or, on non-TV devices with an options action, tells single
 * taps from double taps with a delayed runnable. Kinds 1 and 2 open a category in the guide or
 * player screen, and kind 3 selects a program row. Any other kind applies a category on the
 * activity in target and reloads.
 */
package app.ui;

import android.app.UiModeManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.View;

import app.beltator.BeltatorUtils;
import eu.belvavo.app.GuideActivity;
import eu.belvavo.app.PlayerActivity;
import eu.belvavo.app.BeltatorActivity;

import java.util.List;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.Intrinsics;

@SuppressWarnings("SpellCheckingInspection")
public final class ClickDispatcher implements View.OnClickListener {
	public final Object target;
	public final Object data;
	public final int kind;

	public ClickDispatcher(Object target, int kind, Object data) {
		this.kind = kind;
		this.target = target;
		this.data = data;
	}

	@Override
	public final void onClick(View view) {
		int index = -1;
		switch (kind) {
			case 0: {
				RowViewHolder holder = (RowViewHolder) target;
				int position = holder.getBindingAdapterPosition();
				GuideAdapter adapter = (GuideAdapter) data;
				// -1 is RecyclerView.NO_POSITION, meaning the row is not bound. A set scheduled
				// flag swallows exactly one click, since both branches clear it.
				if (position != -1 && !adapter.scheduled) {
					View itemView = holder.itemView;
					Context context = itemView.getContext();
					if (BeltatorUtils.isTvDevice(context)) {
						Context context2 = itemView.getContext();
						if (!BeltatorUtils.hasTouchscreen(context2)) {
							// The previous id is matched against each channel's url.hashCode().
							// Only a changed focusedId triggers adapter.notifyItemChanged on the old row's index.
							Long previousId = adapter.focusedId;
							if (!Intrinsics.areEqual(previousId, adapter.focusedId = adapter.getItemId(position))) {
								int i = 0;
								for (Channel channel : (List<Channel>) adapter.items) {
									long panelId = channel.url.hashCode();
									// On the first focus previousId is null, so nothing matches,
									// index stays -1 and no old row is redrawn.
									if (previousId != null && panelId == previousId.longValue()) {
										index = i;
										break;
									}
									i++;
								}
								if (index >= 0) {
									adapter.notifyItemChanged(index);
								}
							}
							holder.binding.root.setActivated(true);
						}
					}
					Context itemContext = itemView.getContext();
					PackageManager packageManager = itemContext.getPackageManager();
					Object systemService = itemContext.getSystemService("uimode");
					UiModeManager uiModeManager = systemService instanceof UiModeManager ? (UiModeManager) systemService : null;
					boolean isTv;
					// Mode type 4 is UI_MODE_TYPE_TELEVISION; any leanback or television feature
					// also counts as TV.
					if (uiModeManager != null && uiModeManager.getCurrentModeType() == 4) {
						isTv = true;
					} else if (packageManager.hasSystemFeature("android.software.leanback")) {
						isTv = true;
					} else if (packageManager.hasSystemFeature("android.software.leanback_only")) {
						isTv = true;
					} else {
						isTv = packageManager.hasSystemFeature("android.hardware.type.television");
					}
					Function2 doubleTapAction;
					// On non-TV devices with optionsAction set, a single tap runs only after 330
					// ms. That is just past the 320 ms window, so a second tap can still cancel
					// it.
					if (!isTv && (doubleTapAction = adapter.optionsAction) != null) {
						long now = SystemClock.elapsedRealtime();
						long itemId = adapter.getItemId(position);
						Long scheduledId;
						// A second tap on the same row within 320 ms counts as a double tap
						if (now - adapter.lastUpdateTime <= 320L && adapter.pendingRefresh != null
								&& (scheduledId = adapter.scheduledId) != null && scheduledId.longValue() == itemId) {
							// The pending single tap is cancelled, so only the double-tap action
							// runs; for example, taps at 1000 and 1250 ms (250 ≤ 320) land here.
							PendingPress earlierTap = adapter.pendingRefresh;
							if (earlierTap != null) {
								adapter.handler.removeCallbacks(earlierTap);
							}
							adapter.pendingRefresh = null;
							adapter.lastUpdateTime = 0L;
							adapter.scheduledId = null;
							doubleTapAction.invoke(adapter.items.get(position), position);
						} else {
							// A first tap, a tap on another row, or a tap more than 320 ms later
							// lands here; any single tap still pending from an earlier row is
							// cancelled and never runs.
							adapter.lastUpdateTime = now;
							adapter.scheduledId = itemId;
							PendingPress earlierTap = adapter.pendingRefresh;
							if (earlierTap != null) {
								adapter.handler.removeCallbacks(earlierTap);
							}
							PendingPress singleTap = new PendingPress(holder, adapter, 1);
							adapter.handler.postDelayed(singleTap, 330L);
							adapter.pendingRefresh = singleTap;
						}
					} else {
						// TV devices, or rows without optionsAction, go straight to clickAction
						// with no delay.
						Object item = adapter.items.get(position);
						Integer intValue = position;
						adapter.clickAction.invoke((Channel) item, intValue);
					}
					adapter.scheduled = false;
				} else {
					adapter.scheduled = false;
				}
				return;
			}
			case 1: {
				String category = (String) target;
				GuideActivity activity = (GuideActivity) data;
				// This one literal category shows the folder buttons instead of filtering and
				// hiding the panel.
				if (Intrinsics.areEqual(category, "Obľúbené")) {
					activity.showFolderButtons();
				} else {
					activity.setCategory(category, false);
					activity.hideChannelPanel();
				}
				return;
			}
			case 2: {
				String category = (String) target;
				PlayerActivity activity = (PlayerActivity) data;
				if (Intrinsics.areEqual(category, "Obľúbené")) {
					// The same literal category rebuilds the sidebar instead of selecting a
					// category and showing controls.
					activity.populateSidebar();
				} else {
					activity.selectCategory(category, true);
					activity.showControls(true);
				}
				return;
			}
			case 3: {
				ProgramViewHolder viewHolder = (ProgramViewHolder) target;
				int position2 = viewHolder.getBindingAdapterPosition();
				if (position2 != -1) {
					((ProgramAdapter) data).onSelect.invoke(((ProgramAdapter) data).items.get(position2));
				}
				return;
			}
		}
		// Reached only for kinds other than 0 to 3, since each of those cases returns.
		BeltatorActivity activity = (BeltatorActivity) target;
		activity.selectedCategory = (String) data;
		// categoryRestored ends up true unless currentType is "favorites".
		activity.categoryRestored = !Intrinsics.areEqual(activity.currentType, "favorites");
		activity.rebuildCategories();
		activity.loadMore(true);
	}
}

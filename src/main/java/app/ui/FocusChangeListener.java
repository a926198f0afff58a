/*
 * When a guide row gains focus, passes its channel and position to the adapter's focusAction;
 * losing focus, and rows at position -1, do nothing.
 */
package app.ui;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {
	public final RowViewHolder holder;
	public final GuideAdapter adapter;

	public FocusChangeListener(RowViewHolder holder, GuideAdapter adapter) {
        this.holder = holder;
        this.adapter = adapter;
	}

	@Override
	public final void onFocusChange(View view, boolean hasFocus) {
		if (hasFocus) {
			int position = holder.getBindingAdapterPosition();
			if (position != -1) {
				GuideAdapter adapter = this.adapter;
				adapter.focusAction.invoke(adapter.items.get(position), position);
			}
		}
	}
}

package app.ui;

import android.content.DialogInterface;

public final class ItemIdClickListener implements DialogInterface.OnClickListener {
	public final long itemId;
	public final F1.l_2 callback;

	public ItemIdClickListener(F1.l_2 callback, long itemId) {
        this.callback = callback;
		this.itemId = itemId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int button) {
		Long boxedId = itemId;
		callback.b(boxedId);
	}
}

/*
 * Dialog button listener that ignores which button was pressed and passes the stored item id,
 * boxed as a Long, to the callback.
 */
package app.ui;

import android.content.DialogInterface;
import kotlin.jvm.functions.Function1;

public final class ItemIdClickListener implements DialogInterface.OnClickListener {
	public final long itemId;
	public final Function1 callback;

	public ItemIdClickListener(Function1 callback, long itemId) {
        this.callback = callback;
		this.itemId = itemId;
	}

	@Override
	public final void onClick(DialogInterface dialog, int button) {
		Long boxedId = itemId;
		callback.invoke(boxedId);
	}
}

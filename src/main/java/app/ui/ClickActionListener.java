/*
 * Adapts a Function0 to a view click listener. Every click invokes the stored action once,
 * whatever the kind value, and the clicked view is not used.
 */
package app.ui;

import android.view.View;

import kotlin.jvm.functions.Function0;

public final class ClickActionListener implements View.OnClickListener {
    public final int kind;
    public final Function0 action;

    public ClickActionListener(Function0 action, int kind) {
        this.kind = kind;
        this.action = action;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Function0 action = this.action;
        switch (this.kind) {
            case 0: {
                action.invoke();
                return;
            }
            default: {
                action.invoke();
                return;
            }
        }
    }
}

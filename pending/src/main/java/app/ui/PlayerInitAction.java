package app.ui;

import eu.belvavo.app.PlayerActivity;

import app.webshare.WebshareUtils;

import app.beltator.BeltatorUtils;

/**
 * Coroutine step: rethrows a failed prior result, then returns the account-status check for the
 * activity.
 */
public final class PlayerInitAction extends A1.i implements F1.p_2 {
    public final PlayerActivity activity;

    public PlayerInitAction(PlayerActivity playerActivity, y1.d_2 continuation) {
        super(continuation);
        this.activity = playerActivity;
    }

    @Override
    public final Object f(Object obj, Object obj2) {
        // Creates a fresh instance and runs it immediately.
        return ((PlayerInitAction) g((L1.s_2) obj, (y1.d_2) obj2)).i(u1.g_2.c);
    }

    @Override
    public final y1.d_2 g(Object obj, y1.d_2 continuation) {
        return new PlayerInitAction(this.activity, continuation);
    }

    @Override
    public final Object i(Object obj) {
        WebshareUtils.throwIfFailure(obj);
        return BeltatorUtils.checkAccountStatus(this.activity);
    }
}

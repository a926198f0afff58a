package app.ui;

import eu.belvavo.app.KinoActivity;
import eu.belvavo.app.BeltatorPlayerActivity;

import T.a0_2;
import T.W_2;
import app.webshare.k_2;
import app.webshare.j_2;

import java.util.ArrayList;

/**
 * Applies an option index picked from a list to the player. Kinds 0 and 2 take a text-track list
 * with a leading "off" entry, and kind 1 takes a list without one.
 */
public final class TrackOptionCallback implements F1.l_2 {
    public final int kind;
    public final a0.E_2 player;
    public final ArrayList options;

    public TrackOptionCallback(a0.E_2 player, ArrayList options, int i) {
        this.kind = i;
        this.player = player;
        this.options = options;
    }

    @Override
    public final Object b(Object obj) {
        a0.E_2 player = this.player;
        switch (this.kind) {
            case 0:
                ArrayList options = this.options;
                int iIntValue = (Integer) obj;
                int i = KinoActivity.ZERO;
                // Index 0 disables the text track
                if (iIntValue == 0) {
                    k_2 k_2Var = (k_2) player.G();
                    k_2Var.getClass();
                    j_2 j_2Var = new j_2(k_2Var);
                    j_2Var.i(3, true);
                    j_2Var.b(3);
                    player.V(j_2Var.a());
                } else {
                    // Other indices shift by one, so index n reads options[n-1]. Each entry must
                    // hold an a0_2 in g and a Number in h, or the casts fail.
                    u1.b_2 param = (u1.b_2) options.get(iIntValue - 1);
                    a0_2 g2 = (a0_2) param.g;
                    int iIntValue2 = ((Number) param.h).intValue();
                    k_2 k_2Var2 = (k_2) player.G();
                    k_2Var2.getClass();
                    j_2 j_2Var2 = new j_2(k_2Var2);
                    j_2Var2.i(3, false);
                    j_2Var2.e(new W_2(g2.b, o.c_2.H(Integer.valueOf(iIntValue2))));
                    player.V(j_2Var2.a());
                }
                return u1.g_2.c;
            case 1:
                ArrayList options2 = this.options;
                int iIntValue3 = (Integer) obj;
                int i2 = KinoActivity.ZERO;
                // Kind 1 has no "off" entry and uses the index directly. It never calls i(3, ...)
                // before e.
                u1.b_2 param2 = (u1.b_2) options2.get(iIntValue3);
                a0_2 g3 = (a0_2) param2.g;
                int iIntValue4 = ((Number) param2.h).intValue();
                k_2 k_2Var3 = (k_2) player.G();
                k_2Var3.getClass();
                j_2 j_2Var3 = new j_2(k_2Var3);
                j_2Var3.e(new W_2(g3.b, o.c_2.H(Integer.valueOf(iIntValue4))));
                player.V(j_2Var3.a());
                return u1.g_2.c;
            default:
                ArrayList options3 = this.options;
                int iIntValue5 = (Integer) obj;
                int i3 = BeltatorPlayerActivity.NONE;
                // Same steps as kind 0. The two kinds differ only in which activity's constant is
                // read.
                if (iIntValue5 == 0) {
                    k_2 k_2Var4 = (k_2) player.G();
                    k_2Var4.getClass();
                    j_2 j_2Var4 = new j_2(k_2Var4);
                    j_2Var4.i(3, true);
                    j_2Var4.b(3);
                    player.V(j_2Var4.a());
                } else {
                    u1.b_2 param3 = (u1.b_2) options3.get(iIntValue5 - 1);
                    a0_2 g4 = (a0_2) param3.g;
                    int iIntValue6 = ((Number) param3.h).intValue();
                    k_2 k_2Var5 = (k_2) player.G();
                    k_2Var5.getClass();
                    j_2 j_2Var5 = new j_2(k_2Var5);
                    j_2Var5.i(3, false);
                    j_2Var5.e(new W_2(g4.b, o.c_2.H(Integer.valueOf(iIntValue6))));
                    player.V(j_2Var5.a());
                }
                return u1.g_2.c;
        }
    }

    /**
     * This constructor always sets kind 1.
     */
    public TrackOptionCallback(ArrayList options, a0.E_2 player) {
        this.kind = 1;
        this.options = options;
        this.player = player;
    }
}

package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.databinding.ItemProgramBinding;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutorService;

/**
 * List adapter for guide entries; item ids are derived from each entry's start and title.
 */
public final class ProgramAdapter extends f1.A_2 {

    public List items;

    public final F1.l_2 onSelect;

    public final F1.a_2 keyAction;

    public final boolean altBackground;

    public final boolean showIcons;

    public final SimpleDateFormat timeFormat;

    /**
     * Flag bit 4 drops the supplied key action and bit 8 forces the plain background. Example:
     * flags 12 gives a null keyAction and altBackground false.
     */
    public ProgramAdapter(F1.l_2 onSelect, PlayerSupplier playerSupplier, boolean z2, int flags) {
        super();
        v1.q_2 emptyList = v1.q_2.g;
        PlayerSupplier supplier = (flags & 4) != 0 ? null : playerSupplier;
        boolean alt = (flags & 8) != 0 ? false : z2;
        this.items = emptyList;
        this.onSelect = onSelect;
        this.keyAction = supplier;
        this.altBackground = alt;
        this.showIcons = false;
        // This must run before any observer registers; after that the switch is refused with the
        // exception below.
        if (a.a()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        b = true;
        // 24-hour format in the default locale at construction time. Example: 14:05.
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    @Override
    public final int a() {
        return this.items.size();
    }

    @Override
    public final long b(int i2) {
        // Id = start * 31 + title hash. Example: start 1000 with title hash 7 gives 31007.
        // Different start/title pairs can still collide.
        return (((EpgProgram) this.items.get(i2)).start * 31L) + ((EpgProgram) this.items.get(i2)).title.hashCode();
    }

    @Override
    public final void e(f1.Y_2 viewHolder, int i2) {
        ProgramViewHolder programViewHolder = (ProgramViewHolder) viewHolder;
        EpgProgram epgProgram = (EpgProgram) this.items.get(i2);
        ItemProgramBinding itemProgramBinding = programViewHolder.binding;
        TextView textView = itemProgramBinding.time;
        DateFormat dateFormat = this.timeFormat;
        // start and stop are read as epoch milliseconds and shown as a range like "20:00 – 21:30".
        textView.setText(dateFormat.format(new Date(epgProgram.start)) + " \u2013 " + dateFormat.format(new Date(epgProgram.stop)));
        itemProgramBinding.title.setText(epgProgram.title);
        ImageView imageView = itemProgramBinding.icon;
        if (this.showIcons) {
            ExecutorService executorService = ImageLoader.executor;
            ImageLoader.load(imageView, epgProgram.iconUrl);
        } else {
            imageView.setVisibility(8);
        }
        int background = this.altBackground ? 2131230916 : 2131230915;
        View root = itemProgramBinding.root;
        root.setBackgroundResource(background);
        // Listeners are recreated on every bind, so they refer to the holder being bound now.
        root.setOnClickListener(new ClickHandler(programViewHolder, 3, this));
        root.setOnKeyListener(new KeyHandler(programViewHolder, this, 1));
    }

    @Override
    public final f1.Y_2 f(ViewGroup viewGroup) {
        G1.g_2.e(viewGroup, "parent");
        View viewInflate = LayoutInflater.from(viewGroup.getContext()).inflate(2131558445, viewGroup, false);
        // i2 tracks the view id being looked up, so the exception names the first missing view.
        int i2 = 2131362011;
        ImageView imageView = (ImageView) android.support.v4.media.session.a_2.n(viewInflate, 2131362011);
        if (imageView != null) {
            i2 = 2131362097;
            TextView textView = (TextView) android.support.v4.media.session.a_2.n(viewInflate, 2131362097);
            if (textView != null) {
                i2 = 2131362102;
                TextView textView2 = (TextView) android.support.v4.media.session.a_2.n(viewInflate, 2131362102);
                if (textView2 != null) {
                    return new ProgramViewHolder(new ItemProgramBinding((LinearLayout) viewInflate, imageView, textView, textView2));
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(viewInflate.getResources().getResourceName(i2)));
    }
}

/*
 * Shows a list of programme entries in a RecyclerView, one row per entry with its time range and
 * title. onCreateViewHolder inflates each row and checks its views one by one. onBindViewHolder
 * fills the row from the entry at that position. Stable ids are built from each entry's start and
 * title. Click and key listeners are attached on every bind with the holder and adapter, so they
 * act on the row currently shown.
 */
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
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import androidx.recyclerview.widget.RecyclerView;
import eu.belvavo.app.R;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class ProgramAdapter extends RecyclerView.Adapter {

    /**
     * Starts empty. Content changes by replacing this list, and both the count and every bind read
     * it by position.
     */
    public List items;

    public final Function1 onSelect;

    public final Function0 keyAction;

    public final boolean altBackground;

    public final boolean showIcons;

    public final SimpleDateFormat timeFormat;

    /**
     * flags overrides arguments: bit 4 replaces playerSupplier with null, and bit 8 forces
     * altBackground to false, so flags 12 gives neither.
     */
    public ProgramAdapter(Function1 onSelect, PlayerSupplier playerSupplier, boolean altBackground, int flags) {
        super();
        EmptyList emptyList = EmptyList.INSTANCE;
        PlayerSupplier supplier = (flags & 4) != 0 ? null : playerSupplier;
        boolean alt = (flags & 8) != 0 ? false : altBackground;
        this.items = emptyList;
        this.onSelect = onSelect;
        this.keyAction = supplier;
        this.altBackground = alt;
        this.showIcons = false;
        if (hasObservers()) {
            throw new IllegalStateException("Cannot change whether this adapter has stable IDs while the adapter has registered observers.");
        }
        // Stable ids must be switched on before any observer registers, which the check above
        // enforces; getItemId provides them.
        setHasStableIds(true);
        this.timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
    }

    @Override
    public final int getItemCount() {
        return this.items.size();
    }

    @Override
    public final long getItemId(int position) {
        // The id is start*31 plus the title's hash: start 1000 with a title hash of 5 gives 31005.
        // Two entries with equal start and title share an id.
        return (((Program) this.items.get(position)).start * 31L) + ((Program) this.items.get(position)).title.hashCode();
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        ProgramViewHolder programViewHolder = (ProgramViewHolder) viewHolder;
        Program epgProgram = (Program) this.items.get(position);
        ItemProgramBinding itemProgramBinding = programViewHolder.binding;
        TextView timeView = itemProgramBinding.time;
        DateFormat dateFormat = this.timeFormat;
        // start and stop are epoch milliseconds, shown in the pattern's 24-hour form and joined by
        // an en dash, e.g. "08:00 – 09:30".
        timeView.setText(dateFormat.format(new Date(epgProgram.start)) + " \u2013 " + dateFormat.format(new Date(epgProgram.stop)));
        itemProgramBinding.title.setText(epgProgram.title);
        ImageView iconView = itemProgramBinding.icon;
        if (this.showIcons) {
            ExecutorService executorService = ImageLoader.downloadExecutor;
            ImageLoader.loadInto(iconView, epgProgram.iconUrl);
        } else {
            iconView.setVisibility(View.GONE);
        }
        // The background depends only on the adapter, so every row of one adapter gets the same
        // drawable.
        int background = this.altBackground ? R.drawable.bg_program_row_alt : R.drawable.bg_program_row;
        View root = itemProgramBinding.root;
        root.setBackgroundResource(background);
        root.setOnClickListener(new ClickDispatcher(programViewHolder, 3, this));
        root.setOnKeyListener(new KeyNavListener(programViewHolder, this, 1));
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        Intrinsics.checkNotNullParameter(viewGroup, "parent");
        // Not attached here; the RecyclerView adds the row itself.
        View itemView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_program, viewGroup, false);
        // missingId tracks the view id being looked up, so the exception names the first missing view.
        int missingId = R.id.icon;
        ImageView iconView = (ImageView) itemView.findViewById(R.id.icon);
        if (iconView != null) {
            missingId = R.id.program_time;
            TextView timeView = (TextView) itemView.findViewById(R.id.program_time);
            if (timeView != null) {
                missingId = R.id.label;
                TextView titleView = (TextView) itemView.findViewById(R.id.label);
                if (titleView != null) {
                    // The layout root must be a LinearLayout, or this cast fails.
                    return new ProgramViewHolder(new ItemProgramBinding((LinearLayout) itemView, iconView, timeView, titleView));
                }
            }
        }
        throw new NullPointerException("Missing required view with ID: ".concat(itemView.getResources().getResourceName(missingId)));
    }
}

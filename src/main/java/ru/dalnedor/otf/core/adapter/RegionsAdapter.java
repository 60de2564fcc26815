/*
 * Lists regions as single-choice rows and keeps the choice as an index into the given list. The
 * constructor pre-selects the row whose id matches the basket's region from App.getBasket(). A tap
 * stores the holder's position, redraws all rows so only that row is ticked, then passes the
 * region to the listener. getSelectedRegion reads the same index.
 */
package ru.dalnedor.otf.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;

import java.util.List;

import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Region;

/**
 * Single choice of a delivery district; a tap selects it and calls the listener.
 */
public class RegionsAdapter extends RecyclerView.Adapter<RegionsAdapter.ViewHolder> {

    private final List<Region> regions;
    private final ListClickListener<Region> listener;
    /**
     * Index into regions; -1 means nothing is chosen.
     */
    private int selected = -1;

    public RegionsAdapter(List<Region> regions, ListClickListener<Region> listener) {
        this.regions = regions;
        this.listener = listener;
        // The basket's district stays ticked when the tab is built again.
        Region chosen = App.getBasket().getRegion();
        // The null test in the loop condition leaves selected at -1 when the basket has no region;
        // if several regions share the id, the last one wins.
        for (int i = 0; chosen != null && i < regions.size(); i++) {
            if (regions.get(i).getId() == chosen.getId()) selected = i;
        }
    }

    /**
     * Null while nothing is chosen.
     */
    public Region getSelectedRegion() {
        return selected < 0 ? null : regions.get(selected);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_single_choice, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(regions.get(position).getName());
        // Set on every bind because holders are recycled; a reused row would otherwise keep an old
        // tick.
        holder.textView.setChecked(position == selected);
    }

    @Override
    public int getItemCount() {
        return regions.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private CheckedTextView textView;

        private ViewHolder(View itemView) {
            super(itemView);

            textView = (CheckedTextView) itemView;
            textView.setTextColor(ColorManager.getBackgroundColorText(itemView.getContext()));
            itemView.setOnClickListener(v -> {
                selected = getAdapterPosition();
                // A full redraw is needed so the previously ticked row is unticked as well.
                notifyDataSetChanged();
                // Called after selected is updated, so getSelectedRegion already returns this
                // region inside the callback.
                listener.onItemClick(regions.get(selected));
            });
        }
    }
}

/*
 * Binds a list of ProductItem objects to one-line text rows, each forced to itemWidth pixels wide
 * and reading "+ " followed by the product's toString. The list reference is held as given, so
 * updateData swaps it and redraws every row. Each holder's click handler reads the product from
 * the current list at the holder's present position, so taps made after an update reach the new
 * data.
 */
package ru.dalnedor.otf.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.ProductItem;

/**
 * Suggested extra products, itemWidth px wide each; a tap passes the product to the listener.
 */
public class AdditionalProductsCategoryAdapter extends RecyclerView.Adapter<AdditionalProductsCategoryAdapter.ViewHolder> {

    /**
     * Replaced, not edited, by updateData; the holders read it at tap time.
     */
    private List<ProductItem> products;
    private final int itemWidth;
    private final ListClickListener<ProductItem> listener;

    public AdditionalProductsCategoryAdapter(List<ProductItem> products, int itemWidth, ListClickListener<ProductItem> listener) {
        this.products = products;
        this.itemWidth = itemWidth;
        this.listener = listener;
    }

    public void updateData(List<ProductItem> products) {
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_1, parent, false);
        // Inflating with the parent (but not attaching) gives layout params of the parent's type,
        // which are then widened or narrowed to itemWidth before the view is laid out.
        view.getLayoutParams().width = itemWidth;
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // "+ " marks that a tap adds the product, for example "+ Соус — 50 ₽".
        holder.textView.setText("+ " + products.get(position));
    }

    @Override
    public int getItemCount() {
        return products.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView textView;

        private ViewHolder(View itemView) {
            super(itemView);

            textView = (TextView) itemView;
            textView.setTextColor(ColorManager.getAccentColor(itemView.getContext()));
            // The product is looked up when the tap happens, not captured at bind time, so a
            // recycled holder reports the row it currently shows.
            itemView.setOnClickListener(v -> listener.onItemClick(products.get(getAdapterPosition())));
        }
    }
}

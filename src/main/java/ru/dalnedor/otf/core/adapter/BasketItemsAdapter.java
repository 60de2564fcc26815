/*
 * Flattens three basket lists into one row list, in the order goods, constructor products,
 * additional goods. When showCountPersons is set, one extra cutlery row follows them and shows
 * instrumentsCount. Positions below items.size() are product rows of view type 0. The position
 * equal to items.size() is the cutlery row, which getItemViewType marks with TYPE_CUTLERY so swipe
 * handling can skip it. Removals and count changes edit the held list in place, and removeItem
 * hands the removed product id back to the caller.
 */
package ru.dalnedor.otf.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.BasketItem;

/**
 * Rows of goods, constructor products and additional goods, then the cutlery row when
 * showCountPersons. A tap on the cutlery row calls the listener with null.
 */
public class BasketItemsAdapter extends RecyclerView.Adapter<BasketItemsAdapter.ViewHolder> {

    /**
     * Only the row after all products gets this type; product rows use 0.
     */
    public static final int TYPE_CUTLERY = 1;

    /**
     * Owned list: updateData clears it and re-adds from the given lists, so later changes to those
     * lists are not seen here.
     */
    private final List<BasketItem> items = new ArrayList<>();
    private final ListClickListener<BasketItem> listener;
    private final boolean showCountPersons;
    /**
     * Shown in the cutlery row; stays 0 until updateInstrumentsCount is called.
     */
    private int instrumentsCount;

    public BasketItemsAdapter(List<BasketItem> goods, List<BasketItem> constructorProducts, List<BasketItem> additionalGoods,
                              ListClickListener<BasketItem> listener, boolean showCountPersons) {
        this.listener = listener;
        this.showCountPersons = showCountPersons;
        updateData(goods, constructorProducts, additionalGoods);
    }

    /**
     * Order sets the positions: with 2 goods, 0 constructor products and 1 additional good,
     * positions 0 and 1 are goods, 2 is the additional good, and 3 is cutlery when that row is
     * enabled.
     */
    public void updateData(List<BasketItem> goods, List<BasketItem> constructorProducts, List<BasketItem> additionalGoods) {
        items.clear();
        items.addAll(goods);
        items.addAll(constructorProducts);
        items.addAll(additionalGoods);
        notifyDataSetChanged();
    }

    public void updateInstrumentsCount(int count) {
        instrumentsCount = count;
        notifyDataSetChanged();
    }

    public int getInstrumentsCount() {
        return instrumentsCount;
    }

    public BasketItem getItemAt(int adapterPosition) {
        return items.get(adapterPosition);
    }

    /**
     * Removes the row and returns its product id.
     */
    public int removeItem(int adapterPosition) {
        // adapterPosition must be below items.size(); the cutlery position has no entry in items.
        BasketItem item = items.remove(adapterPosition);
        // Only the one removal is announced so it animates; the rows after it, cutlery included,
        // move up by one.
        notifyItemRemoved(adapterPosition);
        return item.getProductItem().getId();
    }

    /**
     * Sets the count on every row with that product id, so a product present in two source lists
     * changes in both; nothing is redrawn here, so the caller refreshes the view.
     */
    public void updateProductCount(int count, int productId) {
        for (BasketItem item : items) {
            if (item.getProductItem().getId() == productId) item.setCount(count);
        }
    }

    public void removeItemByID(int productId) {
        // The explicit iterator lets rows be removed during the walk, which a for-each loop would
        // reject with ConcurrentModificationException; every row with the id goes.
        Iterator<BasketItem> it = items.iterator();
        while (it.hasNext()) {
            if (it.next().getProductItem().getId() == productId) it.remove();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 product rows, positions 0 to 2 give 0 and position 3 gives TYPE_CUTLERY.
        return position < items.size() ? 0 : TYPE_CUTLERY;
    }

    @Override
    public int getItemCount() {
        return items.size() + (showCountPersons ? 1 : 0);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Reached only when showCountPersons adds the extra row.
        if (position == items.size()) {
            holder.tvName.setText("Приборы");
            holder.tvPrice.setText(instrumentsCount + " шт.");
            return;
        }
        BasketItem item = items.get(position);
        holder.tvName.setText(item.getProductItem().getName());
        // For example "2 × 150 ₽ = 300 ₽".
        holder.tvPrice.setText(item.getCount() + " × " + Utils.formatMoney(item.getProductItem().getPrice()) + " = " + item.getTotalPrice());
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvName, tvPrice;

        private ViewHolder(View itemView) {
            super(itemView);

            tvName = itemView.findViewById(android.R.id.text1);
            tvPrice = itemView.findViewById(android.R.id.text2);
            tvName.setTextColor(ColorManager.getBackgroundColorText(itemView.getContext()));
            tvPrice.setTextColor(ColorManager.getBackgroundSecondaryColorText(itemView.getContext()));

            itemView.setOnClickListener(v -> {
                int position = getAdapterPosition();
                listener.onItemClick(position < items.size() ? items.get(position) : null);
            });
        }
    }
}

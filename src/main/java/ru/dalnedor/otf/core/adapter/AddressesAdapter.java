/*
 * Shows a list of addresses, one text row each built from street, building and flat, and hands the
 * tapped Address to a listener. Each row's id is the address id, and removeItem deletes an entry
 * from the list passed to the constructor.
 */
package ru.dalnedor.otf.core.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Address;

public class AddressesAdapter extends RecyclerView.Adapter<AddressesAdapter.ViewHolder> {

    /**
     * The caller's list is kept as given, so removeItem changes it too, and changes made elsewhere
     * show only after a notify call.
     */
    private List<Address> addresses;
    private ListClickListener<Address> listener;

    public AddressesAdapter(List<Address> addresses, ListClickListener<Address> listener) {
        this.addresses = addresses;
        this.listener = listener;

        // Ids come from Address.getId, so RecyclerView needs each address in the list to have its
        // own id.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Address address = addresses.get(position);
        // A street "Lenina", building "5" and flat "12" display as "Lenina 5, кв./оф. 12"; a null
        // part is shown as the text "null".
        holder.tvAddress.setText(address.getStreet() + " " + address.getBuilding() + ", кв./оф. " + address.getFlat());
    }

    public void removeItem(int position) {
        addresses.remove(position);
        // List.remove throws for a position outside the list; notifyItemRemoved lets RecyclerView
        // animate the row out and shift the ones after it.
        notifyItemRemoved(position);
    }

    @Override
    public long getItemId(int position) {
        return addresses.get(position).getId();
    }

    @Override
    public int getItemCount() {
        return addresses.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        private TextView tvAddress;
        private View viewDivider;

        private ViewHolder(View itemView) {
            super(itemView);

            tvAddress = itemView.findViewById(R.id.tvAddress);
            viewDivider = itemView.findViewById(R.id.viewDivider);

            // Colors are read once when the holder is made, so a newly saved color shows only on
            // holders created afterwards.
            tvAddress.setTextColor(ColorManager.getBackgroundColorText(itemView.getContext()));
            viewDivider.setBackgroundColor(ColorManager.getDividerColor());

            // The listener must be non-null here; this adapter never checks it. A row that is
            // being removed has no position, and a tap on it is ignored.
            itemView.setOnClickListener(v -> {
                if (getAdapterPosition() != RecyclerView.NO_POSITION) {
                    // The position is read at tap time, not at bind time, so taps after a removal
                    // still reach the right address.
                    listener.onItemClick(addresses.get(getAdapterPosition()));
                }
            });
        }
    }
}

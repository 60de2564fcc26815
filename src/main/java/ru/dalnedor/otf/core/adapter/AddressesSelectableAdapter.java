/*
 * Shows addresses as a single-choice list: a tap on a row or on its radio button marks that
 * Address selected and clears the flag on all others, then redraws every row. The choice is held
 * in the Address objects of the caller's list, and getSelectedAddress reads it back from there.
 * Only the edit icon reports to the listener.
 */
package ru.dalnedor.otf.core.adapter;

import android.content.res.ColorStateList;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.dalnedor.otf.R;
import ru.dalnedor.otf.core.ColorManager;
import ru.dalnedor.otf.core.listener.ListClickListener;
import ru.dalnedor.otf.core.model.Address;

public class AddressesSelectableAdapter extends RecyclerView.Adapter<AddressesSelectableAdapter.ViewHolder> {

    private List<Address> addresses;
    private ListClickListener<Address> listener;

    public AddressesSelectableAdapter(List<Address> addresses, ListClickListener<Address> listener) {
        this.addresses = addresses;
        this.listener = listener;

        // Ids come from Address.getId, so each address in the list needs its own id.
        setHasStableIds(true);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_address_selectable, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Address address = addresses.get(position);
        holder.tvAddress.setText(address.getStreet() + " " + address.getBuilding() + ", кв./оф. " + address.getFlat());
        // The check state is always taken from the model, so a recycled row never keeps the
        // previous row's check.
        holder.radioButton.setChecked(address.isSelected());
        // The handler uses the position from this bind; that holds because each tap ends in
        // notifyDataSetChanged, which rebinds every row and sets new handlers.
        holder.itemView.setOnClickListener(v -> {
            // With three addresses and a tap on position 1, the flags become false, true, false,
            // so exactly one address is selected afterwards.
            for (int i = 0; i < addresses.size(); i++) {
                if (i == position) {
                    addresses.get(i).setSelected(true);
                } else {
                    addresses.get(i).setSelected(false);
                }
            }
            // A full redraw is needed because the row that was checked before must be unchecked
            // too.
            notifyDataSetChanged();
        });
        // A tap on the radio button toggles it by itself first; the rebind after
        // notifyDataSetChanged then sets it from the model again.
        holder.radioButton.setOnClickListener(v -> {
            for (int i = 0; i < addresses.size(); i++) {
                if (i == position) {
                    addresses.get(i).setSelected(true);
                } else {
                    addresses.get(i).setSelected(false);
                }
            }
            notifyDataSetChanged();
        });
    }

    /**
     * Returns null when no address is flagged, for example before any tap unless the caller set a
     * flag; if several are flagged, the first in list order wins.
     */
    public Address getSelectedAddress() {
        for (Address a : addresses) {
            if (a.isSelected()) {
                return a;
            }
        }

        return null;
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
        private ImageView ivEdit;
        private View viewDivider;
        private AppCompatRadioButton radioButton;

        private ViewHolder(View itemView) {
            super(itemView);

            tvAddress = itemView.findViewById(R.id.tvAddress);
            viewDivider = itemView.findViewById(R.id.viewDivider);
            radioButton = itemView.findViewById(R.id.radioButton);
            ivEdit = itemView.findViewById(R.id.ivEdit);

            // ColorStateList.valueOf gives the same accent color to every state, checked or not.
            radioButton.setSupportButtonTintList(ColorStateList.valueOf(ColorManager.getAccentColor(itemView.getContext())));
            radioButton.setHighlightColor(ColorManager.getAccentColor(itemView.getContext()));
            viewDivider.setBackgroundColor(ColorManager.getDividerColor());
            tvAddress.setTextColor(ColorManager.getBackgroundColorText(itemView.getContext()));
            // The edit icon is tinted with the secondary text color, not the accent.
            ivEdit.setColorFilter(ColorManager.getBackgroundSecondaryColorText(itemView.getContext()));

            // Only the edit icon reports to the listener, and only if one was given and the row
            // still has a position. Selecting a row does not notify it.
            ivEdit.setOnClickListener(v -> {
                if (listener != null && getAdapterPosition() != RecyclerView.NO_POSITION) {
                    listener.onItemClick(addresses.get(getAdapterPosition()));
                }
            });
        }
    }
}

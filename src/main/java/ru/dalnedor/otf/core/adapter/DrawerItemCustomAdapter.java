package ru.dalnedor.otf.core.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ru.dalnedor.otf.core.model.CustomDrawerItem;

/**
 * Drawer rows: the item's title, the item itself in the row's tag, the checked item highlighted.
 */
public class DrawerItemCustomAdapter extends ArrayAdapter<CustomDrawerItem> {

    public DrawerItemCustomAdapter(Context context, int layoutResourceId, CustomDrawerItem[] data) {
        super(context, layoutResourceId, data);
    }

    /**
     * Checks the item with that id (and unchecks the others), so the mark outlives the adapter.
     */
    public void setSelectedItem(int id) {
        for (int i = 0; i < getCount(); i++) {
            getItem(i).setChecked(getItem(i).getId() == id);
        }
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        TextView view = (TextView) super.getView(position, convertView, parent);
        CustomDrawerItem item = getItem(position);
        view.setText(item.getTextTitle());
        view.setTag(item);
        view.setBackgroundColor(item.isChecked() ? 0x22000000 : Color.TRANSPARENT);
        return view;
    }
}

/*
 * Shows promotions from a static list shared by every instance. setStockItems replaces that list
 * and rebinds each StocksListFragment of the given activity that has a view. A newly created
 * fragment binds whatever list was set last. Rows use StockItem's toString: name, then
 * description.
 */
package ru.dalnedor.otf.legacy.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import java.util.ArrayList;
import java.util.List;

import ru.dalnedor.otf.core.model.StockItem;

/**
 * The promotions that the stock task loaded.
 */
public class StocksListFragment extends ListFragment {
    /**
     * Starts empty, so a fragment shown before the first load binds an empty list instead of null.
     */
    private static List<StockItem> stockItems = new ArrayList<>();

    /**
     * Keeps the loaded promotions and shows them in the activity's promotions list if it is open.
     */
    public static void setStockItems(FragmentActivity activity, List<StockItem> items) {
        stockItems = items;
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof StocksListFragment && fragment.getView() != null) {
                ((StocksListFragment) fragment).showItems();
            }
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        showItems();
    }

    private void showItems() {
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, stockItems));
    }
}

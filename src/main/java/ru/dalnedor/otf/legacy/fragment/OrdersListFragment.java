/*
 * Shows Repository's order list as toString rows, built once when the activity is created. It
 * fetches nothing itself, so the orders must already be in Repository.
 */
package ru.dalnedor.otf.legacy.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.widget.ArrayAdapter;

import ru.dalnedor.otf.core.Repository;

/**
 * The user's orders that MainActivity loaded into Repository.
 */
public class OrdersListFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, Repository.getOrders()));
    }
}

/*
 * Once the host activity exists, loads the bonus products from the server and lists them by their
 * toString. A tap passes the product with a count of 1 to the host, which must implement IBasket.
 */
package ru.dalnedor.otf.legacy.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.legacy.listener.IBasket;

/**
 * Bonus products; a tap adds one to the basket.
 */
public class BonusProductsListFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The request sends the default post parameters as a JSON string, and the list stays empty
        // until the answer arrives.
        App.getApi().getBonusProducts(App.getDefaultPostParams().toJSONString()).enqueue(new Callback<ListResult<ProductItem>>() {
            @Override
            public void onResponse(Call<ListResult<ProductItem>> call, Response<ListResult<ProductItem>> response) {
                // Returns when the fragment was detached before the answer or the response check
                // fails, so setListAdapter only runs with a live activity.
                if (getActivity() == null || !Utils.checkResponseSuccess(getActivity(), response)) return;
                setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, response.body().getItems()));
            }

            @Override
            public void onFailure(Call<ListResult<ProductItem>> call, Throwable t) {
                if (getActivity() != null) MessageManager.showErrorDialog(getActivity(), t);
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ((IBasket) getActivity()).addBonusProduct((ProductItem) l.getItemAtPosition(position), 1);
    }
}

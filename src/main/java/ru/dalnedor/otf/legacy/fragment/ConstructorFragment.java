/*
 * Lists the items of the constructor whose id the host gives through IActiveConstructor, fetching
 * them with that id as the "constructorId" post parameter. A tap adds the item to the basket,
 * through the host's addConstructorProduct when the host implements IBasket and otherwise straight
 * into App's basket. The host must implement IActiveConstructor, or the cast in onActivityCreated
 * fails.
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
import ru.dalnedor.otf.core.model.ConstructorItem;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.PostParams;
import ru.dalnedor.otf.legacy.listener.IActiveConstructor;
import ru.dalnedor.otf.legacy.listener.IBasket;

/**
 * Items of the host's active constructor; a tap adds one to the basket.
 */
public class ConstructorFragment extends ListFragment {

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        PostParams params = new PostParams();
        // The id is read in onActivityCreated, when getActivity is set. ConstructorActivity
        // returns the id from its intent extra, which is 0 by default.
        params.put("constructorId", ((IActiveConstructor) getActivity()).getActiveConstructor());
        App.getApi().getConstructorItems(params.toJSONString()).enqueue(new Callback<ListResult<ConstructorItem>>() {
            @Override
            public void onResponse(Call<ListResult<ConstructorItem>> call, Response<ListResult<ConstructorItem>> response) {
                // Skips answers that arrive after the fragment is detached and answers that fail
                // the response check.
                if (getActivity() == null || !Utils.checkResponseSuccess(getActivity(), response)) return;
                setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, response.body().getItems()));
            }

            @Override
            public void onFailure(Call<ListResult<ConstructorItem>> call, Throwable t) {
                if (getActivity() != null) MessageManager.showErrorDialog(getActivity(), t);
            }
        });
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Rows are the ConstructorItem objects from the loaded list, so this cast matches the
        // adapter's data.
        ConstructorItem item = (ConstructorItem) l.getItemAtPosition(position);
        if (getActivity() instanceof IBasket) {
            ((IBasket) getActivity()).addConstructorProduct(item);
        } else {
            App.getBasket().addConstructorItem(item);
        }
    }
}

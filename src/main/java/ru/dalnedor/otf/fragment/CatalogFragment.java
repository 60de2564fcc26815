package ru.dalnedor.otf.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import ru.dalnedor.otf.MainBottomActivity;
import ru.dalnedor.otf.core.App;
import ru.dalnedor.otf.core.MessageManager;
import ru.dalnedor.otf.core.Repository;
import ru.dalnedor.otf.core.Utils;
import ru.dalnedor.otf.core.model.Category;
import ru.dalnedor.otf.core.model.ListResult;
import ru.dalnedor.otf.core.model.ProductItem;

/**
 * The shop's menu: each category name as a header row followed by its products; a tap on a
 * product puts it in the basket.
 */
public class CatalogFragment extends ListFragment {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!Repository.getMenuItems().isEmpty()) {
            setCategoriesList(Repository.getMenuItems());
            return;
        }
        App.getApi().getMenuItems(App.getDefaultPostParams().toJSONString())
                .enqueue(new Callback<ListResult<Category>>() {
                    @Override
                    public void onResponse(Call<ListResult<Category>> call, Response<ListResult<Category>> response) {
                        // The tab may have been left before the answer came.
                        if (getActivity() == null || !Utils.checkResponseSuccess(getActivity(), response)) return;
                        Repository.setMenuItems(response.body().getItems());
                        setCategoriesList(Repository.getMenuItems());
                    }

                    @Override
                    public void onFailure(Call<ListResult<Category>> call, Throwable t) {
                        if (getActivity() != null) MessageManager.showErrorDialog(getActivity(), t.getLocalizedMessage());
                    }
                });
    }

    public void setCategoriesList(List<Category> categories) {
        // Header rows are the category names (Strings); product rows are the ProductItems.
        List<Object> rows = new ArrayList<>();
        for (Category category : categories) {
            rows.add(category.getName());
            rows.addAll(category.getProductItemList());
        }
        setListAdapter(new ArrayAdapter<>(getActivity(), android.R.layout.simple_list_item_1, rows));
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        Object row = l.getItemAtPosition(position);
        if (row instanceof ProductItem) onProductClick((ProductItem) row);
    }

    protected void onProductClick(ProductItem item) {
        App.getBasket().addProduct(item, 1);
        if (getActivity() instanceof MainBottomActivity) {
            ((MainBottomActivity) getActivity()).updateBasketBadge();
        }
    }
}

package ru.dalnedor.otf.fragment;

import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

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
                        onMenuLoaded();
                    }

                    @Override
                    public void onFailure(Call<ListResult<Category>> call, Throwable t) {
                        if (getActivity() != null) MessageManager.showErrorDialog(getActivity(), t.getLocalizedMessage());
                    }
                });
    }

    /**
     * The menu has just been stored in Repository. The first catalog of the main screen gets the
     * launch extras as its arguments: a minimal count above 1 in "productItemsOverride" (a JSON
     * list of products) is copied onto the menu product with the same id.
     */
    protected void onMenuLoaded() {
        String json = getArguments() == null ? null : getArguments().getString("productItemsOverride");
        List<ProductItem> overrides = json == null || json.isEmpty() ? null
                : new Gson().fromJson(json, new TypeToken<List<ProductItem>>() {}.getType());
        Map<Integer, Integer> minimalCounts = new HashMap<>();
        if (overrides != null) {
            for (ProductItem item : overrides) {
                if (item.getMinimalCount() > 1) minimalCounts.put(item.getId(), item.getMinimalCount());
            }
        }
        for (Category category : Repository.getMenuItems()) {
            for (ProductItem product : category.getProductItemList()) {
                Integer minimalCount = minimalCounts.get(product.getId());
                if (minimalCount != null) product.setMinimalCount(minimalCount);
            }
        }
        setCategoriesList(Repository.getMenuItems());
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

package ru.dalnedor.otf.legacy.fragment;

import ru.dalnedor.otf.core.model.ProductItem;
import ru.dalnedor.otf.fragment.CatalogFragment;
import ru.dalnedor.otf.legacy.MainActivity;
import ru.dalnedor.otf.legacy.listener.IBasket;
import ru.dalnedor.otf.legacy.listener.ICategoryList;

/**
 * The catalog on the legacy screen: a tap adds the product through the host's IBasket; a freshly
 * loaded menu takes the host's launch overrides, and the host hands it back through ICategoryList.
 */
public class MenuCategoriesListFragment extends CatalogFragment implements ICategoryList {

    @Override
    protected void onMenuLoaded() {
        ((MainActivity) getActivity()).updateMenuItems();
    }

    @Override
    protected void onProductClick(ProductItem item) {
        ((IBasket) getActivity()).addProduct(item, 1);
    }
}

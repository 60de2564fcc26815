/*
 * Builds KKTask objects for the ITaskManager interface, each pairing one API request with a
 * handler that puts the answer where the screens read it. The stock handler fills
 * StocksListFragment, the basket handler writes the server totals into App.getBasket() and asks
 * the owner to redraw, and the settings handler stores settings and templates the same way
 * SplashActivity does.
 */
package ru.dalnedor.otf.core;

import android.support.v4.app.FragmentActivity;

import ru.dalnedor.otf.core.webService.result.ApplicationSettingsResult;
import ru.dalnedor.otf.core.webService.result.GetStockItemsResult;
import ru.dalnedor.otf.core.webService.result.UpdateBasketResult;
import ru.dalnedor.otf.legacy.fragment.StocksListFragment;
import ru.dalnedor.otf.legacy.listener.IBasket;
import ru.dalnedor.otf.legacy.listener.ITaskManager;
import ru.dalnedor.otf.legacy.task.KKTask;

public class TaskManager implements ITaskManager {

    @Override
    public KKTask<GetStockItemsResult> getTaskGetStockItems(FragmentActivity owner, KKTask<GetStockItemsResult> previous) {
        // Stock items are stored only when the answer reports success; a failed answer leaves the
        // previous list.
        return new KKTask<>(params -> App.getApi().getStockItems(App.getDefaultPostParams().toJSONString()), result -> {
            if (result.isSuccess()) StocksListFragment.setStockItems(owner, result.getItems());
        });
    }

    /**
     * Takes the server's totals as BasketFragment does (below the minimal sum only the items cost)
     * and has the owner redraw its basket widget.
     */
    @Override
    public KKTask<UpdateBasketResult> getTaskUpdateBasket(FragmentActivity owner, KKTask<UpdateBasketResult> previous) {
        // The request parameters come from the task's caller; the owner must implement IBasket,
        // otherwise the cast below throws ClassCastException.
        return new KKTask<>(params -> App.getApi().updateBasket(params), result -> {
            Basket basket = App.getBasket();
            // Set even for an unsuccessful answer, so the items cost is always refreshed.
            basket.setTotalItemsCost(result.getNoDeliveryPrice());
            if (result.isSuccess()) {
                basket.setTotalPrice(result.getTotalPrice());
                basket.setDeliverySum(result.getDeliveryPrice());
            } else {
                // For a failed answer the total is just the items cost, e.g. 800 when delivery
                // would add 200, and the delivery sum keeps its earlier value.
                basket.setTotalPrice(result.getNoDeliveryPrice());
            }
            ((IBasket) owner).updateInfoWidgetBasket();
        });
    }

    @Override
    public KKTask<ApplicationSettingsResult> getTaskGetApplicationSetting(FragmentActivity owner, KKTask<ApplicationSettingsResult> previous) {
        return new KKTask<>(params -> App.getApi().getControlSettingItems(App.getDefaultPostParams().toJSONString()), result -> {
            if (result.isSuccess()) {
                // Templates are replaced only on success, so a failed answer keeps the values
                // loaded at start.
                StorageSettingAppManager.saveSettings(result.getSettings());
                Repository.setTemplateValues(result.getTemplates());
            }
        });
    }
}

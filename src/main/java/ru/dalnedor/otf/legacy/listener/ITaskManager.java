package ru.dalnedor.otf.legacy.listener;

import android.support.v4.app.FragmentActivity;

import ru.dalnedor.otf.core.webService.result.ApplicationSettingsResult;
import ru.dalnedor.otf.core.webService.result.GetStockItemsResult;
import ru.dalnedor.otf.core.webService.result.UpdateBasketResult;
import ru.dalnedor.otf.legacy.task.KKTask;

/**
 * Builds the background tasks of the legacy screen; previous is the finished task being replaced
 * (null the first time).
 */
public interface ITaskManager {
    KKTask<GetStockItemsResult> getTaskGetStockItems(FragmentActivity owner, KKTask<GetStockItemsResult> previous);

    KKTask<UpdateBasketResult> getTaskUpdateBasket(FragmentActivity owner, KKTask<UpdateBasketResult> previous);

    KKTask<ApplicationSettingsResult> getTaskGetApplicationSetting(FragmentActivity owner, KKTask<ApplicationSettingsResult> previous);
}

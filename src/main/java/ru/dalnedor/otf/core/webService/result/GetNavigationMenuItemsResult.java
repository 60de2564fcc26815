/*
 * List answer whose items are CustomDrawerItem navigation menu entries, adding nothing.
 */
package ru.dalnedor.otf.core.webService.result;

import ru.dalnedor.otf.core.model.CustomDrawerItem;
import ru.dalnedor.otf.core.model.ListResult;

public class GetNavigationMenuItemsResult extends ListResult<CustomDrawerItem> {
}

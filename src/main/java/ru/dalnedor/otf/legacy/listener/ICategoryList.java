/*
 * Single callback that hands the host a list of categories.
 */
package ru.dalnedor.otf.legacy.listener;

import java.util.List;

import ru.dalnedor.otf.core.model.Category;

public interface ICategoryList {
    void setCategoriesList(List<Category> categories);
}

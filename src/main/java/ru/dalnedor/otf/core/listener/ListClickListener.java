/*
 * Callback through which the list adapters hand the tapped item to their owner.
 */
package ru.dalnedor.otf.core.listener;

public interface ListClickListener<T> {
    void onItemClick(T item);
}

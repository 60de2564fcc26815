/*
 * Single no-argument callback asking the host to create the stock-list task.
 */
package ru.dalnedor.otf.legacy.listener;

public interface ITaskCreateTaskGetStockList {
    void createTaskGetStockList();
}

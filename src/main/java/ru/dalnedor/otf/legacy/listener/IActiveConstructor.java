/*
 * Two methods that store and return one int id for the active constructor.
 */
package ru.dalnedor.otf.legacy.listener;

public interface IActiveConstructor {
    void setActiveConstructor(int id);

    int getActiveConstructor();
}

/*
 * Single no-argument callback asking the host to switch to the menu.
 */
package ru.dalnedor.otf.legacy.listener;

public interface IGoToMenu {
    void goToMenu();
}

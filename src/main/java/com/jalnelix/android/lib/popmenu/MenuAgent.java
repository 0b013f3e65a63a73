package com.jalnelix.android.lib.popmenu;

/**
 * Holds what the app gives the pop-up menus at start: the counter of unread messages and the
 * handler of the app-wide entries.
 */
public final class MenuAgent {
    private static final MenuAgent INSTANCE = new MenuAgent();

    private ICounter counter;
    private MenuClickHandler menuClickHandler;

    private MenuAgent() {
    }

    public static MenuAgent getInstance() {
        return INSTANCE;
    }

    public void init(ICounter counter, MenuClickHandler menuClickHandler) {
        this.counter = counter;
        this.menuClickHandler = menuClickHandler;
    }

    public ICounter getICounter() {
        return counter;
    }

    public MenuClickHandler getMenuClickHandler() {
        return menuClickHandler;
    }
}

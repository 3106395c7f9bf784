package com.selrator;

import com.selrator.config.IConfigManager;

/**
 * The application as the framework sees it: its configs and its controller of app-wide services.
 */
public interface IMainApp {

    IConfigManager getConfigManager();

    MainAppController getMainAppController();
}

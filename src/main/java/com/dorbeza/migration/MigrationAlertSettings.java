package com.dorbeza.migration;

/**
 * The alert settings as the older version of the app left them (files/alerts.json).
 */
public class MigrationAlertSettings {
    public boolean isUserOptedIn;
    public String[] Segments;
}

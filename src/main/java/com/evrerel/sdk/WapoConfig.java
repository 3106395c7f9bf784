/*
 * Adds search settings to the app config, plus a helper that builds a section's URL from whichever
 * section base URL the config supplies.
 */
package com.evrerel.sdk;

import com.selrator.config.AppConfig;

public class WapoConfig extends AppConfig {

    public String searchKey;
    public String searchUrl;

    public final String getSectionUrl(String sectionFront) {

        if (getSectionFronts() != null && getSectionFronts().getSectionUrl() != null) {
            return getSectionFronts().getSectionUrl() + sectionFront + "/";
        } else if (getSections() != null && getSections().getSectionUrl() != null) {
            return getSections().getSectionUrl() + sectionFront + "/";
        }

        return null;
    }

}

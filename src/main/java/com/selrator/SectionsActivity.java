package com.selrator;

import com.selrator.config.Section;

/**
 * A screen that opens the sections picked in the sections menu.
 */
public interface SectionsActivity {

    void openCustomSection(Section section);

    void openSection(String sectionId, String sectionName);
}

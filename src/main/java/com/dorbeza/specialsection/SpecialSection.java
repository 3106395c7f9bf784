/*
 * Holds a headline and a list of items, both starting empty rather than null; getItems returns the
 * live list.
 */
package com.dorbeza.specialsection;

import java.util.ArrayList;

public class SpecialSection {
    String headline = "";
    ArrayList<SpecialSectionItem> items = new ArrayList<>();

    public String getHeadline() {
        return headline;
    }

    public ArrayList<SpecialSectionItem> getItems() {
        return items;
    }
}

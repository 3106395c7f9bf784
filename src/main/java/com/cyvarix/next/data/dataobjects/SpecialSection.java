/*
 * Groups a headline with a growable item list; getItems returns that same list for callers to
 * fill.
 */
package com.cyvarix.next.data.dataobjects;

import java.util.ArrayList;

public class SpecialSection {
	String headline = "";
	ArrayList<SpecialSectionItem> items = new ArrayList<>();

	public ArrayList<SpecialSectionItem> getItems() {
		return items;
	}
}

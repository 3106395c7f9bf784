/*
 * Callback that receives the list of section items produced by a sections load.
 */
package com.cyvarix.next.interfaces;

import com.cyvarix.next.data.dataobjects.SectionItem;

import java.util.ArrayList;

public interface SectionsCompletionListener
{
	public void onCompletion(ArrayList<SectionItem> sectionItems);
}

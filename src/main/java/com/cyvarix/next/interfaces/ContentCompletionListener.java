/*
 * Callback that receives the list of content items produced by a load or a search.
 */
package com.cyvarix.next.interfaces;

import com.cyvarix.next.data.dataobjects.ContentItem;

import java.util.ArrayList;

public interface ContentCompletionListener
{
	public void onCompletion(ArrayList<ContentItem> contentItems);
}

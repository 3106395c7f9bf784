package com.ixrovex.universalnews;

import com.cyvarix.next.data.dataobjects.ContentItem;
import com.cyvarix.next.data.dataobjects.FrontPageItem;
import com.cyvarix.next.data.dataobjects.SpecialSectionItem;
import com.ixrovex.universalnews.util.GenericBooleanCallback;

import java.util.ArrayList;

/**
 * Communication between the main activity and the Fragments is done through this interface.
 *
 */
public interface MainCallbacks {

	/**
	 * Handle to communicate to the main activity that the front pages have been updated
	 */
	public void onFrontPagesUpdated(ArrayList<FrontPageItem> list);

    /**
	 * Returns the Front Page Items.
	 */
    public ArrayList<FrontPageItem> getFrontPageItems();

	/**
	 * Handle special section click events. Pass the set of items as well as the selected item
	 */
	public void onSpecialSectionItemSelected(ArrayList<SpecialSectionItem> set, String selected);

	/**
	 * Handle a click event on a front page item. List and selected item is passed to the handler
	 */
	public void onContentItemSelected(String source, ArrayList<ContentItem> items, String selectedItem);

	/**
	 * The link is passed as a String, and the implementing activity decides how to open it.
	 */
	public void onWebLinkClicked(String Url);

	/**
	 * Returns nothing; the matching items come back through contentItemListener together with a
	 * section id. How topicId and limit_ are used is up to the implementation.
	 */
	public void onFetchTopicContentItems (String topicId, int limit_, ContentItemListener contentItemListener);

    /**
     * A content item was marked as read.
     *
     * @param id
     * The Id of the content that was marked as read.
     */
    public void onMarkContentItemRead (String id);

	/**
	 *  Show a message box to inform user to turn on auto-play video in Settings
	 *
	 *  @param callback
	 *  The callback to return the user response.
	 */
	public void onShowEnableVideoAutoPlay (GenericBooleanCallback callback);

	/**
	 * Notify user that the app session could not be started because the device appears to be offline.
	 */
	public void onShowOfflineMessage ();

	/**
	 * Fragments advise the activity whether the orientation needs to be locked to portrait.
	 *
	 * @param locked
	 * Whether the orientation is locked to portrait.
	 */
	public void onLockPortrait(boolean locked);

	/**
	 * This allows the main activity to keep track of what article is currently displayed in a section so we can optimize
	 * the view paging without blowing up the memory usage
	 * @param articleId
	 */
	public String onRecentlyViewedArticleId(String articleId);

	/**
	 * In the content list fragment and the content tab fragment we have a FragmentStatePageAdapter for the list or tabs. We
	 * need some way to keep track of how many times new articles are viewed. The functionality to increment the count is in the
	 * main activity but these two fragments help keep track of the number of times each fragment was viewed
	 * @param articleId
	 * @param frontPageId - the front page (i.e. the "News" front page)
	 * @return number of times shown
	 */
	public int onTickStoryViewedInSection(String articleId, String frontPageId);
}
